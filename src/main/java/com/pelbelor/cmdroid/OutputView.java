/*
 * Draws a five-column chart panel: a title strip, a strip of rail names, and in each column two
 * bars with a range label under each. Values and labels sit in parallel arrays indexed
 * column*2+side, so column i reads entries 2i and 2i+1. setData swaps both arrays and queues a
 * redraw. All geometry is recomputed from the current size in drawChart on every draw, so no
 * layout is cached. initData, reached from every constructor, sets up the stroke paint and fills
 * placeholder names, values and labels.
 */
package com.pelbelor.cmdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class OutputView extends View {

	
	private static String TAG = "OutputView";
	
	
	
	private Paint paint =new Paint();
	private int strokeWidth = 3;
	private int strokeColor = Color.GRAY;
	
	
	
	
	private String label = "OUTPUT";
	private int titleColor 	  			= Color.WHITE;
	private int railNameColor 			= Color.WHITE;
	private int rangeTextColor  		= Color.rgb(0, 199, 177);
	private int barColor	    		= Color.rgb(0, 199, 177);
	private int barBorderColor 			= Color.GRAY;
	
	
	
	/**
	 * barPadding separates the bar area from the rail strip and the bars from their labels; the
	 * other four are insets between the view edge and the frame.
	 */
	private int barPadding = 20;
	private int topPadding = 15;
	private int leftPadding = 15;
	private int bottomPadding = 15;
	private int rightPadding = 15;
	
	
	/**
	 * Fractions of the inner chart height: for a height of 400 the title takes 60 px, the rail
	 * names 40 px, and the bar area the remaining 300 px.
	 */
	private float titleRatio = 0.15f;
	private float railRatio  = 0.1f;    
	
	
	/**
	 * Ten entries, two per rail, read at i*2+j in drawChart and passed as progress to
	 * drawProgressBar.
	 */
	private float[] values = new float[10];
	private String[] rangeLabels = new String[10];
	/**
	 * Raw list of rail-name strings; drawChart reads indexes 0 to 4 and casts each to String.
	 */
	private List  railNames = new ArrayList(5);
	
	
	public OutputView(Context context) {
		this(context,null);
	}

	public OutputView(Context context, AttributeSet attrs){
		super(context, attrs);
		initData();
	}
	
	public OutputView(Context context, AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		initData();
	}
	
	
	
	private void initData(){
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(strokeColor);
		
		
		// Clearing first keeps exactly five names if initData runs again.
		railNames.clear();
		railNames.add("12V1");
		railNames.add("12V2");
		railNames.add("5V");
		railNames.add("3.3V");
		railNames.add("5VSB");
		
		float[] vals  = {0.1f,0.1f, 0.2f,0.2f, 0.3f,0.3f, 0.4f,0.4f, 0.5f,0.5f};
		String labels[] = {"0.01V","0.01A", "0.02V","0.02A", "0.03V","0.03A", "0.04V","0.04A", "0.05V","0.05A"};
		
		// Replaces the arrays made in the field initialisers with these placeholder arrays.
		values = vals;
		rangeLabels = labels;
		
		
	}
	
	
	
	protected void drawChart(Canvas canvas){
		int chartWidth 	= getWidth() - leftPadding - rightPadding;
		int chartHeight	= getHeight() - topPadding - bottomPadding;
	
		Rect rect = new Rect();
		
		
		
		//draw frame line
		canvas.drawLine(leftPadding, topPadding, leftPadding + chartWidth, topPadding,paint);
		canvas.drawLine(leftPadding, topPadding, leftPadding, topPadding + chartHeight, paint);
		canvas.drawLine(leftPadding+chartWidth, topPadding, leftPadding + chartWidth, topPadding + chartHeight, paint);
		canvas.drawLine(leftPadding, topPadding+chartHeight, leftPadding + chartWidth, topPadding + chartHeight, paint);
		canvas.drawLine(leftPadding, topPadding+(int)(titleRatio*chartHeight), leftPadding + chartWidth, topPadding + (int)(titleRatio*chartHeight), paint);
		
		
		rect.left   = leftPadding;
		rect.top    = topPadding;
		rect.right  = rect.left + chartWidth;
		rect.bottom = rect.top + (int)(chartHeight*titleRatio);
		
		CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK, FontManager.getInstance().getCondensedTypeface(), -1, titleColor, label, 0.5f, false, Color.BLACK, true);
		

		
		// Second horizontal line, at the bottom of the rail-name strip, which is where the bar
		// area begins.
		canvas.drawLine(leftPadding, topPadding+(int)((railRatio+titleRatio)*chartHeight), leftPadding + chartWidth,  topPadding + (int)((railRatio+titleRatio)*chartHeight), paint);

		
		
		
		// Integer column width: an inner chart width of 470 gives 94 px per rail.
		int railWidth = chartWidth/5;
		
		for(int i=0;i<5;i++){
			
			
			//draw vertical line
			{
				int startX,startY,stopX,stopY;
				
				// Centre line of column i, splitting its two bars and running from the rail strip
				// down to the bottom; for i=0 and a 94 px column it sits at x = 15+94-47 = 62.
				startX = leftPadding + (i+1)*railWidth - railWidth/2;
				startY = topPadding + (int)((titleRatio+railRatio)*chartHeight);
				stopX = startX;
				stopY = topPadding + chartHeight;

				canvas.drawLine(startX,startY,stopX,stopY,paint);
				
				
				// Column boundaries are drawn only after columns 0 to 3, because the frame
				// supplies the right edge. Each starts at the title line, so it also divides the
				// rail-name strip.
				if(!(i==4)){
					startX = leftPadding + (i+1)*railWidth;
					startY = topPadding;
					stopX  = startX;
					stopY  = topPadding + chartHeight;
					
					canvas.drawLine(startX, startY+(int)(titleRatio*chartHeight), stopX, stopY, paint);
				}
			}
			

			
			
			//draw text
			{
				rect.left = leftPadding+railWidth*i;
				rect.top  = topPadding+ (int)(chartHeight*titleRatio);
				rect.right = rect.left + railWidth;
				rect.bottom= rect.top  + (int)(chartHeight*railRatio);
				
				CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK, FontManager.getInstance().getRegularTypeface(), -1, railNameColor, (String)railNames.get(i), 0.5f, false, Color.BLACK, true);
			}
			
			
			
			
			//draw chart
			{
				int areaTopY = topPadding + (int)(chartHeight*(titleRatio + railRatio));
				int areaBottomY = topPadding + chartHeight;
				int areaHeight = areaBottomY - areaTopY;
				
				// The bars fill 90% of the padded area. For areaHeight 300: barAreaHeight is 260,
				// bars start 20 px below the area top, and barBottomY is 20+234 px below it,
				// leaving the rest for the labels.
				int barAreaHeight = areaHeight - barPadding*2;
				int barAreaTopY = areaTopY + barPadding;
				int barBottomY = barAreaTopY + (int)(barAreaHeight*0.9f);
				
				//draw bar
				{
					for(int j=0;j<2;j++){
						int startX,stopX,startY,stopY;
						
						// j=0 is the left half of the column and j=1 the right, computed as
						// (railWidth/2)*j.
						startX = leftPadding + railWidth*i + railWidth/2*j;
						stopX  = startX + railWidth/2;
						startY = barAreaTopY;
						stopY  = barBottomY;
						
						
						float progress = values[i*2+j];
						
						
						// the bar takes the middle third of its half rail
						int barWidth = (stopX-startX)/3;
						int barStartX = startX + barWidth;
						int barStopX  = barStartX + barWidth;
						float barStartY = startY;
						float barStopY  = stopY;
						
						RectF barRect = new RectF(barStartX,barStartY,barStopX,barStopY);
						
						CanvasDrawer.drawProgressBar(canvas, barRect, true, progress, barColor, barBorderColor);
					}
				}

				
				//draw label
				{
					for(int j=0;j<2;j++){
						int left = leftPadding + railWidth*i + railWidth/2*j;
						int right= left + railWidth/2;
						int index = i*2+j;
						
						// The label box runs from barPadding below the bar bottom down to the
						// chart bottom, in the same half column as its bar.
						rect = new Rect(left,barBottomY+barPadding,right,areaBottomY);

						rect.left = left;
						rect.top = barBottomY + barPadding;
						rect.right = right;
						rect.bottom = areaBottomY;
						
						CanvasDrawer.drawTextInRect(canvas,rect,false,Color.BLACK,FontManager.getInstance().getRegularTypeface(),-1,rangeTextColor,this.rangeLabels[index],0.6f,false,Color.BLACK,true);
					}
				}
			}
		}
	}


	/**
	 * Both arrays need at least ten entries, since drawChart reads indexes 0 to 9; they are stored
	 * by reference, so later changes by the caller show on the next redraw.
	 */
	void setData(String[] labels,float[] vs){
		rangeLabels = labels;
		values = vs;
		
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		drawChart(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// No geometry is cached, so a redraw is all a size change needs.
		if(w!=oldw || h!=oldh){
			invalidate();
		}
	}
	
	
}
