package com.evrotia.commerce.chargelocker.view.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import unnamed.AppResources;

/**
 * The lower part of the charge-locker screen: the header with the speed tab, and below it the ad
 * panel (a background view under a vertical scroll view with the ad). Dragging the panel up opens
 * the ad (OnDragOpenListener). In the half state the background shows at its half height until
 * the ad is opened.
 */
public class AnimationViewTopContainer extends LinearLayout {

    public interface OnDragOpenListener {
        void onDragOpen();
    }

    private final int touchSlop;
    private OnDragOpenListener dragOpenListener;
    private boolean canScrollVertical;
    private boolean removeAvailable;
    private boolean halfState;
    private int fullHeight;
    private int halfHeight;
    private float downY;
    private boolean dragHandled;

    public AnimationViewTopContainer(Context context) {
        this(context, null);
    }

    public AnimationViewTopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View backgroundView() {
        return findViewById(AppResources.Id.ad_backgroud_open_delete_relative);
    }

    public void setVscrollViewCanScrollVertical(boolean canScroll) {
        canScrollVertical = canScroll;
        VScrollView scrollView = (VScrollView) findViewById(AppResources.Id.vertical_srollview);
        if (scrollView != null) {
            scrollView.setCanScroll(canScroll);
        }
    }

    public void setBackgroudViewVisible(boolean visible) {
        View background = backgroundView();
        if (background != null) {
            background.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * half: start at halfHeight (else fullHeight); the two heights of the background.
     */
    public void setIsHalfState(boolean half, int fullHeight, int halfHeight) {
        this.halfState = half;
        this.fullHeight = fullHeight;
        this.halfHeight = halfHeight;
        setBackgroudViewHeight(half ? halfHeight : fullHeight);
    }

    public void setIsRemoveAvailable(boolean available) {
        removeAvailable = available;
    }

    public void setBackgroudViewHeight(int height) {
        View background = backgroundView();
        if (background != null) {
            ViewGroup.LayoutParams lp = background.getLayoutParams();
            lp.height = height;
            background.setLayoutParams(lp);
        }
    }

    public void onBatteryChanged(int level) {
        AnimationView1Container header = (AnimationView1Container) findViewById(AppResources.Id.animation_view1_container);
        if (header != null) {
            header.setLevel(level);
        }
    }

    public void setOnDragOpenListener(OnDragOpenListener listener) {
        dragOpenListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragHandled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragHandled && downY - ev.getY() > touchSlop * 3) {
                    dragHandled = true;
                    onDraggedUp();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void onDraggedUp() {
        View background = backgroundView();
        if (background == null || background.getVisibility() != VISIBLE) {
            return;
        }
        if (halfState && fullHeight > 0) {
            halfState = false;
            setBackgroudViewHeight(fullHeight);
        }
        if (dragOpenListener != null) {
            dragOpenListener.onDragOpen();
        }
    }
}
