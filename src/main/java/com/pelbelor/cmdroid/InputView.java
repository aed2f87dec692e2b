/*
 * Draws a bordered panel with a title band and six columns; each column has a label cell above
 * either a value text (first four columns) or a round gauge (last two). initItems fixes the labels
 * and default values. setValues replaces the four value strings and both gauge values, then
 * requests a redraw. All geometry is recomputed from the current size on each draw, so a size
 * change needs only a redraw.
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
import java.util.Arrays;
import java.util.List;

public class InputView extends View {
    private static String TAG = "InputView";

    private Paint linePaint = new Paint();
    private int lineWidth = 3;
    private int lineColor = Color.GRAY;

    private String title = "INPUT";
    private int titleColor = Color.WHITE;
    private int labelColor = Color.WHITE;
    private int valueColor = Color.rgb(0, 199, 177);
    private int gaugeColor = Color.rgb(0, 199, 177);
    private int gaugeBorderColor = Color.GRAY;
    private int gaugeBackColor = Color.BLACK;

    /**
     * Pixel insets of the panel border from the view edges; the panel fills whatever space
     * remains.
     */
    private int topPadding = 10;
    private int leftPadding = 15;
    private int bottomPadding = 10;
    private int rightPadding = 15;
    /**
     * Fractions of the panel height: 30% for the title band and 20% for the label row, leaving
     * about half for values and gauges.
     */
    private float titleRatio = 0.3f;
    private float labelRatio = 0.2f;

    /**
     * Passed unchanged to drawPieChart for the gauges in columns 4 and 5; both stay 0 until
     * setValues is called.
     */
    private float firstGaugeValue = 0.0f;
    private float secondGaugeValue = 0.0f;

    /**
     * One column per label. Columns 0 to 3 take their text from values, and columns 4 and 5 show
     * gauges.
     */
    private int columnCount = 6;
    private List<String> labels = new ArrayList<>();
    private List<String> values = new ArrayList<>();

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        // initItems runs here and in the three-argument constructor, and the one-argument
        // constructor reaches it through this(context, null).
        super(context, attrs);
        initItems();
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initItems();
    }

    private void initItems() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);

        labels.clear();
        labels.add("V-AC");
        labels.add("I-AC");
        labels.add("P-IN");
        labels.add("P-OUT");
        labels.add("PFC");
        labels.add("EFF");

        // Only four defaults are needed because columns 4 and 5 draw gauges instead of text.
        values.clear();
        values.add("230V");
        values.add("13.5A");
        values.add("1553W");
        values.add("1465W");
    }

    protected void drawPanel(Canvas canvas) {
        // A 330 by 200 view gives a 300 by 180 panel, with a 54 px title band, a 36 px label row
        // and about 90 px left for values.
        int w = getWidth() - leftPadding - rightPadding;
        int h = getHeight() - topPadding - bottomPadding;
        // contour
        canvas.drawLine(leftPadding, topPadding, leftPadding + w, topPadding, linePaint);
        canvas.drawLine(leftPadding, topPadding, leftPadding, topPadding + h, linePaint);
        canvas.drawLine(leftPadding + w, topPadding, leftPadding + w, topPadding + h, linePaint);
        canvas.drawLine(leftPadding, topPadding + h, leftPadding + w, topPadding + h, linePaint);

        // title
        canvas.drawLine(leftPadding, (int)(h * titleRatio) + topPadding,
                leftPadding + w, (int)(h * titleRatio) + topPadding, linePaint);
        // A single Rect is reused for every text and gauge box, so each use sets all four sides
        // first.
        Rect rect = new Rect();
        rect.left = leftPadding;
        rect.top = topPadding;
        rect.right = rect.left + w;
        rect.bottom = rect.top + (int)(h * titleRatio);
        CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK,
                FontManager.getInstance().getCondensedTypeface(), -1, titleColor, title, 0.5f, false, Color.BLACK, true);

        // label
        canvas.drawLine(leftPadding, (int)((titleRatio + labelRatio) * h) + topPadding,
                leftPadding + w, (int)((titleRatio + labelRatio) * h) + topPadding, linePaint);
        // Integer division drops any remainder: with w = 301 the columns are 50 px wide, and the
        // last divider falls at 300, one pixel left of the border.
        int columnWidth = w / columnCount;
        int rowTop = topPadding + (int)(h * titleRatio);
        for (int i = 0; i < columnCount; i++) {
            canvas.drawLine(leftPadding + (i + 1) * columnWidth, rowTop,
                    leftPadding + (i + 1) * columnWidth, topPadding + h, linePaint);
            rect.left = leftPadding + columnWidth * i;
            rect.top = rowTop;
            rect.right = rect.left + columnWidth;
            rect.bottom = rect.top + (int)(h * labelRatio);
            CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK,
                    FontManager.getInstance().getRegularTypeface(), -1, labelColor, labels.get(i), 0.5f, false, Color.BLACK, true);
            rect.left = leftPadding + columnWidth * i;
            // The value cell starts directly below the label cell in the same column.
            rect.top = (int)(h * labelRatio) + rowTop;
            rect.right = rect.left + columnWidth;
            rect.bottom = rect.top + (int)(h * (1.0f - labelRatio - titleRatio));
            if (i < 4) {
                CanvasDrawer.drawTextInRect(canvas, rect, false, Color.BLACK,
                        FontManager.getInstance().getCondensedTypeface(), -1, valueColor, values.get(i), 0.4f, false, Color.BLACK, true);
            } else {
                // The gauge cell is inset 5 px at top and bottom, and rf becomes the largest
                // square centred in it. A cell 50 wide and 80 tall gives a 50 px square starting
                // 15 px below its top.
                RectF rf = new RectF(0, 0, 0, 0);
                rect.top += 5;
                rect.bottom -= 5;
                if (rect.width() > rect.height()) {
                    rf.left = rect.left + (rect.width() - rect.height()) / 2;
                    rf.right = rf.left + rect.height();
                    rf.top = rect.top;
                    rf.bottom = rect.bottom;
                } else {
                    rf.left = rect.left;
                    rf.right = rect.right;
                    rf.top = rect.top + (rect.height() - rect.width()) / 2;
                    rf.bottom = rf.top + rect.width();
                }

                // Column 4 (PFC) shows firstGaugeValue and column 5 (EFF) shows secondGaugeValue.
                if (i == 4) {
                    CanvasDrawer.drawPieChart(canvas, rf, firstGaugeValue, gaugeBackColor, gaugeColor, gaugeBorderColor, true);
                } else {
                    CanvasDrawer.drawPieChart(canvas, rf, secondGaugeValue, gaugeBackColor, gaugeColor, gaugeBorderColor, true);
                }
            }
        }
    }

    /**
     * The array is copied into a new list, so later changes to the caller's array don't reach the
     * view. drawPanel reads indices 0 to 3, so the array needs at least four entries.
     */
    public void setValues(String[] values, float firstGaugeValue, float secondGaugeValue) {
        this.values = new ArrayList<>(Arrays.asList(values));
        this.firstGaugeValue = firstGaugeValue;
        this.secondGaugeValue = secondGaugeValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPanel(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Nothing is cached from the size, so a redraw at the new size is enough.
        if (w != oldw || h != oldh) {
            invalidate();
        }
    }
}
