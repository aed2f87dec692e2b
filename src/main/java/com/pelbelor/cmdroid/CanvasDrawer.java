/*
 * Static helpers that paint onto a caller's Canvas: text fitted into a box, bitmaps fitted or
 * stretched into a rect, a rotating pointer, icon-and-caption cells, a ring-style pie chart,
 * progress bars, dots and shadowed polylines. Each call builds its own Paint, so calls share no
 * state and their order does not matter. The higher-level helpers are built from the lower ones:
 * item cells and the pie chart draw through drawTextInRect, drawBitmapInRect and drawDot.
 * drawBitmapInRect in turn uses scaleBitmap to keep the aspect ratio.
 */
package com.pelbelor.cmdroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

public class CanvasDrawer {
    /**
     * Uses the smaller of the two scale factors so the result fits inside destWidth x destHeight
     * with its aspect ratio kept. For example, 200x100 into 100x100 gives factors 0.5 and 1.0, so
     * 0.5 is used and the result is 100x50. Sizes are truncated to ints, and the scaled copy is
     * made with filtering on.
     */
    public static Bitmap scaleBitmap(Bitmap resourceB, int destWidth,int destHeight) {  
        
        int resWidth = resourceB.getWidth();
        int resHeight = resourceB.getHeight();
        
        float scaleW = (float)destWidth / (float)resWidth;
        float scaleH = (float)destHeight / (float)resHeight;
        
        float scale = scaleW < scaleH ? scaleW : scaleH; 
        
        return Bitmap.createScaledBitmap(resourceB, (int)(scale * resWidth), (int)(scale * resHeight), true);
    }
    
    /**
     * If textSize == -1, the text size is chosen so that the text height reaches heightPercentage
     * of the container's height (0.6 when heightPercentage is 0).
     */
    public static Rect drawTextInRect(Canvas canvas, Rect container, boolean drawBorder, int border, Typeface font, int textSize, int textColor, String text, float heightPercentage, boolean drawFill, int bgColor, boolean horizontalCenter) {
        // Stays all zero and is returned as is for empty text. Otherwise it is reused for
        // measuring and is finally moved to where the text was drawn.
        Rect textBounds = new Rect(0,0,0,0);
        Paint paint = new Paint();

        paint.setTypeface(font);
        paint.setStyle(Style.STROKE);
        
        if (heightPercentage == 0.0f) {
            heightPercentage = 0.6f;
        }
        
        // The fill is painted after the border over the same rect, so with both on, the fill is
        // drawn on top of the border.
        if (drawBorder) {
            paint.setColor(border);
            canvas.drawRect(container, paint);
        }
        
        if (drawFill) {
            paint.setColor(bgColor);
            paint.setStyle(Style.FILL);
            canvas.drawRect(container, paint);
        }
        
        // Empty text returns after border and fill are drawn, before any sizing or measuring.
        if (text.length() == 0) {
            return textBounds;
        }
        
        // Text is drawn with STROKE style, so glyphs come out as outlines rather than solid
        // shapes.
        paint.setStyle(Style.STROKE);
        paint.setColor(textColor);
        
        // Grows the size by 1 from 5 until the measured height reaches the target, then uses one
        // size less. If size 5 already reaches the target, the size used is 4.
        if (textSize == -1) {
            // Truncated to an int. For example, a container 45 high at 0.6 gives a target of 27.
            int targetHeight = (int)(((float)container.height()) * heightPercentage);
            int counter = 5;
            while(true) {
                paint.setTextSize(counter);
                paint.getTextBounds(text, 0, text.length(), textBounds);
                // Blank text measures 0 high at every size, so it stops at once.
                if (textBounds.height() >= targetHeight || textBounds.height() == 0) {
                    textSize = counter-1;
                    break;
                }
                counter++;
            }
        }
        
        // A caller-given size other than -1 is used unchanged.
        paint.setTextSize(textSize);
        
        paint.getTextBounds(text, 0, text.length(), textBounds);
        
        int left, top;
        
        if (horizontalCenter) {
            left = container.left + (container.width()-textBounds.width())/2;
        }
        else {
            left = container.left;
        }
        // Centres the measured box first, then moves down to a baseline, because drawText takes y
        // as the baseline. With top 0, height 100, text height 40, ascent -38 and descent 10, top
        // becomes 30 and then 30 + (40 + 38 - 10) / 2 = 64.
        top = container.top + (container.height()-textBounds.height())/2;
        
        Paint.FontMetrics fm = paint.getFontMetrics();
        
        top = (int)(top + (textBounds.height() - fm.ascent - fm.descent)/2f);
        
        // Compared by reference with FontManager's condensed typeface. That font gets an extra 10%
        // of the container height added to its baseline.
        if (font == FontManager.getInstance().getCondensedTypeface()) {
            top = (int)(top+container.height()*0.1);
        }
        
        canvas.drawText(text, left, top, paint);
        
        int w = textBounds.width();
        int h = textBounds.height();
        
        // The returned rect starts at the drawn x and baseline y and has the measured width and
        // height, so its top is the baseline, not the glyph top.
        textBounds.left = left;
        textBounds.top = top;
        
        textBounds.right = textBounds.left + w;
        textBounds.bottom = textBounds.top + h;
        
        return textBounds;
    }
    /**
     * Rect of the bitmap's size centred on center. Halves are truncated, so a width of 5 gives
     * left cx-2 and right cx+2.
     */
    public static Rect bitmapRectAt(Point center, Bitmap source) {
        
        int w = source.getWidth();
        int h = source.getHeight();
        
        Rect r = new Rect();
        
        r.left = center.x - (int)(w/2.0f);
        r.right = (int)(w/2.0f) + center.x;
        
        r.top = center.y - (int)(h/2.0f);
        r.bottom = center.y + (int)(h/2.0f);
        
        return r;
    }
    /**
     * With fill true the whole bitmap is stretched to destination, which may distort it. Otherwise
     * scaleBitmap fits it and it is centred, and a new scaled bitmap is made on every call.
     */
    public static void drawBitmapInRect(Canvas canvas, Bitmap source, boolean fill, Rect destination, boolean drawBorder, int border) {
        Paint paint = new Paint();

        paint.setStyle(Style.STROKE);
        
        if (drawBorder) {
            paint.setColor(border);
            canvas.drawRect(destination, paint);
        }
        
        if (fill) {
            canvas.drawBitmap(source, new Rect(0,0,source.getWidth(), source.getHeight()), destination, new Paint());
        }
        else {
            Bitmap scale = scaleBitmap(source, destination.width(), destination.height());
            
            // Splits the spare space evenly. A 100x50 image in a 100x100 rect at (0,0) is drawn at
            // (0,25).
            canvas.drawBitmap(scale, (int)(destination.left+(destination.width() - scale.getWidth())/2), (int)(destination.top+(destination.height() - scale.getHeight())/2), new Paint());
        }
    }
    
    /**
     * Stretches pointerImg over destination, then draws a line from the bottom centre up to 18%
     * below the top, rotated deg degrees about the bottom centre. For a height of 100 the line
     * ends at top + 18.
     */
    public static void drawPointer(Canvas canvas, Rect destination, Bitmap pointerImg, float deg) {
        Paint paint = new Paint();

        paint.setAntiAlias (true); 
        paint.setColor (Color.rgb(0,199,177));
        paint.setStrokeWidth(3);
        paint.setStyle(Style.FILL_AND_STROKE);
        
        CanvasDrawer.drawBitmapInRect(canvas, pointerImg, true, destination, false, Color.BLACK);
        
        // The save and restore pair keeps the rotation from affecting anything drawn on the canvas
        // later.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        
        int posX, posY, offset;
        posX = destination.left + (int)(destination.width()/2.0);
        posY = destination.bottom;
        offset = (int)(destination.height()*0.18f);
        
        canvas.rotate(deg, posX, posY);
        
        canvas.drawLine(posX, posY, posX, destination.top+offset, paint);
        
        canvas.restore();
    }
    
    /**
     * Paints the background, then splits the cell by rate, the icon's share of the height. The
     * rest holds the caption: below the icon when horizontal is true, above it otherwise. The icon
     * gets 90% of its share.
     */
    public static void drawItemCell(Canvas container, Rect bounds, Bitmap background, int bgColor, boolean horizontal, float rate, Bitmap source, String caption, Typeface font, int textColor) {
        if (background != null)
            CanvasDrawer.drawBitmapInRect(container, background, true, bounds, false, Color.BLACK);
        else {
            Paint paint = new Paint();
            paint.setColor(bgColor);
            paint.setStyle(Paint.Style.FILL);
            container.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
        }
        
        Rect iconRect = new Rect(0,0,0,0);
        Rect textRect = new Rect(0,0,0,0);
        boolean captionDrawn = false;
        
        // A caption is drawn only when rate is at most 0.98 and the text is not empty. For height
        // 100 and rate 0.7 with horizontal true, the caption spans top+70 to top+100 and the icon
        // spans top to top+63.
        if (rate <= 0.98 && caption.length() > 0) {
            float textScale;
            
            textRect.left = bounds.left;
            textRect.right = bounds.right;
            if (horizontal) {
                textRect.top = bounds.top + (int)(bounds.height()*rate);
                textRect.bottom = textRect.top + (int)(bounds.height()*(1-rate));
                textScale = 0.65f;
            }
            else {
                textRect.top = bounds.top;
                textRect.bottom = textRect.top + (int)(bounds.height()*(1-rate));
                textScale = 0.4f;
            }
            drawTextInRect(container, textRect, false, Color.BLACK, font, -1, textColor, caption, textScale, false, Color.BLACK, true);
            captionDrawn = true;
        }
        
        if (captionDrawn) {
            iconRect.left = bounds.left;
            iconRect.right = bounds.right;
            if (horizontal) {
                iconRect.top = bounds.top;
                iconRect.bottom = iconRect.top + (int)(0.9f * (bounds.height()*rate));
            }
            else {
                // When horizontal is false and rate is 0.7, the caption takes top to top+30 and
                // the icon takes top+30 to top+93.
                iconRect.top = bounds.top + (int)(bounds.height()*(1-rate));
                iconRect.bottom = iconRect.top + (int)(0.9f * (bounds.height()*rate));
            }
            
            CanvasDrawer.drawBitmapInRect(container, source, false, iconRect, false, Color.BLACK);
        }
        else {
            iconRect.left = bounds.left;
            iconRect.right = bounds.right;
            // With no caption the icon is centred vertically. Rate 0.7 on a height of 100 puts it
            // from top+15 to top+78.
            iconRect.top = bounds.top + (int)(bounds.height()*(1-rate)/2);
            iconRect.bottom = iconRect.top + (int)(0.9f * (bounds.height()*rate));
            
            CanvasDrawer.drawBitmapInRect(container, source, false, iconRect, false, Color.BLACK);
        }
    }
    
    public static void drawPieChart(Canvas container, RectF bounds, float rate, int textColor, int lineColor, int bgColor, boolean showRate) {
        Paint paint = new Paint();
        
        paint.setDither(true);
        paint.setStyle(Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        
        // Rate is clamped to 0..1 before any angle is derived from it.
        if (rate > 1.0f) {
            rate = 1.0f;
        }
        if (rate < 0.0f) {
            rate = 0.0f;
        }
        
        //draw circle nav
        int navWidth = (int)(Math.min(bounds.height(), bounds.width()) / 2.0f * 0.276f);
        
        paint.setStrokeWidth(navWidth);
        
        // The sweep is shortened by a degree on each colour. At rate 0.25, draw is 90: the bgColor
        // wedge sweeps -269 from 0, covering about 91 to 360 degrees, and the lineColor wedge
        // sweeps 0 to 89.
        float draw = 360.0f * rate;
        
        paint.setColor(bgColor);
        Path path = new Path();
        path.moveTo(bounds.centerX(), bounds.centerY());
        path.arcTo(bounds, 0, draw-359, false);
        container.drawPath(path, paint);
        path.close();
        
        paint.setColor(lineColor);
        Path path1 = new Path();
        path1.moveTo(bounds.centerX(), bounds.centerY());
        path1.arcTo(bounds, 0, draw-1, false);
        container.drawPath(path1, paint);
        path1.close();
        
        Point pieCenter = new Point();
        pieCenter.set((int)bounds.centerX(), (int)bounds.centerY());
        // A filled textColor disc over 72.4% of half the width covers the wedges' centre, leaving
        // a ring.
        CanvasDrawer.drawDot(container, true, pieCenter, ((bounds.right-bounds.left)/2.0f)*(1.0f-0.276f), textColor);
        
        if (showRate) {
            paint.setColor(lineColor);
            // The percentage is truncated, so a rate of 0.999 shows 99%. The text is sized to 20%
            // of the bounds height and centred.
            String rateString = (int)(rate * 100.0f)+"%";
            CanvasDrawer.drawTextInRect(container, new Rect((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom), false, textColor, FontManager.getInstance().getRegularTypeface(), -1, lineColor, rateString, 0.2f, false, Color.BLACK, true);
        }
    }
    
    /**
     * Draws the whole bar in bgColor, then the done part in textColor with 5 px corners. Vertical
     * bars grow up from the bottom, others grow right from the left. percent is a 0..1 fraction
     * used as given: 0.25 on a bar 200 wide fills 50.
     */
    public static void drawProgressBar(Canvas container, RectF bounds, boolean vertical, float percent, int textColor, int bgColor) {
        Paint paint = new Paint();
        
        float w = bounds.width();
        float h = bounds.height();
        
        RectF runOver;
        
        if (vertical) {
            runOver = new RectF(bounds.left, bounds.bottom-h*percent, bounds.right, bounds.bottom);
        }
        else {
            runOver = new RectF(bounds.left, bounds.top, w*percent+bounds.left, bounds.bottom);
        }
        
        paint.setStyle(Style.FILL);
        
        final int radius = 5;
        
        paint.setColor(bgColor);
        container.drawRoundRect(bounds, radius, radius, paint);
        
        paint.setColor(textColor);
        container.drawRoundRect(runOver, radius, radius, paint);
    }
    
    /**
     * fill chooses between a solid disc and an outline ring in colour c.
     */
    public static void drawDot(Canvas container, boolean fill, Point center, float radius, int c) {
        Paint paint = new Paint();
        if (fill) {
            paint.setStyle(Style.FILL);
        }
        else {
            paint.setStyle(Style.STROKE);
        }
        paint.setColor(c);
        
        container.drawCircle(center.x, center.y, radius, paint);
    }
    
    /**
     * Joins the anchors in order. An empty array draws nothing, and a single point gives a path
     * with no segments.
     */
    public static void drawPolyline(Canvas container, Point[] anchors, int lineWidth, int c) {
        if (anchors.length == 0) {
            return;
        }
        
        int i, cx, cy;
        Point c0 = anchors[0];
        cx = c0.x;
        cy = c0.y;
        
        Path path = new Path();
        Paint paint = new Paint();
        
        path.moveTo(cx, cy);
        
        for (i=1;i<anchors.length;i++) {
            Point cp = anchors[i];
            path.lineTo(cp.x, cp.y);
        }
        
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(c);
        paint.setAntiAlias(true);
        // Adds a half-transparent black shadow offset by 2,2 with blur radius 4 under the line.
        paint.setShadowLayer(4, 2, 2, 0x80000000);
        
        container.drawPath(path, paint);
        
        paint.setShadowLayer(0, 0, 0, 0);
    }
    
    /**
     * The rect is widened by the margins on each side and the tests are strict. With left 10 and
     * xMargin 5, x must be greater than 5, so x = 5 counts as outside.
     */
    public static boolean isPointInRect(Point p, Rect r, int xMargin, int yMargin) {
        if ((p.x > r.left - xMargin && p.y > r.top - yMargin) && (p.x < r.right + xMargin && p.y < r.bottom + yMargin)) {
            return true;
        }
        else {
            return false;
        }
    }
    
}
