/*
 * Draws a bordered chart box with up to two polylines of normalized values and a band of title and
 * legend text along its top. Callers pass data in through setData, which copies the elements into
 * the view's own vectors. onDraw then draws the border with the grid paint, then the legend band,
 * and last the series, so the lines sit on top. heightRatio splits the height: its top share is
 * the legend band, and the rest is the span a value of 1 climbs to.
 */
package com.pelbelor.cmdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

import java.util.Vector;

public class LineChartView extends View {

	@SuppressWarnings("unused")
	private static String TAG = "LineChartView";
	/**
	 * Only the border uses this paint; the series and the text go through CanvasDrawer with their
	 * own colors.
	 */
	private Paint paint = new Paint();
	private int gridColor = Color.GRAY;
	private int primaryLineColor = Color.rgb(0, 199, 177);
	private int secondaryLineColor = Color.WHITE;
	private int paddingTop = 0;
	private int paddingLeft = 15;
	private int paddingBottom = 0;
	private int paddingRight = 15;
	private int strokeWidth = 2;
	/**
	 * Nine points give eight horizontal steps across the inner width.
	 */
	private int pointCount;

	private Vector values1;
	private Vector values2;
	protected float heightRatio;
	protected String title1;
	protected String title2;
	protected String legend1;
	protected String legend2;

	public LineChartView(Context context) {
		this(context, null);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);

		BtDataPool.getInstance();
		pointCount = 9;
		values1 = new Vector();
		values2 = new Vector();
		title1 = "";
		title2 = "";
		legend1 = "";
		legend2 = "";
		heightRatio = 0.22f;
		// Keeps onDraw enabled so the chart is drawn at all.
		setWillNotDraw(false);
		initPaint();
	}

	public LineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		BtDataPool.getInstance();
		pointCount = 9;
		values1 = new Vector();
		values2 = new Vector();
		title1 = "";
		title2 = "";
		legend1 = "";
		legend2 = "";
		heightRatio = 0.22f;
		setWillNotDraw(false);
		initPaint();
	}

	protected void initPaint() {
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(gridColor);
	}

	protected void drawSeries(Canvas canvas) {
		int i = 0;
		// Worked example: a 350x200 view gives width 320, xInterval 320/8 = 40, and yInterval 200
		// * 0.78 = 156.
		int width = getWidth() - paddingLeft - paddingRight;
		int height = getHeight() - paddingTop - paddingBottom;
		int xInterval = width / (pointCount - 1);
		int yInterval = (int) (height * (1 - heightRatio));

		// A series is drawn only when its legend is non-empty, whatever its values. Point i sits i
		// steps left of the right edge, so index 0 is on the right: i=0 lands at x=335 and i=8 at
		// x=15. Each element must be a Float; a value of 0.5 maps to y = 200 - 156 * 0.5 = 122.
		if (legend1.length() > 0) {
			int len = values1.size();
			Point points[] = new Point[len];
			for (i = 0; i < len; i++) {
				Point p = new Point(getWidth() - paddingRight - i * xInterval, 0);
				p.y = (int) (getHeight() - paddingBottom - yInterval * (Float) values1.get(i));
				points[i] = p;
			}
			CanvasDrawer.drawPolyline(canvas, points, strokeWidth, primaryLineColor);
		}

		if (legend2.length() > 0) {
			int len = values2.size();
			Point points[] = new Point[len];
			for (i = 0; i < len; i++) {
				Point p = new Point(getWidth() - paddingRight - i * xInterval, 0);
				p.y = (int) (getHeight() - paddingBottom - yInterval * (Float) values2.get(i));
				points[i] = p;
			}
			CanvasDrawer.drawPolyline(canvas, points, strokeWidth, secondaryLineColor);
		}
	}

	/**
	 * Copies element references into the view's vectors, so later changes to v1 or v2 do not reach
	 * the chart. It does not invalidate, so the new data shows on the next draw.
	 */
	public void setData(String title1, String title2, String legend1, String legend2, Vector v1, Vector v2) {
		this.legend1 = legend1;
		this.legend2 = legend2;
		this.title1 = title1;
		this.title2 = title2;

		values1.clear();
		for (int i = 0; i < v1.size(); i++) {
			values1.add(v1.get(i));
		}

		values2.clear();
		for (int i = 0; i < v2.size(); i++) {
			values2.add(v2.get(i));
		}
	}

	/**
	 * Lays four text boxes across the top band, each height * heightRatio - 10 high (34 px for a
	 * height of 200). The two titles come first, each 15% of the width wide from the left. legend1
	 * starts at 40% and takes 30%, and legend2 follows after a 2% gap and takes 26%.
	 */
	protected void drawLegend(Canvas canvas) {
		int width = getWidth() - paddingLeft - paddingRight;
		int height = getHeight() - paddingTop - paddingBottom;
		Rect rect = new Rect(0, 0, 0, 0);

		rect.left = paddingLeft + 5;
		rect.right = rect.left + (int) (width * 0.15f);
		rect.top = paddingTop + 5;
		rect.bottom = rect.top + (int) (height * heightRatio - 10);
		CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK,
				FontManager.getInstance().getCondensedTypeface(), -1, secondaryLineColor,
				title1, 0.5f, false, Color.BLACK, true);

		// The second title starts where the first box ended.
		rect.left = rect.right;
		rect.right = rect.left + (int) (width * 0.15f);
		rect.top = paddingTop + 5;
		rect.bottom = rect.top + (int) (height * heightRatio - 10);
		CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK,
				FontManager.getInstance().getCondensedTypeface(), -1, secondaryLineColor,
				title2, 0.5f, false, Color.BLACK, true);

		rect.left = paddingLeft + (int) (width * 0.4f);
		rect.right = rect.left + (int) (width * 0.3f);
		CanvasDrawer.drawTextInRect(canvas, rect, true, gridColor,
				FontManager.getInstance().getRegularTypeface(), -1, primaryLineColor,
				legend1, 0.4f, false, Color.BLACK, true);

		rect.left = rect.right + (int) (width * 0.02f);
		rect.right = rect.left + (int) (width * 0.26f);
		CanvasDrawer.drawTextInRect(canvas, rect, true, gridColor,
				FontManager.getInstance().getRegularTypeface(), -1, secondaryLineColor,
				legend2, 0.4f, false, Color.BLACK, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth() - paddingLeft - paddingRight;
		int height = getHeight() - paddingTop - paddingBottom;

		// The four lines trace the inner rectangle bounded by the paddings.
		canvas.drawLine(paddingLeft, paddingTop, paddingLeft + width, paddingTop,
				paint);
		canvas.drawLine(paddingLeft, paddingTop, paddingLeft, paddingTop + height,
				paint);
		canvas.drawLine(paddingLeft + width, paddingTop, paddingLeft + width,
				paddingTop + height, paint);
		canvas.drawLine(paddingLeft, paddingTop + height, paddingLeft + width,
				paddingTop + height, paint);

		// Order matters: the series drawn last paint over the legend band and the border.
		drawLegend(canvas);
		drawSeries(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Redraws whenever either dimension changes, since every coordinate is derived from
		// getWidth and getHeight.
		if (w != oldw || h != oldh)
			invalidate();
	}
}
