/*
 * Draws one horizontal row: a left label in the first 15% of the width, a progress bar across the
 * middle 70%, and a right label in the last 15%. All three are sized from the current view size on
 * every draw. The fill amount and both labels come from fields set to fixed values.
 */
package com.pelbelor.cmdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBarView extends View {
	
	
	private static String TAG = "ProgressBarView";
	
	
	private int leftTextColor = Color.WHITE;
	private int rightTextColor = Color.rgb(0,199,177);
	private int barColor = Color.rgb(0, 199, 177);
	private int barBorderColor = Color.GRAY;
	
	
	/**
	 * Passed as the progress argument to CanvasDrawer.drawProgressBar.
	 */
	private float barProgress = 0.8f;
	private String leftLabel =  "12V1";
	private String rightLabel = "2.9V";
	
	
	public ProgressBarView(Context context) {
		this(context,null);
	}

	public ProgressBarView(Context context, AttributeSet attrs){
		super(context, attrs);
		// Clears the will-not-draw flag so that the framework calls onDraw for this view.
		setWillNotDraw(false);
		setup();
	}
	
	public ProgressBarView(Context context, AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
	}
	
	
	protected void setup(){

	}
	
	
	protected void drawBar(Canvas canvas){
		int width = getWidth();
		int height= getHeight();
		Rect rect = new Rect(0,0,0,0);
		
		
		
		//draw rail name
		{
			rect.left = 0;
			rect.top  = 0;
			rect.right= rect.left + (int)(width*0.15f);
			rect.bottom = rect.left + height;
			CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK, FontManager.getInstance().getRegularTypeface(), -1, leftTextColor, leftLabel, 0.3f, false, Color.BLACK, true);
		}
		
		
		// For a 400x100 view: each label area is 60 px, rightStart is 340, barHeight is 30 and
		// barStartY is 35, so the bar spans x 60 to 340 and y 35 to 65, centred vertically.
		int rightStart = width - (int)(width*0.15f);
		int barHeight = (int)(height*0.3f);
		int barStartY = (height - barHeight)/2;
		
		CanvasDrawer.drawProgressBar(canvas,
									  new RectF((int)(width*0.15f),barStartY,rightStart,(barHeight+barStartY)),
									  false,
									  barProgress,
									  barColor,
									  barBorderColor);
		
		
		
		
		
		
		//draw range text
		{
			rect.left = rightStart;
			rect.top = 0;
			rect.right = rect.left + (int)(width*0.15f);
			rect.bottom= rect.top  + height;
			
			CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK, FontManager.getInstance().getRegularTypeface(), -1, rightTextColor, rightLabel, 0.3f, false, Color.BLACK,true);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		drawBar(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// No geometry is cached, so a size change only needs a redraw.
		if(w!=oldw || h!=oldh){
			invalidate();
		}
	}
	
}
