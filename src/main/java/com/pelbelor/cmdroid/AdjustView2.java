/*
 * Draws fan duty against temperature on an 11-row by 8-column grid, and in mode 4 lets the user
 * drag the curve's markers. Every onDraw first runs initLayout, which caches the margins, cell
 * size, label boxes and chart origin until the size changes. It then reloads the axis labels and
 * draws the grid, labels, curve and tooltip, in that order. Chart values and pixels convert
 * through toScreenPoint and toCoordinate, which both depend on that cached origin and cell size.
 * The curve data and mode come from the shared BtDataPool, and accepted drag positions go out
 * through the OptionListener.
 */
package com.pelbelor.cmdroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;
import com.pelbelor.cmdroid.bluetooth.FanTempRange;

import java.util.ArrayList;
import java.util.List;

public class AdjustView2 extends View {
    private static String TAG = "AdjustView2";

    /**
     * rowHeight and columnWidth are the pixel size of one grid cell, and the four margins are the
     * grid's pixel insets from each edge. All six are set in initLayout and stay zero until it
     * first succeeds.
     */
    float rowHeight;
    float columnWidth;
    float leftMargin;
    float topMargin;
    float rightMargin;
    float bottomMargin;

    private Paint gridPaint = new Paint();
    private int gridStrokeWidth = 3;
    private int gridColor = Color.GRAY;
    private int labelColor = Color.GRAY;
    private int highlightColor = Color.rgb(0, 199, 177);

    private Paint curvePaint = new Paint();
    private Paint markerPaint = new Paint();
    private int markerStrokeWidth = 8;
    private int curveColor = Color.WHITE;
    private int markerColor = Color.rgb(0, 199, 177);

    private OptionListener listener = null;

    /**
     * Each margin is this fraction of the view's width (left, right) or height (top, bottom). A
     * 1000 by 600 view gets an 80 px left margin and a 48 px top margin.
     */
    private float topRatio = 0.08f;
    private float leftRatio = 0.08f;
    private float bottomRatio = 0.08f;
    private float rightRatio = 0.08f;

    private boolean initialized = false;
    /**
     * Ten duty steps of 10% plus one spare row. Duty 100 therefore lands one row below the top
     * gridline, and the label for the top line is empty.
     */
    private int rowCount = 11;
    /**
     * Eight columns carry the labels for levels 10 to 80, and level 80 maps to the grid's right
     * edge.
     */
    private int columnCount = 8;

    private Drawable pointDrawable = null;
    private Rect[][] cellRects = new Rect[columnCount][rowCount];

    private String axisTitle = "FAN DUTY(%)";
    private boolean selected = false;

    private String unitText;
    private Rect valueRect;
    private Rect titleRect;

    private List<String> yLabels = new ArrayList<>();
    private List<String> xLabels = new ArrayList<>();
    private List<Rect> yLabelRects = new ArrayList<>();
    private List<Rect> xLabelRects = new ArrayList<>();

    /**
     * Six entries, zeroed in initLayout and overwritten on every draw by drawPoints. Index 0 is
     * the curve start at level 0, indices 1 to 4 show data pool entries 0 to 3, and index 5 is the
     * fixed end point built from 100 and 80.
     */
    private List<Point> pointPositions = new ArrayList<>();
    /**
     * The marker bitmap's bounds around each position in pointPositions; hitTestPoint and
     * showTooltipAt read them.
     */
    private List<Rect> pointRects = new ArrayList<>();

    private Point origin = new Point();
    private Rect tooltipRect = new Rect();
    /**
     * Built once when the view is created, with the unit the data pool reports at that moment;
     * showTooltipAt replaces it.
     */
    private String tooltipText = "60" + BtDataPool.getInstance().getTempUnit() + ",80%";
    /**
     * drawCurve clears this flag in the preset modes, and showTooltipAt sets it. Because drawCurve
     * runs before drawTooltip, the flag matches the current mode by the time the box is drawn.
     */
    private boolean showTooltip = true;

    /**
     * dragging is true from an ACTION_DOWN on markers 1 to 4 until the next ACTION_UP. activeIndex
     * is the marker being moved; it starts at 1, so the first adjustable draw puts the tooltip on
     * marker 1.
     */
    protected boolean dragging = false;
    protected int activeIndex = 1;

    public AdjustView2(Context context) {
        this(context, null);
    }

    public AdjustView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Truncates toward zero, then rounds to the nearest multiple of ten, with a remainder of
     * exactly 5 rounding down: 34.9 gives 30, 35 gives 30 and 36 gives 40. For negatives Java's
     * remainder is negative, so -7 gives 0 and -17 gives -10.
     */
    private int roundToTen(float value) {
        int intValue = (int)value;
        int remainder = intValue % 10;
        if (remainder <= 5) {
            return intValue - remainder;
        } else {
            return intValue + (10 - remainder);
        }
    }

    /**
     * Each value is divided by ten and truncated before scaling, so points land only on gridlines.
     * Level 65, duty 80 maps to origin.x + 6 * columnWidth and origin.y - 8 * rowHeight; y is
     * subtracted because screen y grows downward.
     */
    private Point toScreenPoint(FanTempRange ftRange) {
        Point point = new Point();
        point.x = (int) (origin.x + (int)(ftRange.getLevel() / 10.0f) * columnWidth);
        point.y = (int) (origin.y - (int)(ftRange.getDuty() / 10.0f) * rowHeight);
        return point;
    }

    /**
     * Runs on every draw, so a unit change in the data pool appears at the next redraw. Column col
     * gets the Celsius value (col + 1) * 10, e.g. 30 for column 2. That value is used as is when
     * the unit is ℃, otherwise it is converted to Fahrenheit and truncated to an int. The unit
     * string is also kept for the value box.
     */
    private void loadLabels() {
        xLabels.clear();
        unitText = BtDataPool.getInstance().getTempUnit();
        for (int col = 0; col < columnCount; col++) {
            int value = (col + 1) * 10;
            if (unitText.compareToIgnoreCase("℃") == 0) {
                xLabels.add("" + value);
            } else {
                int valueF = (int)BtDataPool.celsiusToFahrenheit(value);
                xLabels.add("" + valueF);
            }
        }
    }

    /**
     * Inverse of toScreenPoint, but rounded with roundToTen rather than truncated. With origin.x
     * 80 and columnWidth 100, x = 430 gives (350 / 100) * 10 = 35, which rounds to level 30.
     * Points left of or below the origin give negative values before rounding.
     */
    private FanTempRange toCoordinate(Point screenPoint) {
        float columnValue = ((screenPoint.x - origin.x) / columnWidth) * 10.0f;
        float dutyValue = ((origin.y - screenPoint.y) / rowHeight) * 10.0f;
        return new FanTempRange(roundToTen(dutyValue), roundToTen(columnValue));
    }

    /**
     * Caches all geometry for the current size: the paints, margins, cell size, cell boxes, label,
     * unit and title boxes, the origin, and six placeholder markers.
     */
    private void initLayout() {
        if (initialized) {
            return;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Runs the first time the view has a non-zero size, and again after each size change. A
        // zero width or height leaves it for a later draw.
        initialized = true;
        // The lists are emptied first so that a rebuild after a resize replaces the old entries
        // instead of appending a second set.
        yLabels.clear();
        yLabelRects.clear();
        xLabelRects.clear();
        pointRects.clear();
        pointPositions.clear();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(gridStrokeWidth);
        gridPaint.setColor(gridColor);

        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(markerStrokeWidth);
        curvePaint.setColor(curveColor);

        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(markerStrokeWidth);
        markerPaint.setColor(markerColor);

        int w = getWidth();
        int h = getHeight();

        // Margins are truncated to whole pixels before the cell size is derived. A 1000 by 600
        // view gives an 840 by 504 grid, with 105 px columns and rows of about 45.8 px.
        leftMargin = (int)(w * leftRatio);
        topMargin = (int)(h * topRatio);
        rightMargin = (int)(w * rightRatio);
        bottomMargin = (int)(h * bottomRatio);

        float gridWidth = getWidth() - leftMargin - rightMargin;
        float gridHeight = getHeight() - topMargin - bottomMargin;
        rowHeight = gridHeight / rowCount;
        columnWidth = gridWidth / columnCount;

        for (int col = 0; col < columnCount; col++) {
            // Each column array is recreated here, so the null check below passes for every cell
            // and all cells are rebuilt at the new size.
            cellRects[col] = new Rect[rowCount];
            for (int row = 0; row < rowCount; row++) {
                if (cellRects[col][row] == null) {
                    int left = (int)(leftMargin + col * columnWidth);
                    int right = (int)(left + columnWidth);
                    int top = (int)(topMargin + row * rowHeight);
                    int bottom = (int)(top + rowHeight);
                    cellRects[col][row] = new Rect(left, top, right, bottom);
                }
            }
        }

        // Twelve labels, one per horizontal gridline from the bottom (0, 10, ..., 100) plus an
        // empty one for the top line. Label r gets a box one row tall just below the gridline r
        // rows above the bottom, inside the left margin.
        for (int row = 0; row < rowCount + 1; row++) {
            if (row > 10) {
                yLabels.add("");
            } else {
                yLabels.add("" + (row * 10));
            }
            Rect rect = new Rect();
            rect.left = 0;
            rect.right = (int)leftMargin;
            rect.top = (int)(topMargin + (rowCount - row) * rowHeight);
            rect.bottom = (int)(rect.top + rowHeight);
            yLabelRects.add(rect);
        }

        // Nine boxes, one per vertical gridline, each one column wide from that line and filling
        // the bottom margin. drawLabels fills the first eight, so label 10 sits under the first
        // column.
        for (int col = 0; col < columnCount + 1; col++) {
            Rect rect = new Rect();
            rect.left = (int)(leftMargin + col * columnWidth);
            rect.right = (int)(rect.left + columnWidth);
            rect.top = (int)(getHeight() - bottomMargin);
            rect.bottom = getHeight();
            xLabelRects.add(rect);
        }

        // The unit box sits in the right margin, level with the grid's bottom row, which is the
        // band one row above yLabelRects[0], next to the end of the temperature axis.
        valueRect = new Rect();
        valueRect.right = getWidth();
        valueRect.left = (int)(getWidth() - rightMargin);
        valueRect.top = yLabelRects.get(0).top - (int)rowHeight;
        valueRect.bottom = yLabelRects.get(0).bottom - (int)rowHeight;

        // The axis title spans the top margin above the first three columns.
        titleRect = new Rect();
        titleRect.top = 0;
        titleRect.bottom = (int)topMargin;
        titleRect.left = xLabelRects.get(0).left;
        titleRect.right = xLabelRects.get(2).right;

        // The grid's bottom-left corner, where level 0 and duty 0 meet.
        origin.x = (int)leftMargin;
        origin.y = (int)(getHeight() - bottomMargin);

        pointDrawable = getContext().getResources().getDrawable(R.drawable.point);

        // Six zero placeholders so that drawPoints and hitTestPoint can call set and get on
        // indices 0 to 5.
        for (int i = 0; i < 6; i++) {
            pointRects.add(i, new Rect(0, 0, 0, 0));
            pointPositions.add(0, new Point(0, 0));
        }
    }

    /**
     * Checks only markers 1 to 4, in order, and returns the first hit or -1, so the fixed ends 0
     * and 5 cannot be grabbed. The allowance is one cell size minus half the marker size minus 5
     * px. Marker 0's rect supplies the size, because every marker uses the same bitmap:
     * columnWidth 105 and a 40 px marker give (int)(105 - 20) - 5 = 80.
     */
    int hitTestPoint(Point point) {
        int xOffset = (int)(columnWidth - pointRects.get(0).width() / 2.0f) - 5;
        int yOffset = (int)(rowHeight - pointRects.get(0).height() / 2.0f) - 5;
        for (int i = 1; i < pointRects.size() - 1; i++) {
            if (CanvasDrawer.isPointInRect(point, pointRects.get(i), xOffset, yOffset)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Markers 1 to 4 get a 150 px box that ends at the marker's left edge and starts one row above
     * its top. Any other index gets a 200 px box below the marker, 10 px to its right. Both are
     * 1.6 rows tall. The text comes from data pool entry index - 1: level 60 and duty 80 in
     * Celsius read "60℃, 80%".
     */
    void showTooltipAt(int index) {
        showTooltip = true;
        if (index == 1 || index == 2 || index == 3 || index == 4) {
            tooltipRect.top = pointRects.get(index).top - (int) rowHeight;
            tooltipRect.bottom = tooltipRect.top + (int) (rowHeight * 2.0f * 0.8f);
            tooltipRect.right = pointRects.get(index).left;
            tooltipRect.left = tooltipRect.right - 150;
        } else {
            tooltipRect.top = pointRects.get(index).bottom;
            tooltipRect.bottom = tooltipRect.top + (int) (rowHeight * 2.0f * 0.8f);
            tooltipRect.left = pointRects.get(index).left + 10;
            tooltipRect.right = tooltipRect.left + 200;
        }
        FanTempRange ftRange = BtDataPool.getInstance().getFanTempRanges()[index - 1];
        // Converted like the axis labels in loadLabels.
        int level = (int)ftRange.level;
        if (BtDataPool.getInstance().getTempUnit().compareToIgnoreCase("℃") != 0) {
            level = (int)BtDataPool.celsiusToFahrenheit(ftRange.level);
        }
        tooltipText = level + BtDataPool.getInstance().getTempUnit() + ", " + (int)ftRange.duty + "%";
    }

    /**
     * Draws one more line than there are rows and columns, twelve horizontal and nine vertical, so
     * the outer border is included.
     */
    protected void drawGrid(Canvas canvas) {
        for (int row = 0; row < rowCount + 1; row++) {
            int left = (int)leftMargin;
            int right = (int)(getWidth() - rightMargin);
            int y = (int)(topMargin + row * rowHeight);
            canvas.drawLine(left, y, right, y, gridPaint);
        }
        for (int col = 0; col < columnCount + 1; col++) {
            int x = (int)(leftMargin + col * columnWidth);
            canvas.drawLine(x, (int)topMargin, x, (int)(getHeight() - bottomMargin), gridPaint);
        }
    }

    public void markSelected(boolean sel) {
        selected = sel;
        invalidate();
    }

    /**
     * Reads both tooltipRect and tooltipText, which ACTION_DOWN resets to empty until
     * showTooltipAt fills them again.
     */
    protected void drawTooltip(Canvas canvas) {
        if (showTooltip) {
            CanvasDrawer.drawTextInRect(canvas, tooltipRect,
                    false, Color.WHITE, FontManager.getInstance().getRegularTypeface(), -1,
                    highlightColor, tooltipText, 0.4f, false, Color.BLACK, false);
        }
    }

    /**
     * Draws into boxes computed by initLayout, so it needs initLayout to have run at a non-zero
     * size; before that the label lists are empty.
     */
    protected void drawLabels(Canvas canvas) {
        for (int i = 0; i < rowCount + 1; i++) {
            String label = yLabels.get(i);
            CanvasDrawer.drawTextInRect(canvas, yLabelRects.get(i),
                    false, Color.WHITE, FontManager.getInstance().getRegularTypeface(), -1,
                    labelColor, label, 0.45f, false, Color.BLACK, true);
        }
        for (int i = 0; i < columnCount; i++) {
            String label = xLabels.get(i);
            CanvasDrawer.drawTextInRect(canvas, xLabelRects.get(i),
                    false, Color.WHITE, FontManager.getInstance().getRegularTypeface(), -1,
                    labelColor, label, 0.45f, false, Color.TRANSPARENT, true);
        }

        CanvasDrawer.drawTextInRect(canvas, valueRect,
                false, Color.WHITE, FontManager.getInstance().getRegularTypeface(), -1,
                highlightColor, unitText, 0.45f, false, Color.TRANSPARENT, true);

        CanvasDrawer.drawTextInRect(canvas, titleRect,
                false, Color.WHITE, FontManager.getInstance().getRegularTypeface(), -1,
                highlightColor, axisTitle, 0.45f, false, Color.TRANSPARENT, false);
    }

    /**
     * Rebuilds all six marker positions from the data pool's first four entries on every draw. A
     * position stored during a drag therefore lasts only until the next draw, unless the pool has
     * taken the new value. Point 0 is entry 0's duty at level 0, and points 1 to 4 are entries 0
     * to 3.
     */
    protected void drawPoints(Canvas canvas) {
        Bitmap pointImage = ((BitmapDrawable)pointDrawable).getBitmap();
        FanTempRange[] validPoints = BtDataPool.getInstance().getFanTempRanges();
        Point firstPoint = toScreenPoint(new FanTempRange(validPoints[0].getDuty(), 0.0f));
        pointRects.set(0, CanvasDrawer.bitmapRectAt(firstPoint, pointImage));
        pointPositions.set(0, firstPoint);
        Point startPoint = toScreenPoint(validPoints[0]);
        pointRects.set(1, CanvasDrawer.bitmapRectAt(startPoint, pointImage));
        pointPositions.set(1, startPoint);
        Point onPoint = toScreenPoint(validPoints[1]);
        pointRects.set(2, CanvasDrawer.bitmapRectAt(onPoint, pointImage));
        pointPositions.set(2, onPoint);
        Point onPoint2 = toScreenPoint(validPoints[2]);
        pointRects.set(3, CanvasDrawer.bitmapRectAt(onPoint2, pointImage));
        pointPositions.set(3, onPoint2);
        Point maxPoint = toScreenPoint(validPoints[3]);
        pointRects.set(4, CanvasDrawer.bitmapRectAt(maxPoint, pointImage));
        pointPositions.set(4, maxPoint);
        Point maxPoint2 = toScreenPoint(new FanTempRange(100.0f, 80.0f)); // max fan
        pointRects.set(5, CanvasDrawer.bitmapRectAt(maxPoint2, pointImage));
        pointPositions.set(5, maxPoint2);

        // Draws a staircase. Point 0 gets a horizontal line, at its own height, to point 1's x.
        // Each of points 1 to 4 gets a vertical line to the next point's height, then a horizontal
        // line to the next point, with its marker bitmap drawn on top. Points 0 and 5 get no
        // bitmap.
        for (int i = 0; i < pointPositions.size(); i++) {
            Point startPos = pointPositions.get(i);
            if (i == 0) {
                Point endPos = pointPositions.get(i + 1);
                canvas.drawLine(startPos.x, startPos.y, endPos.x, startPos.y, markerPaint);
            }
            if (i == 1 || i == 2 || i == 3 || i == 4) {
                Point endPos = pointPositions.get(i + 1);
                canvas.drawLine(startPos.x, startPos.y, startPos.x, endPos.y, markerPaint);
                canvas.drawLine(startPos.x, endPos.y, endPos.x, endPos.y, markerPaint);
                CanvasDrawer.drawBitmapInRect(canvas, pointImage, false,
                        pointRects.get(i), false, Color.BLACK);
            }
        }
    }

    /**
     * Modes 0 to 3 draw a fixed staircase in straight white segments and hide the tooltip. Any
     * other mode draws the editable markers and puts the tooltip on the active marker.
     */
    protected void drawCurve(Canvas canvas) {
        int mode = BtDataPool.getInstance().getMode();
        if (mode == 0 || mode == 1 || mode == 2 || mode == 3) { // preset curves

            List<Point> ranges = new ArrayList<>();
            FanTempRange ftRange = new FanTempRange();

            showTooltip = false;

            // Consecutive pairs differ in only one value, so every segment is horizontal or
            // vertical. Mode 0 has ten points and nine segments, modes 1 and 2 have eight points
            // each, and mode 3 has two points, a single segment.
            if (mode == 0) {
                ftRange.setValues(0, 0);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(0, 20);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(30, 20);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(30, 40);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(50, 40);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(50, 60);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(70, 60);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(70, 70);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(100, 70);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(100, 80);
                ranges.add(toScreenPoint(ftRange));
            } else if (mode == 1) {
                ftRange.setValues(0, 0);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(0, 40);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(30, 40);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(30, 60);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(50, 60);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(50, 70);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(100, 70);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(100, 80);
                ranges.add(toScreenPoint(ftRange));
            } else if (mode == 3) {
                ftRange.setValues(90, 0);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(90, 80);
                ranges.add(toScreenPoint(ftRange));
            } else if (mode == 2) {
                ftRange.setValues(30, 0);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(30, 40);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(60, 40);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(60, 60);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(80, 60);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(80, 70);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(100, 70);
                ranges.add(toScreenPoint(ftRange));
                ftRange.setValues(100, 80);
                ranges.add(toScreenPoint(ftRange));
            }

            if (ranges.size() >= 2) {
                for (int i = 0; i < ranges.size() - 1; i++) {
                    Point start = ranges.get(i);
                    Point end = ranges.get(i + 1);
                    canvas.drawLine(start.x, start.y, end.x, end.y, curvePaint);
                }
            }
        } else { // adjustable curve with draggable points
            drawPoints(canvas);
            showTooltipAt(activeIndex);
        }

    }

    /**
     * Order matters. initLayout must run before anything reads the cached geometry, and drawCurve
     * must run before drawTooltip because it sets showTooltip and the tooltip box for this frame.
     */
    protected void drawAll(Canvas canvas) {
        initLayout();
        loadLabels();
        drawGrid(canvas);
        drawLabels(canvas);
        drawCurve(canvas);
        drawTooltip(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAll(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // invalidate schedules the draw in which initLayout, seeing the cleared flag, rebuilds the
        // geometry.
        if (w != oldw || h != oldh) {
            initialized = false;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Only mode 4 is editable; in every other mode events are consumed and ignored.
        if (BtDataPool.getInstance().getMode() != 4) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Returning true here makes Android deliver the rest of the gesture to this view.
                // A press that misses markers 1 to 4 leaves dragging and activeIndex as they were.
                tooltipRect.set(0, 0, 0, 0);
                tooltipText = "";
                Point point = new Point((int)event.getX(), (int)event.getY());
                int hit = hitTestPoint(point);
                if (hit != -1 && hit != 0 && hit != 5) {
                    dragging = true;
                    activeIndex = hit;
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    Point point = new Point((int)event.getX(), (int)event.getY());
                    // The neighbours are the marker positions on either side, turned back into
                    // chart values. The finger position goes through the same conversion and
                    // rounding.
                    Point current = pointPositions.get(activeIndex - 1);
                    Point next = pointPositions.get(activeIndex + 1);
                    FanTempRange ftRangeCurrent = toCoordinate(current);
                    FanTempRange ftRangeNext = toCoordinate(next);
                    FanTempRange ftRangePos = toCoordinate(point);

                    // A move whose duty rounds to 10, or that breaks any rule below, is ignored,
                    // and the marker stays where it was.
                    if (ftRangePos.getDuty() == 10) {
                        return true;
                    } else if (activeIndex != 1 && activeIndex != 4) {
                        if (ftRangePos.getDuty() <= ftRangeCurrent.getDuty() || ftRangePos.getLevel() <= ftRangeCurrent.getLevel()) {
                            return true;
                        }
                        if (ftRangePos.getDuty() >= ftRangeNext.getDuty() || ftRangePos.getLevel() >= ftRangeNext.getLevel()) {
                            return true;
                        }
                    } else {
                        // Marker 1 is not checked against point 0. It needs level at least 20, a
                        // rounded duty of at least 0 and strict room below marker 2.
                        if (activeIndex == 1) {
                            if (ftRangePos.getLevel() < 20f) {
                                return true;
                            }
                            if (ftRangePos.getDuty() == 10f) {
                                return true;
                            }
                            if (ftRangePos.getDuty() < 0) {
                                return true;
                            }
                            if (ftRangePos.getDuty() >= ftRangeNext.getDuty() || ftRangePos.getLevel() >= ftRangeNext.getLevel()) {
                                return true;
                            }
                        }
                        // Marker 4 must stay strictly above marker 3 and within level 80 and duty
                        // 100, the values the fixed end point is built from.
                        if (activeIndex == 4) {
                            if (ftRangePos.getDuty() <= ftRangeCurrent.getDuty() || ftRangePos.getLevel() <= ftRangeCurrent.getLevel()) {
                                return true;
                            }
                            if (ftRangePos.getLevel() > 80) {
                                return true;
                            }
                            if (ftRangePos.getDuty() > 100) {
                                return true;
                            }
                        }
                    }

                    // The stored position is the raw finger point, not snapped to the grid, so the
                    // marker follows the finger until the next draw reloads the pool.
                    pointPositions.set(activeIndex, point);
                    Rect rect = CanvasDrawer.bitmapRectAt(point, ((BitmapDrawable)pointDrawable).getBitmap());
                    pointRects.set(activeIndex, rect);
                    // showTooltipAt reads the data pool before the listener runs, so its text
                    // shows whatever the pool holds at that moment.
                    showTooltipAt(activeIndex);
                    // The listener receives the data pool index (activeIndex - 1) and the rounded
                    // values. It must be set with setListener before a drag in mode 4, as it is
                    // called without a null check.
                    listener.onOptionSelected(activeIndex - 1, ftRangePos);
                    return true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // activeIndex keeps the last marker, so later adjustable draws keep the tooltip on
                // it.
                dragging = false;
                return true;
            default:
                break;
        }
        return false;
    }

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }
}
