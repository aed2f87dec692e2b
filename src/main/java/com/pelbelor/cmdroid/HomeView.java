/*
 * Fills the whole view with a picture chosen by the model the data pool reports, scaled to the
 * view's size on every draw. The three drawables are loaded from resources on the first draw.
 * onSizeChanged only requests a redraw, since nothing about the size is cached.
 */
package com.pelbelor.cmdroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;
import com.pelbelor.cmdroid.bluetooth.ModelType;

public class HomeView extends View {
    private static String TAG = "HomeView";

    private Drawable pic1200w = null;
    private Drawable pic1500w = null;
    private Drawable picDefault = null;

    public HomeView(Context context) {
        this(context, null);
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void loadDrawables() {
        pic1200w = getContext().getResources().getDrawable(R.drawable.home_1200w);
        pic1500w = getContext().getResources().getDrawable(R.drawable.home_1500w);
        picDefault = getContext().getResources().getDrawable(R.drawable.home);
    }

    protected void drawBackground(Canvas canvas) {
        // picDefault is loaded together with the two model pictures, so checking those two is
        // enough to load all three.
        if (pic1200w == null || pic1500w == null) {
            loadDrawables();
        }

        int w = getWidth();
        int h = getHeight();

        // Nothing is drawn until the view has a size, since the picture is scaled to the exact
        // width and height.
        if (w == 0 || h == 0) {
            return;
        }

        // Any model other than the two named ones falls back to the default picture.
        Drawable pic = picDefault;

        if (BtDataPool.getInstance().getModel() == ModelType.MODEL1200W) {
            pic = pic1200w;
        } else if (BtDataPool.getInstance().getModel() == ModelType.MODEL1500W) {
            pic = pic1500w;
        }

        // The cast requires every picture to be a BitmapDrawable. The scaled copy is made fresh on
        // each draw, at whatever size the view has then.
        Bitmap bitmap = ((BitmapDrawable)pic).getBitmap();
        Bitmap background = CanvasDrawer.scaleBitmap(bitmap, w, h);
        CanvasDrawer.drawBitmapInRect(canvas, background, false,
                new Rect(0, 0, w, h),
                false, Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A redraw is enough after a resize because drawBackground reads the size on every call.
        if (w != oldw || h != oldh) {
            invalidate();
        }
    }
}
