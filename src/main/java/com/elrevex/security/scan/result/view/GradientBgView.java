/*
 * Draws a drawable, given through setDrawable, inside a shape with rounded top corners and shows
 * only a horizontal slice of it. On first draw, the drawable is rendered once into a cached bitmap
 * 11/5 of the view's width. Every draw then paints a rounded rect into an offscreen layer and
 * composites the shifted bitmap over it with SRC_ATOP, so only pixels inside the shape remain.
 * setDrawable must be called before the first draw, because onDraw uses backgroundDrawable
 * directly.
 */
package com.elrevex.security.scan.result.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.elrevex.security.R;

public class GradientBgView extends View {
    private Drawable backgroundDrawable;
    private Paint paint;
    private Bitmap cacheBitmap;
    private RectF bounds;
    private int radius;
    /**
     * SRC_ATOP keeps the destination's alpha, so bitmap pixels appear only where the rounded rect
     * was painted.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    public GradientBgView(Context context) {
        super(context);
    }

    public GradientBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public GradientBgView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The cache is built once; later size changes or setDrawable calls do not rebuild it.
        if (cacheBitmap == null) {
            radius = getResources().getDimensionPixelSize(R.dimen.scan_result_dialog_radius);
            // The rect extends radius pixels below the view, so its bottom corners fall outside
            // the layer and only the top corners look rounded. For example, height 300 and radius
            // 20 give a rect to 320, clipped at 300.
            bounds = new RectF(0, 0, getWidth(), getHeight() + radius);
            // For a 500 px wide view, the bitmap is 1100 px wide.
            cacheBitmap = Bitmap.createBitmap(getMeasuredWidth() * 11 / 5, getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(cacheBitmap);
            backgroundDrawable.setBounds(0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight());
            backgroundDrawable.draw(c);
        }
        // The offscreen layer makes SRC_ATOP composite against the rounded rect alone, not against
        // whatever lies behind the view.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        if (cacheBitmap != null) {
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                // The color only defines the mask shape; where the bitmap is opaque, SRC_ATOP
                // replaces it.
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.FILL);
            }
            canvas.drawRoundRect(bounds, radius, radius, paint);
            paint.setXfermode(xfermode);
            // Shifting left by 6/5 of the width shows the rightmost part of the bitmap. With a 500
            // px width, the bitmap starts at x = -600, so columns 600 to 1100 fill the view.
            canvas.drawBitmap(cacheBitmap, -getMeasuredWidth() * 6 / 5, 0, paint);
            // Clearing the mode lets the next frame's rounded rect draw normally instead of being
            // composited.
            paint.setXfermode(null);
        }
        canvas.restoreToCount(count);
    }

    public void setDrawable(int resid) {
        // Above API 23 the drawable comes from Context.getDrawable; otherwise it comes from
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT > 23) {
            backgroundDrawable = getContext().getDrawable(resid);
        } else {
            backgroundDrawable = getContext().getResources().getDrawable(resid);
        }
    }
}
