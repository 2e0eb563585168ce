package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Value animation with ListenableItem listeners: onStarted when it starts, onCompleted when it
 * runs to its end, and onStopped whenever it stops (end or cancel).
 */
public class ValueAnimator2 extends ListenableItem {

    public interface UpdateListener {
        void onAnimationUpdate(ValueAnimator2 animation);
    }

    private final ValueAnimator animator;
    private final List<UpdateListener> updateListeners = new ArrayList<UpdateListener>();
    private boolean cancelled;

    private ValueAnimator2(ValueAnimator animator) {
        this.animator = animator;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (UpdateListener listener : new ArrayList<UpdateListener>(updateListeners)) {
                    listener.onAnimationUpdate(ValueAnimator2.this);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
                for (Object listener : listenersCopy()) {
                    ((Listener) listener).onStarted(ValueAnimator2.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (Object listener : listenersCopy()) {
                    if (!cancelled) {
                        ((Listener) listener).onCompleted(ValueAnimator2.this);
                    }
                    ((Listener) listener).onStopped(ValueAnimator2.this);
                }
            }
        });
    }

    private List listenersCopy() {
        List listeners = getListeners();
        return listeners == null ? new ArrayList() : new ArrayList(listeners);
    }

    public static ValueAnimator2 ofInt(int... values) {
        return new ValueAnimator2(ValueAnimator.ofInt(values));
    }

    public void addUpdateListener(UpdateListener listener) {
        updateListeners.add(listener);
    }

    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    public ValueAnimator2 setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void start() {
        animator.start();
    }
}
