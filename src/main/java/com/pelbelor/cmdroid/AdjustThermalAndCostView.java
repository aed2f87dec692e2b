/*
 * Draws a bordered panel split into a header row (THERMAL and EXPENSE headings) and a body. The
 * body's left column has a temperature icon cell and a tappable temperature-unit cell. Its right
 * column has two rows of label and value: the currency code, and the symbol plus electricity rate,
 * all read from BtDataPool on each draw. Every onDraw records the screen rectangles of the three
 * value cells, and a touch that goes down and then up is mapped to one of those cells by hitTest.
 * The cell's index is then passed to the listener, so taps only resolve against a layout that has
 * already been drawn once.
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

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

public class AdjustThermalAndCostView extends View {
	
	/**
	 * Used as a log tag by name only; nothing in this class logs with it.
	 */
	private static String TAG = "AdjustThermalAndCostView";
	
	private Paint paint = new Paint();
	private int strokeWidth = 3;
	private int strokeColor = Color.GRAY;
	
	private int paddingTop = 10;
	private int paddingLeft = 15;
	private int paddingBottom = 10;
	private int paddingRight = 15;
	
	private String thermalLabel = "THERMAL";
	private String expenseLabel = "EXPENSE";
	private String currencyLabel = "CURRENCY";
	private String kwhLabel = "1KWH";
	private String tempLabel = "TEMP";
	
	/**
	 * Fraction of the inner height given to the header row; with an inner height of 180 the header
	 * is int(0.25*180)=45 px tall.
	 */
	private float splitRatio = 0.25f;
	
	private int textColor = Color.WHITE;
	private int inactiveColor = Color.GRAY;
	private int accentColor = Color.rgb(0, 199, 177);
	private int disabledColor = Color.GRAY;
	
	/**
	 * Fraction of the inner width given to the thermal column; the expense column takes the
	 * remaining 0.55.
	 */
	private float thermalRatio = 0.45f;
	
	private Drawable activeHint = null;
	private Drawable disabledHint = null;
	private Drawable tempIcon = null;
	
	/**
	 * These three rects are rebuilt at the end of their cells in every onDraw and read by hitTest.
	 * They start empty, so Rect.contains is false for them and any tap before the first draw maps
	 * to 4.
	 */
	private Rect costBounds = new Rect(0, 0, 0, 0);
	private Rect kwhBounds = new Rect(0, 0, 0, 0);
	private Rect thermalBounds = new Rect(0, 0, 0, 0);
	
	/**
	 * Chooses the disabled colour and hint in onDraw and blocks listener calls in handleTap.
	 */
	private boolean pressed = false;
	
	protected ValueListener listener = null;
	protected boolean selected = false;
	protected boolean touchActive = false;
	
	public AdjustThermalAndCostView(Context context) {
		this(context, null);
	}

	public AdjustThermalAndCostView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdjustThermalAndCostView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// 2 = kWh price cell, 1 = currency cell, 0 = temperature unit cell, 4 = no cell hit
	private int hitTest(int x, int y) {
		if (kwhBounds.contains(x, y))
			return 2;
		else if (costBounds.contains(x, y))
			return 1;
		else if (thermalBounds.contains(x, y))
			return 0;
		return 4;
	}
	
	/**
	 * Runs on every draw but loads only once, keyed on activeHint being null; the stroke setup on
	 * the shared paint happens in that same first pass. onDraw later casts all three drawables to
	 * BitmapDrawable, so the resources must decode as bitmaps.
	 */
	protected void loadDrawables() {
		if (activeHint == null) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(strokeColor);
			activeHint = getResources().getDrawable(R.drawable.clickable_hint_active);
	    	disabledHint = getResources().getDrawable(R.drawable.clickable_hint_disabled);
			tempIcon = getResources().getDrawable(R.drawable.temp_icon);
		}
	}
	
	/**
	 * Returns true even when the tap misses every cell, so onTouchEvent reports the ACTION_UP as
	 * handled whenever a matching ACTION_DOWN was seen.
	 */
	protected boolean handleTap(float x, float y) {
		int result = hitTest((int)x, (int)y);
		if (result != 4) {
			if (!pressed && listener != null)
				listener.onValueChanged(result);
		}
		return true;
	}
	
    protected void onDraw(Canvas canvas) {
        
        loadDrawables();
        
        super.onDraw(canvas);
        
        // Inner size inside the padding; a 400x200 view gives 400-15-15=370 wide and 200-10-10=180
        // high, the numbers used in the examples below.
        int actualWidth = this.getWidth() - paddingLeft - paddingRight;
        int actualHeight = this.getHeight() - paddingTop - paddingBottom;
        
        //border
        canvas.drawLine(paddingLeft, paddingTop, paddingLeft + actualWidth, paddingTop, paint);
        canvas.drawLine(paddingLeft, paddingTop, paddingLeft, paddingTop + actualHeight, paint);
        canvas.drawLine(paddingLeft + actualWidth, paddingTop, paddingLeft + actualWidth, paddingTop + actualHeight, paint);
        canvas.drawLine(paddingLeft, paddingTop + actualHeight, paddingLeft + actualWidth, paddingTop + actualHeight, paint);
        
        //horizontal split
        canvas.drawLine(paddingLeft, (int)(splitRatio*actualHeight) + paddingTop, paddingLeft + actualWidth, (int)(splitRatio*actualHeight) + paddingTop, paint);
        
        // One rect is reused and overwritten for every cell, so each section must set all four
        // edges it relies on before drawing.
        Rect targetRect = new Rect(0, 0, 0, 0);
        int labelColor = inactiveColor;
        int textAndHintColor = accentColor;
        Bitmap clickableHintBitmap = null;
        // Only the value text and the tap hint change with the pressed state; labels stay
        // inactiveColor in both branches.
        if (pressed) {
        	labelColor = inactiveColor;
        	textAndHintColor = disabledColor;
        	clickableHintBitmap = ((BitmapDrawable)disabledHint).getBitmap();
        } else {
        	labelColor = inactiveColor;
        	textAndHintColor = accentColor;
        	clickableHintBitmap = ((BitmapDrawable)activeHint).getBitmap();
        }
        
        //thermal header
        targetRect.left = paddingLeft;
        // 370*0.45=166.5 truncates to 166, so the thermal heading spans x 15..181.
        targetRect.right = targetRect.left + (int)(actualWidth * thermalRatio);
        targetRect.top = paddingTop;
        targetRect.bottom = (int)(splitRatio*actualHeight) + paddingTop;
        CanvasDrawer.drawTextInRect(canvas, 
        		targetRect, false, Color.BLACK, 
        		FontManager.getInstance().getCondensedTypeface(), 
        		-1, -1, 
        		thermalLabel, 0.5f, false, Color.BLACK, true);

        //expense header
        targetRect.left = paddingLeft + (int)(actualWidth * thermalRatio);
        targetRect.right = this.getWidth() - paddingRight;
        CanvasDrawer.drawTextInRect(canvas, 
        		targetRect, false, Color.BLACK, 
        		FontManager.getInstance().getCondensedTypeface(), 
        		-1, -1, 
        		expenseLabel, 0.5f, false, Color.BLACK, true);

        //vertical split between thermal and expense
        canvas.drawLine(paddingLeft + actualWidth*thermalRatio, paddingTop, paddingLeft + actualWidth*thermalRatio, this.getHeight() - paddingBottom, paint);

        //temperature section
        int thermalWidth = (int)(actualWidth * thermalRatio / 2);
        canvas.drawLine(paddingLeft + thermalWidth, paddingTop + splitRatio*actualHeight, paddingLeft + thermalWidth, this.getHeight() - paddingBottom, paint);
        targetRect.left = paddingLeft;
        targetRect.right = targetRect.left + thermalWidth;
        targetRect.top = paddingTop + (int)(actualHeight * splitRatio);
        targetRect.bottom = this.getHeight() - paddingBottom;
        CanvasDrawer.drawItemCell(canvas, 
        		targetRect, null, 0x272727, false, 0.7f,
    			((BitmapDrawable)tempIcon).getBitmap(), tempLabel, 
        		FontManager.getInstance().getRegularTypeface(), 
        		labelColor);
        
        targetRect.left = paddingLeft + thermalWidth;
        targetRect.right = targetRect.left + thermalWidth;
        targetRect.top = paddingTop + (int)(actualHeight * splitRatio);
        targetRect.bottom = this.getHeight() - paddingBottom;
        // Only the unit value cell is tappable; the icon cell to its left is not recorded.
        thermalBounds = new Rect(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom);
        String tempUnitValue = BtDataPool.getInstance().getTempUnit();
        Rect tempUnitRect = CanvasDrawer.drawTextInRect(
        		canvas, targetRect, false, Color.BLACK, 
        		FontManager.getInstance().getRegularTypeface(), 
        		-1, textAndHintColor, 
        		tempUnitValue, 0.3f, false, Color.BLACK, true);
        // The hint bitmap fills the space between the right edge of the rect returned for the
        // drawn unit text and the cell's right edge, so it sits just after the text.
        CanvasDrawer.drawBitmapInRect(canvas, clickableHintBitmap, false, 
        		new Rect(tempUnitRect.right, targetRect.top, targetRect.right, targetRect.bottom), false, Color.BLACK);

        //horizontal split of expense section
        int rowSpan = (int)(actualHeight * (1-splitRatio));
        canvas.drawLine(paddingLeft + actualWidth*thermalRatio, paddingTop + splitRatio*actualHeight + rowSpan / 2, this.getWidth() - paddingRight, paddingTop + splitRatio*actualHeight + rowSpan / 2, paint);

        //vertical split of labels and values
        int costCellWidth = (int)(actualWidth * (1-thermalRatio) * 0.6f);
        int kwhCellWidth = (int)(actualWidth * (1-thermalRatio) * 0.4f);
        canvas.drawLine(paddingLeft + actualWidth*thermalRatio + costCellWidth, paddingTop + splitRatio*actualHeight, paddingLeft + actualWidth*thermalRatio + costCellWidth, this.getHeight() - paddingBottom, paint);
        
        //cost section
        targetRect.left = paddingLeft + (int)(actualWidth * thermalRatio);
        targetRect.right = targetRect.left + costCellWidth;
        targetRect.top = paddingTop + (int)(actualHeight * splitRatio);
        targetRect.bottom = targetRect.top + rowSpan / 2;
        CanvasDrawer.drawTextInRect(canvas, targetRect, false, Color.BLACK,
        		FontManager.getInstance().getRegularTypeface(), -1, 
        		labelColor, currencyLabel, 0.25f, false, 
        		Color.BLACK, true);

        String currencyValue = BtDataPool.getInstance().getCurrencyCode();
        // Built by string concatenation of the symbol and the rate, e.g. a symbol "$" with rate
        // 0.15 would show as "$0.15".
        String kwhValue = BtDataPool.getInstance().getCurrencySymbol() + BtDataPool.getInstance().getElectricityRate();

        targetRect.left = paddingLeft + (int)(actualWidth * thermalRatio) + costCellWidth;
        targetRect.right = targetRect.left + kwhCellWidth;
        targetRect.top = paddingTop + (int)(actualHeight * splitRatio);
        targetRect.bottom = targetRect.top + rowSpan / 2;
        Rect dimension = CanvasDrawer.drawTextInRect(canvas, 
        		targetRect, false, Color.BLACK, 
        		FontManager.getInstance().getRegularTypeface(),
        		-1, textAndHintColor, currencyValue,
        		0.25f, false, Color.BLACK, true);
        
        // The currency code value cell is the target hitTest reports as 1.
        costBounds = new Rect(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom);
        CanvasDrawer.drawBitmapInRect(canvas, clickableHintBitmap, false, 
        		new Rect(dimension.right, targetRect.top, targetRect.right, targetRect.bottom), false, Color.BLACK);
        
        //kwh section
        targetRect.left = paddingLeft + (int)(actualWidth * thermalRatio);
        targetRect.right = targetRect.left + costCellWidth;
        targetRect.top = paddingTop + (int)(actualHeight * splitRatio) + rowSpan / 2;
        targetRect.bottom = targetRect.top + rowSpan / 2;
        CanvasDrawer.drawTextInRect(canvas, targetRect, false, Color.BLACK,
        		FontManager.getInstance().getRegularTypeface(), -1, labelColor,
        		kwhLabel, 0.25f, false, Color.BLACK, true);
        
        targetRect.left = paddingLeft + (int)(actualWidth * thermalRatio) + costCellWidth;
        targetRect.right = targetRect.left + kwhCellWidth;
        targetRect.top = paddingTop + (int)(actualHeight * splitRatio) + rowSpan / 2;
        targetRect.bottom = targetRect.top + rowSpan / 2;
        // Unlike the other value cells, this call passes true with a white colour and the accent
        // colour as its fourth argument, so the rate cell is drawn differently from the plain text
        // cells.
        CanvasDrawer.drawTextInRect(canvas, targetRect, false, 
        		textAndHintColor, FontManager.getInstance().getRegularTypeface(), 
        		-1, textAndHintColor, kwhValue, 
        		0.25f, true, Color.WHITE, true);
        
        // The rate value cell is the target hitTest reports as 2.
        kwhBounds = new Rect(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom);
    }
    
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A size change alters every derived width and height, so a redraw is requested to
        // recompute both the drawing and the hit rectangles.
        if (w != oldw || h != oldh)
            invalidate();
    }
    
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        boolean handled = false;
        
        switch (event.getAction()) {
            // Returning true here is what makes Android deliver the following ACTION_UP to this
            // view; touchActive records that the gesture started here.
            case MotionEvent.ACTION_DOWN:
                // Flips the selected flag on each press; the redraw request follows so the view
                // refreshes after every press.
                selected = (selected) ? false : true;
                this.invalidate();
                touchActive = true;
                handled = true;
                break;
            // An ACTION_UP with no preceding ACTION_DOWN on this view is ignored and reported as
            // not handled. The position used is the release point, not the press point.
            case MotionEvent.ACTION_UP:
                if (touchActive) {
                	touchActive = false;
                	handled = handleTap(event.getX(), event.getY());
                }
                break;

            // Move and cancel events fall through with handled left false.
            default:
                break;
        }

        return handled;
    }
    
    /**
     * Replaces any earlier listener; passing null stops handleTap from reporting taps.
     */
    public void setListener(ValueListener listener) {
    	this.listener = listener;
    }
}
