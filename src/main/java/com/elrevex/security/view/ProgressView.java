/*
 * Draws a spinning gradient ring with a fading icon at its centre and a dot that grows as it
 * fades. Three ValueAnimators only change paint and matrix state and then invalidate. onMeasure
 * fixes the centre and builds the sweep gradient, and nothing is drawn until that has happened.
 * start() runs the 2000 ms spin and the 3000 ms fade forever, and each completed turn of the spin
 * fires the 500 ms pulse.
 */
package com.elrevex.security.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.elrevex.security.R;


public class ProgressView extends View {

    /**
     * Centre of the ring. centerY is placed radiusOffset below half the width and is not taken
     * from the height.
     */
    private float centerX, centerY;

    private Paint strokePaint, glowPaint, dotPaint;
    /**
     * Read from attributes; when unset, the defaults 240, 20 and 200 are used as raw pixel values.
     */
    private float radiusOffset, strokeWidth, trackInset;
    private int measuredWidth = 0;
    private Shader gradient;
    private Matrix rotationMatrix = new Matrix();
    private ValueAnimator spinAnimator, fadeAnimator, pulseAnimator;
    private Bitmap icon;
    /**
     * Stays 0 until the first pulse frame, so no dot shows before the spin completes its first
     * turn.
     */
    private int dotRadius = 0;
    /**
     * Set by start() and never cleared in this class, so onAttachedToWindow can restart the loops
     * after a detach.
     */
    private boolean running = false;

    public ProgressView(Context context) {
        super(context);
        loadAttributes(null, 0);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs, defStyle);
    }

    /**
     * Attributes are read first because initPaints uses strokeWidth. The pulse is only prepared
     * here, not started.
     */
    private void loadAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressView, defStyle, 0);
        radiusOffset = a.getDimension(0, 240);
        strokeWidth = a.getDimension(1, 20);
        trackInset = a.getDimension(2, 200);

        a.recycle();

        initPaints();
        setBackgroundColor(0);
        loadIcon();
        initPulse();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        glowPaint = new Paint();

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.WHITE);
    }

    private void loadIcon() {
        icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_wifi);
    }

    private void startSpin() {
        if (spinAnimator == null) {
            spinAnimator = ValueAnimator.ofInt(0, 360);
            spinAnimator.setInterpolator(new LinearInterpolator());
            spinAnimator.setDuration(2000);
            spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int angle = (int) (animation.getAnimatedValue());
                    // Skipped until onMeasure has run, because before that the pivot would still
                    // be at 0, 0.
                    if (measuredWidth != 0) {
                        rotationMatrix.setRotate(angle, centerX, centerY);
                        invalidate();
                    }
                }
            });
            spinAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    // fire one pulse per full turn
                    if (pulseAnimator != null) pulseAnimator.start();
                }
            });
            spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        spinAnimator.start();
    }

    private void startFade() {
        if (fadeAnimator == null) {
            // The glow alpha goes 255 → 0 → 255 every 3000 ms, fading the centre icon out and back
            // in.
            fadeAnimator = ValueAnimator.ofInt(255, 0, 255);
            fadeAnimator.setInterpolator(new LinearInterpolator());
            fadeAnimator.setDuration(3000);
            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int angle = (int) (animation.getAnimatedValue());
                    glowPaint.setAlpha(angle);
                    invalidate();
                }
            });
            fadeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        fadeAnimator.start();
    }

    /**
     * Values run 60 → 0. The dot alpha is the value a, and the radius is (255 - 4a) × 3: a = 60
     * gives 45 px at alpha 60, and a = 0 gives 765 px at alpha 0.
     */
    private void initPulse() {
        if (pulseAnimator == null) {
            pulseAnimator = ValueAnimator.ofInt(60, 0);
            pulseAnimator.setInterpolator(new LinearInterpolator());
            pulseAnimator.setDuration(500);
            pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int a = (int) animation.getAnimatedValue();
                    dotPaint.setAlpha(a);
                    a = 255 - a * 4;
                    dotRadius = a * 3;
                    dotPaint.setStrokeWidth(dotRadius / 4);
                    invalidate();
                }
            });
        }
    }

    /**
     * Built once with the first measured centre and then reused; later measures move centerX and
     * centerY but not the gradient.
     */
    private void initGradient() {
        if (gradient == null) {
            gradient = new SweepGradient(centerX, centerY, Color.TRANSPARENT, Color.WHITE);
        }
    }

    public void start() {
        running = true;
        startSpin();
        startFade();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            startSpin();
            startFade();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the first measure has created the gradient.
        if (gradient != null) {
            canvas.save();
            strokePaint.setShader(gradient);
            // Only the ring is rotated. The canvas is restored before the icon and dot are drawn,
            // so they stay upright.
            canvas.concat(rotationMatrix);
            // Radius is centerX - strokeWidth - trackInset: with a 1080 px width and the defaults,
            // 540 - 20 - 200 = 320.
            canvas.drawCircle(centerX, centerY, centerX - strokeWidth - trackInset, strokePaint);
            canvas.restore();
            if (icon != null) {
                // Half the bitmap size, taken by a right shift, centres the icon on centerX,
                // centerY.
                int offsetX = icon.getWidth() >> 1;
                int offsetY = icon.getHeight() >> 1;
                canvas.drawBitmap(icon, centerX - offsetX, centerY - offsetY, glowPaint);
            }

            canvas.drawCircle(centerX, centerY, dotRadius, dotPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: a width of 1080 gives centerX 540 and, with the default offset of 240, centerY
        // 780.
        measuredWidth = getMeasuredWidth();
        centerX = measuredWidth >> 1;
        centerY = centerX + radiusOffset;
        initGradient();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
