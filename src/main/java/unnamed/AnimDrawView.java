package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that draws an AnimDrawHost's layers frame by frame: while attached it runs the host and
 * redraws the root group every frame, timed by an AnimationClock.
 */
public class AnimDrawView extends View {
    private final AnimationController clock = new AnimationClock();
    private AnimDrawHost host;

    public AnimDrawView(Context context) {
        super(context);
    }

    public AnimDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHost(AnimDrawHost host) {
        this.host = host;
        host.setLooper(Looper.getMainLooper());
        host.setView(this);
        if (getWidth() > 0) {
            host.getRootGroup().setSize(getWidth(), getHeight());
        }
        if (isAttachedToWindow()) {
            startHost();
        }
    }

    private void startHost() {
        clock.start();
        host.start();
        postInvalidateOnAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (host != null) {
            startHost();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (host != null) {
            host.stop();
            clock.stop();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (host != null) {
            host.getRootGroup().setSize(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (host == null) {
            return;
        }
        host.getRootGroup().draw(canvas, getWidth(), getHeight(), clock.getDuration(), clock.getElapsed());
        clock.reset();
        if (isAttachedToWindow()) {
            postInvalidateOnAnimation();
        }
    }
}
