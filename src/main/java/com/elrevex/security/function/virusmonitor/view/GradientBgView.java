package com.elrevex.security.function.virusmonitor.view;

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

/**
 * Draws a rounded background filled with a bitmap of bg_danger, clipped to the view's rounded
 * shape. The drawable and bitmap are built once, on the first draw, and reused after that.
 */
public class GradientBgView extends View {

    private RectF rect;

    private Drawable bgDrawable;
    private Paint paint;
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    private int radius;
    private Bitmap bgBitmap;

    public GradientBgView(Context context) {
        super(context);
    }

    public GradientBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GradientBgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bgDrawable == null) {
            radius = getResources().getDimensionPixelSize(R.dimen.scan_result_dialog_radius);
            // The rect reaches radius pixels below the bottom, so only the top corners show as
            // rounded. Its coordinates start from zero, in the view's own canvas space.
            rect = new RectF(0, 0, getWidth(), getHeight() + radius);

            if (Build.VERSION.SDK_INT > 23) {
                bgDrawable = getContext().getDrawable(R.drawable.bg_danger);
            } else {
                bgDrawable = getContext().getResources().getDrawable(R.drawable.bg_danger);
            }

            // The bitmap is 11/5 of the view's width. For example, a 500px view gives a 1100px
            // bitmap. Widening it stretches the drawable across more than the visible width.
            bgBitmap = Bitmap.createBitmap(getMeasuredWidth() * 11 / 5, getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bgBitmap);
            bgDrawable.setBounds(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
            bgDrawable.draw(bitmapCanvas);
        }

        // Saving here and restoring to this count afterwards undoes any canvas state changed while
        // drawing.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        if (bgBitmap != null) {
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.FILL);
            }

            //參數1：用于 繪制的矩形區
            // 參數2：x軸上的圓角半徑
            // 參數3：y軸上的圓角半徑
            // 參數4：用于繪制圓角矩形的畫筆
            canvas.drawRoundRect(rect, radius, radius, paint);
            // SRC_ATOP keeps the bitmap only where the round rect has already been drawn, so the
            // red fill becomes a mask. This works only because drawRoundRect runs first.
            paint.setXfermode(xfermode);

            // The bitmap is shifted left by 6/5 of the width. For example, with a 500px view it
            // starts 600px to the left of the view's left edge, so a middle slice of the wider image shows.
            canvas.drawBitmap(bgBitmap, (0 - getMeasuredWidth() * 6 / 5), 0, paint);

            // Clears the mode so the next frame's round rect draws normally.
            paint.setXfermode(null);
        }
        canvas.restoreToCount(sc);
    }
}
