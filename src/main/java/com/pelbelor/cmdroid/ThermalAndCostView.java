/*
 * Draws a two-panel dashboard: a left THERMAL panel with fan and temperature gauges and readouts,
 * and a right COST panel with currency, per-kWh rate and accumulated expense. Every position is
 * recomputed from the current width and height in each onDraw, so no geometry is cached and a size
 * change only needs a redraw. Fan and temperature readings come in through updateReadings, while
 * the cost panel queries BtDataPool each time it draws. Text and gauges go through CanvasDrawer,
 * using typefaces from the FontManager singleton.
 */
package com.pelbelor.cmdroid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

public class ThermalAndCostView extends View{
	private static String TAG = "ThermalAndCostView";
	

	/**
	 * This paint is set up in initResources and not here, so it takes its stroke and colour only
	 * after the first onDraw.
	 */
	private Paint linePaint = new Paint();
	private int strokeWidth = 3;
	private int lineColor = Color.GRAY;

	/**
	 * Space between the view edges and the outer frame; effective width subtracts 30 and effective
	 * height subtracts 20.
	 */
	private int topPad = 10;
	private int leftPad = 15;
	private int bottomPad = 10;
	private int rightPad = 15;
	
	private String thermalLabel = "THERMAL";
	private String costLabel = "COST";
	private String currencyLabel = "CURRENCY";
	private String kwhLabel = "1KWH";
	private String expenseLabel = "EXPENSE";
	private String tempLabel = "TEMP";
	private String fanLabel = "FAN";
	/**
	 * These defaults show until the first updateReadings call; a ratio becomes the needle angle
	 * ratio*180-90, so 0 to 1 covers -90 to 90.
	 */
	private String fanSpeedText = "8000 RPM";
	private float fanRatio = 0.3f;
	/**
	 * Evaluated once when the view is built, so it shows the unit BtDataPool reports at that
	 * moment until updateReadings replaces it.
	 */
	private String temperatureText = "0" +  " " + BtDataPool.getInstance().getTempUnit();
	/**
	 * Ratio shown by the little temperature gauge
	 */
	private float tempRatio = 0.3f;
	/**
	 * Ratio between upper view and lower view, readonly
	 */
	private float splitRatio = 0.3f;
	
	private int textColor = Color.WHITE;
	/**
	 * Live values (RPM, temperature, expense) use this accent colour; titles, currency and rate
	 * use textColor, and row labels use lineColor.
	 */
	private int accentColor = Color.rgb(0, 199, 177);
	/**
	 * Ratio between THERMAL and COST, readonly
	 */
	private float thermalRatio = 0.55f;

	/**
	 * Null here also serves as the "not yet loaded" flag for initResources.
	 */
	private Drawable gaugeBackground = null;

	
	public ThermalAndCostView(Context context) {
		this(context, null);
	}
	public ThermalAndCostView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ThermalAndCostView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Loads the gauge bitmap and sets up linePaint once; later calls find gaugeBackground set and
	 * do nothing.
	 */
	protected void initResources() {
		if (gaugeBackground == null) {
			Resources res = getResources();
			gaugeBackground = res.getDrawable(R.drawable.instrument_panel);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setStrokeWidth(strokeWidth);
			linePaint.setColor(lineColor);
		}
	}
	
	/**
	 * Stores the values and invalidates so the next onDraw shows them; the ratios are used without
	 * clamping.
	 */
	public void updateReadings(String fanSpeedText, float fanRatio, String temperatureText, float tempRatio){
		this.fanSpeedText = fanSpeedText;
		this.temperatureText = temperatureText;
		this.fanRatio = fanRatio;
		this.tempRatio = tempRatio;
		invalidate();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Has to come first: every line below uses linePaint, and the gauge casts need
		// gaugeBackground loaded.
		initResources();

		//  Initialize rect
		Rect rect = new Rect(0, 0, 0, 0);
		
		//  Canvas drawings related calculations
		int effectiveWidth = getWidth() - leftPad - rightPad;
		// Worked example used below: a 415 by 320 view gives an effective area of 385 by 300 and a
		// header band of (int)(0.3*300) = 90.
		int effectiveHeight = getHeight() - topPad - bottomPad;
		// The lower band is 70% of the effective height and the gauge area is 70% of that:
		// 300*0.7*0.7 = 147, leaving 63 for the foot row.
		int fanHeight = (int)(effectiveHeight * (1 - splitRatio) * (1 - 0.3f));
		// Fan and temperature each get half the thermal panel width: (int)(385*0.55/2) = 105 in
		// the example.
		int costColumnWidth = (int)(effectiveWidth * thermalRatio / 2f); 
		
		// +---------------------+------+
		// |         |           |      |
		// +---------------------+------+
		// |fan |temp| +-----+   |      |
		// |    |    | |RPM  |   |      |
		// | .  | .  | +-----+   |      |
		// |    |    | +-----+   |      |
		// | .  | .  | |TEMP |   |      |
		// +------------------------------+			
		// | +-----+ | +-----+   |      |
		// | |COST | | |CURR |   |      |
		// | +-----+ | +-----+   |      |
		// | +-----+ | +-----+   |      |
		// | |KWH  | | |NUMF |   |      |
		// |         | +-----+   |      |
		// |         | +-----+   |      |
		// |         | |EXPE |   |      |
		// |         | +-----+   |      |
		// +------------------------+------+
		
		//  Draws outer Rect 
		canvas.drawLine(leftPad, topPad, leftPad + effectiveWidth, topPad, linePaint); 
		// Left, right and bottom edges of the outer frame; the top edge comes just before, and the
		// header split follows.
		canvas.drawLine(leftPad, topPad, leftPad, topPad + effectiveHeight, linePaint); 
		canvas.drawLine(leftPad + effectiveWidth, topPad, leftPad + effectiveWidth, topPad + effectiveHeight, linePaint); 
		canvas.drawLine(leftPad, topPad + effectiveHeight, leftPad + effectiveWidth, topPad + effectiveHeight, linePaint); 
		//  Divide the Rect horizontally
		canvas.drawLine(leftPad, (int)(splitRatio * effectiveHeight) + topPad, leftPad + effectiveWidth, (int)(splitRatio * effectiveHeight) + topPad, linePaint);			
		
		//  Writes titles of upperview 
		//  Thermal title
		rect.left = leftPad;
		// The thermal header ends at the THERMAL/COST divider, leftPad +
		// effectiveWidth*thermalRatio = 15 + 211.75, cast here to 226.
		rect.right = leftPad + (int)(effectiveWidth * thermalRatio);
		rect.top = topPad;
		rect.bottom = topPad + (int)(splitRatio * effectiveHeight);
		CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK, 
				FontManager.getInstance().getCondensedTypeface(), -1, textColor,
				thermalLabel, 0.5f, false,  Color.BLACK, true);
		//  Cost title
		rect.left = leftPad + (int)(effectiveWidth * thermalRatio);
		// The cost header runs to the right frame edge and keeps the top and bottom of the thermal
		// title rect.
		rect.right = getWidth() - rightPad;
		CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK, 
				FontManager.getInstance().getCondensedTypeface(), -1, textColor,
				costLabel, 0.5f, false,  Color.BLACK, true);
		//  Divides THERMAL and COST horizontally
		canvas.drawLine(leftPad + effectiveWidth * thermalRatio, topPad, leftPad + effectiveWidth * thermalRatio, getHeight() - bottomPad, linePaint);			
		
		//  Divide Fan and Temp
		canvas.drawLine(leftPad + costColumnWidth, topPad + splitRatio * effectiveHeight, leftPad + costColumnWidth, getHeight() - bottomPad, linePaint);			
		//  Divide RPM and TEMP horizontally
		int singleFootHeight = (int)(effectiveHeight * (1 - splitRatio) * 0.3f);
		// The foot line sits singleFootHeight, (int)(300*0.7*0.3) = 63 in the example, above the
		// bottom frame and spans both panels.
		canvas.drawLine(leftPad, getHeight() - bottomPad - singleFootHeight, getWidth() - rightPad, getHeight() - bottomPad - singleFootHeight, linePaint);			
		
		//  Write FAN		
		rect.left = leftPad;
		// The FAN label takes the top 30% of fanHeight, (int)(147*0.3) = 44, and the gauge fills
		// the rest below it.
		rect.right = rect.left + costColumnWidth;
		rect.top = topPad + (int)(effectiveHeight * splitRatio);
		rect.bottom = rect.top + (int)(fanHeight * (1 - 0.7f));
		
		CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK, 
				FontManager.getInstance().getRegularTypeface(), -1, lineColor,
				fanLabel, 0.7f, false,  Color.BLACK, true);
		
		
		//  Draws the gauge of FAN		
		int halfStroke = (int)(strokeWidth / 2f);
		// The gauge rect is inset by halfStroke, (int)(3/2f) = 1, on each side so the bitmap stays
		// off the divider strokes; its height is (int)(147*0.7) = 102.
		Rect rectGauge = new Rect(0, 0, 0, 0);
		rectGauge.left = leftPad + halfStroke;
		rectGauge.right = rectGauge.left + costColumnWidth - halfStroke * 2;
		rectGauge.top = rect.bottom;
		rectGauge.bottom = rectGauge.top + (int)(fanHeight * 0.7f);
		
		// Maps the ratio to degrees: 0 gives -90, 0.5 gives 0, 1 gives 90, and the default 0.3
		// gives -36.
		CanvasDrawer.drawPointer(canvas, rectGauge, 
			((BitmapDrawable)gaugeBackground).getBitmap(), fanRatio * 180 - 90);

	
		// Write RPM
		rect.left = leftPad;
		// The RPM readout fills the foot row under the fan column.
		rect.right = rect.left + costColumnWidth;
		rect.top = getHeight() - bottomPad - singleFootHeight;
		rect.bottom = getHeight() - bottomPad;

		CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK, 
				FontManager.getInstance().getRegularTypeface(), -1, accentColor,
				fanSpeedText, 0.6f, false,  Color.BLACK, true);
		
		// Write TEMP
		rect.left = leftPad + costColumnWidth;
		// Same rows as the FAN label, moved right by one column width.
		rect.right = rect.left + costColumnWidth;
		rect.top = topPad + (int)(effectiveHeight * splitRatio);
		rect.bottom = rect.top + (int)(fanHeight * (1 - 0.7f));
		CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK, 
				FontManager.getInstance().getRegularTypeface(), -1, lineColor,
				tempLabel, 0.7f, false,  Color.BLACK, true);
		
		
		// Draw the gauge of TEMP
		rectGauge.left = leftPad + costColumnWidth + halfStroke;
		// rect.left already equals leftPad + costColumnWidth here, so the right edge lands at
		// leftPad + 2*costColumnWidth - 2*halfStroke.
		rectGauge.right = rect.left + costColumnWidth - halfStroke * 2;
		rectGauge.top = rect.bottom;
		rectGauge.bottom = rectGauge.top + (int)(fanHeight * 0.7f);
		CanvasDrawer.drawPointer(canvas, rectGauge, 
			((BitmapDrawable)gaugeBackground).getBitmap(), tempRatio * 180 - 90);
		
		// Write the temperature
		canvas.drawLine(leftPad + costColumnWidth, topPad + splitRatio * effectiveHeight, leftPad + costColumnWidth, getHeight() - bottomPad, linePaint);			
		// The temperature readout fills the foot row under the second column.
		rect.left = leftPad + costColumnWidth;
		rect.right = rect.left + costColumnWidth;
		rect.top = getHeight() - bottomPad - singleFootHeight;
		rect.bottom = getHeight() - bottomPad;
		CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK, 
				FontManager.getInstance().getRegularTypeface(), -1, accentColor,
				temperatureText, 0.6f, false,  Color.BLACK, true);
		
		// ************* Draw right cost panel ************
		
		int smallColumnWidth = (int)(effectiveWidth * (1 - thermalRatio) * 0.35f);
		// The cost panel takes the remaining 45% of the width, split 65/35 into label and value
		// columns: 112 and 60 in the example.
		int bigColumnWidth = (int)(effectiveWidth * (1 - thermalRatio) * (1 - 0.35f));
		//  Draw horizontal lines
		int rowHeight = (int)((effectiveHeight * (1 - splitRatio) - singleFootHeight)/2.);
		// rowHeight, (int)((300*0.7 - 63)/2) = 73, splits the upper cost area into the CURRENCY
		// and 1KWH rows; the EXPENSE row below reuses the foot height so it lines up with the foot
		// line.
		canvas.drawLine(leftPad + effectiveWidth * thermalRatio , topPad + splitRatio * effectiveHeight + rowHeight, getWidth() - rightPad, topPad + splitRatio * effectiveHeight + rowHeight, linePaint);
		// Separates the label column from the value column, from the header split down to the
		// bottom frame.
		canvas.drawLine(leftPad + effectiveWidth * thermalRatio + bigColumnWidth, topPad + splitRatio * effectiveHeight, getWidth() - rightPad - smallColumnWidth, getHeight() - bottomPad, linePaint);
		
		
		// Draw currency
		rect.left = leftPad + (int)(effectiveWidth * thermalRatio);
		// The CURRENCY label sits in the first row of the label column.
		rect.right = rect.left + bigColumnWidth;
		rect.top = topPad + (int)(effectiveHeight * splitRatio);
		rect.bottom = rect.top + rowHeight;
		CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK, 
				FontManager.getInstance().getRegularTypeface(), -1, lineColor,
				currencyLabel, 0.35f, false,  Color.BLACK, true);
		
		// Draw the currency code and the rate
		String currency = BtDataPool.getInstance().getCurrencyCode();
		// The per-kWh price is the currency symbol plus the electricity rate that
		// PriceInputClickListener stores.
		String ratePrice = BtDataPool.getInstance().getCurrencySymbol() + BtDataPool.getInstance().getElectricityRate();
		String currencySymbol = BtDataPool.getInstance().getCurrencySymbol();
		float cost = BtDataPool.getInstance().accumulateCost();
		// Each draw calls accumulateCost; exactly zero shows the fixed placeholder 00.00, and any
		// other value goes through formatDecimal.
		String costPrice = currencySymbol + (cost == 0f ? "00.00" : BtDataPool.formatDecimal(cost, 1, 2));
		
		// The currency code goes in the value column of the first row.
		rect.left = leftPad + (int)(effectiveWidth * thermalRatio) + bigColumnWidth;
		rect.right = rect.left + smallColumnWidth;
		rect.top = topPad + (int)(effectiveHeight * splitRatio);
		rect.bottom = rect.top + rowHeight;
		CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK, 
				FontManager.getInstance().getRegularTypeface(), -1, textColor,
				currency, 0.35f, false,  Color.BLACK, true);
		// Draw 1KWH
		rect.left = leftPad + (int)(effectiveWidth * thermalRatio);
		rect.right = rect.left + bigColumnWidth;
		// The second row starts rowHeight below the header split.
		rect.top = topPad + (int)(effectiveHeight * splitRatio) + rowHeight;
		rect.bottom = rect.top + rowHeight;
		CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK, 
				FontManager.getInstance().getRegularTypeface(), -1, lineColor,
				kwhLabel, 0.35f, false,  Color.BLACK, true);
		rect.left = leftPad + (int)(effectiveWidth * thermalRatio) + bigColumnWidth;
		rect.right = rect.left + smallColumnWidth;
		rect.top = topPad + (int)(effectiveHeight * splitRatio) + rowHeight;
		rect.bottom = rect.top + rowHeight;
		CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK, 
				FontManager.getInstance().getRegularTypeface(), -1, textColor,
				ratePrice, 0.35f, false,  Color.BLACK, true);
		// Draw EXPENSE
		rect.left = leftPad + (int)(effectiveWidth * thermalRatio);
		rect.right = rect.left + bigColumnWidth;
		// The third row starts 2*rowHeight below the split: 10+90+146 = 246 to 309 in the example,
		// one pixel short of the bottom frame because rowHeight was rounded down.
		rect.top = topPad + (int)(effectiveHeight * splitRatio) + 2 * rowHeight;
		rect.bottom = rect.top + singleFootHeight;
		CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK, 
				FontManager.getInstance().getRegularTypeface(), -1, lineColor,
				expenseLabel, 0.4f, false,  Color.BLACK, true);
		// Draw cost 
		rect.left = leftPad + (int)(effectiveWidth * thermalRatio) + bigColumnWidth;
		rect.right = rect.left + smallColumnWidth;
		rect.top = topPad + (int)(effectiveHeight * splitRatio) + 2 * rowHeight;
		rect.bottom = rect.top + singleFootHeight;
		// The accumulated expense is drawn in the accent colour, like the other live values.
		CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK, 
			FontManager.getInstance().getRegularTypeface(), -1, accentColor,
			costPrice, 0.4f, false,  Color.BLACK, true);

	}
	
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses default measuring, so the size comes from layout parameters alone.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a redraw is needed, since onDraw derives all geometry from the current size.
        if ( w != oldw || h != oldh ){        	
        	invalidate();
        }
    }
}
