/*
 * Clips its children to a rounded rectangle. Content is drawn normally into an offscreen layer,
 * then an opaque rounded-rect mask is blended over it with DST_IN, which keeps content only where
 * the mask is opaque. The mask bitmap is rebuilt on each size change. If it cannot be created,
 * draw falls back to unclipped drawing.
 */
package com.elrevex.security.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elrevex.security.R;


/**
 * FrameLayout that clips its content to a rounded rectangle, with all corners, only the left
 * ones or only the right ones rounded.
 */

public class RoundFrameLayout extends FrameLayout {

    private Xfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Bitmap maskBitmap;
    private Paint maskPaint;
    private final Paint layerPaint = new Paint();
    private int cornerRadius = 5;
    private int direction = 0;// 1 rounds only the left corners, 2 only the right ones, others all

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray args = context.obtainStyledAttributes(attrs,
                R.styleable.RoundFrameLayout);
        // Attribute index 0 is the radius in pixels, default 5; index 1 selects which side is
        // rounded.
        cornerRadius = args.getDimensionPixelSize(0, 5);
        direction = args.getInteger(1, 0);
        args.recycle();
        initPaint();
    }

    private void initPaint() {
        // ViewGroups skip draw() by default and call dispatchDraw directly, so without this the
        // masking override would never run.
        setWillNotDraw(false);
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setColor(Color.WHITE);
    }

    private void createMask() {
        if (null != maskBitmap && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        try {
            // A zero width or height makes createBitmap throw IllegalArgumentException. Because
            // the old mask was already recycled, maskBitmap then stays null and drawing is
            // unmasked.
            maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException ex) {

        } catch (OutOfMemoryError ex) {

        }

        if (null != maskBitmap) {
            final float radius = cornerRadius;
            final Canvas c = new Canvas(maskBitmap);

            int left = 0, right = maskBitmap.getWidth();

            // To round one side only, the rect is pushed past the bitmap edge on the other side so
            // those corners fall outside it. Example: width 300, radius 10, direction 1 gives a
            // rect from 0 to 310, which leaves the right corners square.
            if (direction == 1) {
                right += radius;
            } else if (direction == 2) {
                left -= radius;
            }

            c.drawRoundRect(
                    new RectF(
                            left,
                            0,
                            right,
                            maskBitmap.getHeight()),
                    radius, radius,
                    maskPaint);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (null != maskBitmap) {
            int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint,
                    Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            // The mode is set only for this draw and then reset, because createMask paints the
            // mask with the same paint and needs plain drawing.
            maskPaint.setXfermode(dstInMode);
            canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
            maskPaint.setXfermode(null);
            canvas.restoreToCount(count);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        createMask();
    }

}
