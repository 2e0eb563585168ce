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
public class ListenableValueAnimator extends ListenableItem {

    public interface UpdateListener {
        void onAnimationUpdate(ListenableValueAnimator animation);
    }

    private final ValueAnimator animator;
    private final List<UpdateListener> updateListeners = new ArrayList<UpdateListener>();
    private boolean cancelled;

    private ListenableValueAnimator(ValueAnimator animator) {
        this.animator = animator;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (UpdateListener listener : new ArrayList<UpdateListener>(updateListeners)) {
                    listener.onAnimationUpdate(ListenableValueAnimator.this);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
                for (Object listener : listenersCopy()) {
                    ((Listener) listener).onStarted(ListenableValueAnimator.this);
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
                        ((Listener) listener).onCompleted(ListenableValueAnimator.this);
                    }
                    ((Listener) listener).onStopped(ListenableValueAnimator.this);
                }
            }
        });
    }

    private List listenersCopy() {
        List listeners = getListeners();
        return listeners == null ? new ArrayList() : new ArrayList(listeners);
    }

    public static ListenableValueAnimator ofInt(int... values) {
        return new ListenableValueAnimator(ValueAnimator.ofInt(values));
    }

    public void addUpdateListener(UpdateListener listener) {
        updateListeners.add(listener);
    }

    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    public ListenableValueAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void start() {
        animator.start();
    }
}
