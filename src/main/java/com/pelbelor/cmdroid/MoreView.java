/*
 * Shows a centred vertical column of six image buttons, and maps a completed tap either to that
 * button's action or, anywhere else, to showing the app version text under the last button.
 * initLayout pairs each index with a web address and an image, then sizes every slot from the
 * first image's bitmap. It runs on size changes, or lazily from drawButtons. Buttons with a
 * non-empty address open it in a browser activity, and the last button calls the reset-password
 * listener. hideVersion clears the version text again.
 */
package com.pelbelor.cmdroid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

public class MoreView extends View {

	
	private static String TAG = "MoreView";
	
	
	
	
	/**
	 * Sizes all per-button arrays; the last index gets special handling in activate and onDraw.
	 */
	private int buttonCount = 6;
	private Rect[] buttonRects = new Rect[buttonCount];
	private Drawable[] buttonDrawables = new Drawable[buttonCount];
	private String[] buttonUrls = new String[buttonCount];
	

	protected boolean toggled = false;
	protected boolean pressed = false;
	/**
	 * Set by a tap outside every button and cleared only through hideVersion.
	 */
	protected boolean versionVisible = false;
	
	
	/**
	 * Both listeners are called directly, so they must be set before a tap can reach onTap or the
	 * last button.
	 */
	private Updatable resetPasswordListener;
	private Refreshable beginShowVersionListener;
	
	
	public MoreView(Context context) {
		this(context,null);
	}

	public MoreView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public MoreView(Context context, AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
	}
	
	
	/**
	 * Returns -1 on a miss, so callers test for -1.
	 */
	private int indexAt(int x,int y){
		for(int i=0;i<buttonCount;i++){
			if(buttonRects[i].contains(x, y)){
				return i;
			}
		}
		return -1;
	}
	
	
	protected void initLayout(){
		// Index i of buttonUrls, buttonDrawables and buttonRects describes the same button; the
		// empty string on the last entry makes activate skip the browser launch.
		buttonUrls[0] = "https://account.vendor.example/LogOn.aspx";
		buttonUrls[1] = "http://www.vendor.example/fanzone/";
		buttonUrls[2] = "http://www.vendor.example/service/whereToBuy.html";
		buttonUrls[3] = "http://www.vendor.example/power-supply-calculator/";
		buttonUrls[4] = "http://www.vendor.example/";
		buttonUrls[5] = "";
		
		
		buttonDrawables[0] = getContext().getResources().getDrawable(R.drawable.more_online_support);		
		buttonDrawables[1] = getContext().getResources().getDrawable(R.drawable.more_cm_fanzone);
		buttonDrawables[2] = getContext().getResources().getDrawable(R.drawable.more_cm_store);
		buttonDrawables[3] = getContext().getResources().getDrawable(R.drawable.more_psc);
		buttonDrawables[4] = getContext().getResources().getDrawable(R.drawable.more_new_products);
		buttonDrawables[5] = getContext().getResources().getDrawable(R.drawable.more_bluetooth_pairing_code);
		
		
		
		
		// Every slot takes the first image's size, so the other images are drawn into boxes of
		// that size.
		Bitmap bitmap = ((BitmapDrawable)buttonDrawables[0]).getBitmap();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int margin = 10;
		
		
		int totalWidth = width;
		// A margin is counted after every button, including the last. With 80 px images in a 900
		// px tall view: totalHeight = 6*90 = 540 and topMargin = 180, so the slot tops run 180,
		// 270, ..., 630 and the last bottom is 710.
		int totalHeight= (buttonCount*(height+margin));
		// When the view is narrower or shorter than the column, these offsets go negative and the
		// column extends past the view edges.
		int leftMargin = (int)((getWidth() - totalWidth)/2.0f);
		int topMargin = (int)((getHeight() - totalHeight)/2.0f);
		
		int left = leftMargin;
		int top = topMargin;
		
		for(int i=0;i<buttonCount;i++){
			Rect rect = new Rect(left,top,left+width,top+height);

			buttonRects[i] = rect;
			top = top + height + margin;
		}
		
	}

	
	/**
	 * Any tap that misses the buttons, including one in the gaps between them, shows the version
	 * and notifies the listener.
	 */
	public void onTap(float x,float y){
		int i = indexAt((int)x, (int)y);
		if(i!=-1){
			activate(i);
		}else{
			versionVisible = true;
			invalidate();
			beginShowVersionListener.refresh();
		}
	}
	
	
	/**
	 * A non-empty address becomes an ACTION_VIEW intent with type text/html and the browsable
	 * category, started from the view's context. The last-button check runs separately after that;
	 * with its empty address, only the listener call happens.
	 */
	public void activate(int index){
		String url = buttonUrls[index];
		
		if(url.length()>0){
			Uri uriUrl = Uri.parse(url);
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW);  
			launchBrowser.setDataAndType(uriUrl, "text/html");
			launchBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
			getContext().startActivity(launchBrowser); 
		}
		
		
		if(index==buttonCount-1){
			resetPasswordListener.update();
		}
	}
	
	
	protected void drawButtons(Canvas canvas) {
		// Builds the layout lazily if a draw arrives before onSizeChanged.
		if(buttonRects[0]==null){
			initLayout();
		}
		
		for(int i=0; i<buttonCount; i++){
			Bitmap bitmap = ((BitmapDrawable)buttonDrawables[i]).getBitmap();
			CanvasDrawer.drawBitmapInRect(canvas,bitmap,false,buttonRects[i],false,Color.BLACK);
		}
	}

	
	public void hideVersion(){
		versionVisible = false;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		drawButtons(canvas);
		
		
		// The text box matches the last button's width, starting 10 px below it and reaching 100
		// px below it; the version string is read from BtDataPool on every draw.
		if(versionVisible){
			Rect rect = new Rect(buttonRects[buttonCount-1].left,
					 buttonRects[buttonCount-1].bottom+10, 
					 buttonRects[buttonCount-1].right, 
					 buttonRects[buttonCount-1].bottom+100);
			CanvasDrawer.drawTextInRect(canvas, 
									    rect, 
									    false, 
									    Color.BLACK, 
									    FontManager.getInstance().getCondensedTypeface(), 
									    -1, 
									    Color.rgb(0,199,177), 
									    BtDataPool.getInstance().getAppVersion(), 
									    0.5f, 
									    false, 
									    Color.BLACK, 
									    true);
		}
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Rebuilds the layout for the new size before redrawing.
		if(w!=oldw || h!=oldh){
			initLayout();
			invalidate();
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		super.onTouchEvent(event);
		
		// ACTION_DOWN must return true so that the ACTION_UP arrives; the tap is resolved at the
		// release position, and only after a down has armed pressed.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(!toggled){
				toggled = true;
			}else{
				toggled = false;
			}
			
			invalidate();
			pressed = true;
			return true;
			

		case MotionEvent.ACTION_UP:
			if(pressed){
				pressed = false;
				onTap(event.getX(),event.getY());
				return true;
			}
			return false;
			
		default:
			return false;
		}
	}



	public void setBeginShowVersionListener(Refreshable aListener){
		beginShowVersionListener = aListener;
	}
	
	public void setResetPasswordListener(Updatable aListener){
		resetPasswordListener = aListener;
	}
	
}
