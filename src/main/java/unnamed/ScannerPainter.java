package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The radar layer of the scan dial: a scan line with a fading trail that circles the dial while
 * the panel is scanning. It owns its animator and invalidates the host on every frame.
 */
public class ScannerPainter implements ProgressPainter {

    private static final int TRAIL_STEPS = 12;

    private final View host;
    private final Paint paint;
    private final int color;
    private ValueAnimator animator;
    private boolean running;
    private float angle;
    private int alpha = 255;
    private float centerX;
    private float centerY;
    private float radius;

    public ScannerPainter(Context context, View host, int color) {
        this.host = host;
        this.color = color;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Starts the sweep; calling it again while it runs changes nothing.
     */
    public void start() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 360f);
            animator.setDuration(1500);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    angle = (Float) animation.getAnimatedValue();
                    host.invalidate();
                }
            });
            host.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (running && !animator.isStarted()) {
                        animator.start();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    animator.cancel();
                }
            });
        }
        running = true;
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    /**
     * Stops the sweep when scanning finishes.
     */
    public void stop() {
        running = false;
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void setAlpha(int value) {
        alpha = value;
    }

    @Override
    public void setSize(int width, int height) {
        radius = Math.min(width, height) / 2f * 0.9f;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        centerX = (left + right) / 2f;
        centerY = (top + bottom) / 2f;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(color);
        // The line itself at full alpha, then a trail of fainter lines behind it.
        for (int i = 0; i < TRAIL_STEPS; i++) {
            paint.setAlpha(alpha * (TRAIL_STEPS - i) / TRAIL_STEPS / (i == 0 ? 1 : 3));
            double radians = Math.toRadians(angle - i * 3);
            canvas.drawLine(centerX, centerY, centerX + (float) (radius * Math.cos(radians)),
                    centerY + (float) (radius * Math.sin(radians)), paint);
        }
    }
}
