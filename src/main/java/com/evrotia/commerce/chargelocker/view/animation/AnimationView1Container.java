package com.evrotia.commerce.chargelocker.view.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.AppResources;

/**
 * Header of the charge-locker panel (holds the speed tab); a thin bar along its bottom edge shows
 * the battery level.
 */
public class AnimationView1Container extends RelativeLayout {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level;

    public AnimationView1Container(Context context) {
        this(context, null);
    }

    public AnimationView1Container(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        barPaint.setColor(context.getResources().getColor(AppResources.Color2.cl_progressbar_color));
    }

    public void setLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barHeight = getResources().getDisplayMetrics().density * 2;
        canvas.drawRect(0, getHeight() - barHeight, getWidth() * level / 100f, getHeight(), barPaint);
    }
}
