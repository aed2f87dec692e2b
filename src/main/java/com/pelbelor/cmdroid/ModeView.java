/*
 * Draws a framed panel with a label strip above a row of five image buttons, and turns a completed
 * tap into a single selected mode index. initLayout builds the button rectangles and the three
 * image sets per button; it runs on size changes, or lazily from drawButtons while the first
 * rectangle is still null. Each button's entry in states picks which image set it draws. setState
 * rewrites all entries from outside, while selectAt moves the one active entry on a tap. A
 * touch-down arms pressed and the matching touch-up resolves the position, so a selection needs
 * both events in that order.
 */
package com.pelbelor.cmdroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ModeView extends View {

	
	private static String TAG = "ModeView";
	
	
	/**
	 * Stroke paint shared by the frame lines in onDraw and by drawDividers; its style, width and
	 * colour are applied in initLayout.
	 */
	private Paint paint = new Paint();
	private int strokeWidth = 3;
	private int strokeColor = Color.GRAY;
	
	
	/**
	 * Insets in pixels between the view edges and the outer frame; onDraw and initLayout both
	 * subtract them, so changing one moves the frame and the buttons together.
	 */
	private int topMargin = 10;
	private int leftMargin = 15;
	private int bottomMargin = 10;
	private int rightMargin = 15;
	
	
	// share of the inner height taken by the label area on top
	private float splitRatio = 0.38f;
	
	
	private String label = "MODE";
	private int labelColor = Color.WHITE;
	
	
	/**
	 * Sizes every per-button array at construction; the literal 5 used elsewhere as "no button"
	 * equals this count, so it lies just past the last valid index.
	 */
	private int modeCount = 5;
	private Rect[] buttonRects = new Rect[modeCount];
	private Drawable[] normalDrawables = new Drawable[modeCount];
	private Drawable[] activeDrawables = new Drawable[modeCount];
	private Drawable[] disabledDrawables = new Drawable[modeCount];
	// per button: 0 normal, 1 active, 2 disabled
	private int[] states = new int[modeCount];
	
	
	
	private IndexListener listener = null;

	/**
	 * Starts true, so taps are ignored until setState enables the buttons; states starts all 0, so
	 * the normal images show until setState runs.
	 */
	private boolean deactivated = true;
	// 5 means no mode is selected
	private int selectedIndex = 5;
	
	
	
	protected boolean toggled = false;
	protected boolean pressed = false;
	
	
	public ModeView(Context context) {
		this(context,null);
	}

	public ModeView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public ModeView(Context context, AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
	}
	
	
	/**
	 * Tests rectangles in order 0 to 4 and returns the first hit; buttonRects must already be
	 * filled by initLayout. Points on the label strip, the frame or the gaps between buttons fall
	 * through to 5.
	 */
	private int indexAt(int x,int y){
		for(int i=0; i<modeCount; i++){
			if(buttonRects[i].contains(x,y)){
				return i;
			}
		}
		// no button hit
		return 5;
	}
	
	
	protected void initLayout(){
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(strokeColor);
		
		
		
		// Each button gets an equal integer share of the inner width: a 500 px wide view gives
		// width 470 and modeWidth 94, and any remainder of the division is left unused on the
		// right.
		int width = getWidth() - leftMargin - rightMargin;
		int height= getHeight() - topMargin - bottomMargin;
		int modeWidth = width / modeCount;
		// Inset of strokeWidth+1, here 4 px, keeps each button image clear of the frame and
		// divider lines.
		int margin = strokeWidth+1;
		
		
		for(int i=0;i<modeCount;i++){
			Rect rect = new Rect(0,0,0,0);
			// For i=1 and modeWidth 94: left = 15+94+4 = 113 and right = 113+94-4 = 203, while the
			// next slot starts at 207, leaving room for the divider drawn at x=203.
			rect.left = leftMargin + modeWidth*i + margin;
			rect.right= rect.left +modeWidth - margin;
			rect.top = topMargin + (int)(splitRatio * height) + margin;
			rect.bottom = getHeight() - bottomMargin - margin;
			buttonRects[i] = rect;
		}
		
		
		
		// Image triples are indexed by button position, so this order fixes which mode each index,
		// and each listener value, means; drawButtons later casts them to BitmapDrawable.
		normalDrawables[0] = getContext().getResources().getDrawable(R.drawable.std_normal);
		activeDrawables[0] = getContext().getResources().getDrawable(R.drawable.std_active);
		disabledDrawables[0] = getContext().getResources().getDrawable(R.drawable.std_disabled);
		
		normalDrawables[1] = getContext().getResources().getDrawable(R.drawable.silent_normal);
		activeDrawables[1] = getContext().getResources().getDrawable(R.drawable.silent_active);
		disabledDrawables[1] = getContext().getResources().getDrawable(R.drawable.silent_disabled);
		
		normalDrawables[2] = getContext().getResources().getDrawable(R.drawable.gaming_normal);
		activeDrawables[2] = getContext().getResources().getDrawable(R.drawable.gaming_active);
		disabledDrawables[2] = getContext().getResources().getDrawable(R.drawable.gaming_disabled);
		
		normalDrawables[3] = getContext().getResources().getDrawable(R.drawable.oc_normal);
		activeDrawables[3] = getContext().getResources().getDrawable(R.drawable.oc_active);
		disabledDrawables[3] = getContext().getResources().getDrawable(R.drawable.oc_disabled);
		
		normalDrawables[4] = getContext().getResources().getDrawable(R.drawable.custom_normal);
		activeDrawables[4] = getContext().getResources().getDrawable(R.drawable.custom_active);
		disabledDrawables[4] = getContext().getResources().getDrawable(R.drawable.custom_disabled);
	}
	
	
	
	/**
	 * Ignored when the point misses every button or the panel is deactivated. Otherwise the
	 * previous active button returns to normal, the hit one becomes active, a redraw is queued and
	 * the listener receives the index, even when the same button is tapped again.
	 */
	public void selectAt(float x, float y){
		int index = indexAt((int)x, (int)y);
		if(index==5){
			return;
		}
		
		if(deactivated){
			return;
		}
		
		// Guard keeps the "none" value 5 from being used as an index into states.
		if(selectedIndex!=5){
			states[selectedIndex] = 0;
		}
			
		selectedIndex = index;
		states[selectedIndex] = 1;
		invalidate();
		
		if(listener!=null){
			listener.onIndexChanged(index);
		}
	}

	protected void drawButtons(Canvas canvas) {
		// Builds the layout lazily if a draw arrives before onSizeChanged has filled the
		// rectangles and images.
		if(buttonRects[0]==null){
			initLayout();
		}
		
		
		for(int i=0; i<modeCount; i++){
			Bitmap bitmap;
			// State 0 draws the normal image and 1 the active one; any other value, including 2,
			// draws the disabled one.
			if(states[i]==0){
				bitmap = ((BitmapDrawable)normalDrawables[i]).getBitmap();
			}else if(states[i]==1){
				bitmap = ((BitmapDrawable)activeDrawables[i]).getBitmap();
			}else{
				bitmap = ((BitmapDrawable)disabledDrawables[i]).getBitmap();
			}
			
			CanvasDrawer.drawBitmapInRect(canvas,bitmap,false,buttonRects[i],false,Color.BLACK);
		}
	}
	
	
	
	/**
	 * Index must be 0 to 5, with 5 clearing the selection. When deactivated, every button shows
	 * disabled except the given index, which shows its normal image. When enabled, every button is
	 * normal and the given index is active. The listener is not notified here.
	 */
	public void setState(boolean deactivated,int index){
		this.deactivated = deactivated;
		
		if(deactivated){
			for(int i=0; i<states.length; i++){
				states[i] = 2;
			}
		}else{
			for(int i=0;i<states.length;i++){
				states[i] = 0;
			}
		}
		
		if(index==5){
			selectedIndex = 5;
		}else{
			selectedIndex = index;
			if(deactivated){
				states[selectedIndex] = 0;
			}else{
				states[selectedIndex] = 1;
			}
		}
		invalidate();
	}
	
	
	/**
	 * Draws one vertical line on each button's right edge; for a 470 px inner width the last lands
	 * at x=485, on the frame's right side.
	 */
	protected void drawDividers(Canvas canvas) {
		for(int i=0; i<buttonRects.length;i++){
			canvas.drawLine(buttonRects[i].right, buttonRects[i].top, buttonRects[i].right, buttonRects[i].bottom,paint);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		int width = getWidth() - leftMargin - rightMargin;
		int height= getHeight() - topMargin - bottomMargin;
		
		// Draws the four frame sides, then the split line at splitRatio of the inner height, the
		// same offset initLayout uses for the button tops.
		canvas.drawLine(leftMargin, topMargin, leftMargin + width,topMargin, paint);
		canvas.drawLine(leftMargin, topMargin, leftMargin, topMargin + height, paint);
		canvas.drawLine(leftMargin+width, topMargin, leftMargin + width, topMargin + height, paint);
		canvas.drawLine(leftMargin, topMargin+height, leftMargin + width, topMargin + height, paint);
		canvas.drawLine(leftMargin, topMargin+(int)(splitRatio*height), leftMargin + width, topMargin + (int)(splitRatio*height), paint);
		
		
		
		Rect rect = new Rect();
		rect.left = leftMargin;
		rect.top = topMargin;
		rect.right = rect.left + width;
		rect.bottom = rect.top + (int)(height*splitRatio);
		
		CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK, FontManager.getInstance().getCondensedTypeface(), -1, labelColor, label, 0.5f, false, Color.BLACK, true);
		

		// Buttons are drawn after the frame and label, and dividers last, so the lines appear over
		// the button images.
		drawButtons(canvas);
		drawDividers(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Rebuilds the rectangles for the new size, reloading the images each time, then queues a
		// redraw.
		if(w!=oldw || h!=oldh){
			initLayout();
			invalidate();
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		super.onTouchEvent(event);
		
		// Returning true on ACTION_DOWN is what lets this view receive the later ACTION_UP. The
		// tap is resolved at the release position, so a press that slides onto another button
		// selects the one under the finger at release.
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
				selectAt(event.getX(),event.getY());
				return true;
			}
			return false;
			
		default:
			return false;
		}
	}

	
	/**
	 * Holds a single listener: a later call replaces the earlier one, and null stops notification.
	 */
	public void setListener(IndexListener aListener){
		listener = aListener;
	}
}
