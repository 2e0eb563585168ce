/*
 * A ZoomFrameLayout that drops repeated clicks: performClick keeps the time of the last accepted
 * click in a view tag and refuses any click arriving less than 500 ms later.
 */
package com.elrevex.security.common.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.elrevex.security.R;

public class CommonZoomButton extends ZoomFrameLayout {

    public CommonZoomButton(Context context) {
        super(context);
    }

    public CommonZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonZoomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CommonZoomButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean performClick() {
        // elapsedRealtime is monotonic, so changes to the wall clock cannot open or close the
        // window.
        long curTime = SystemClock.elapsedRealtime();
        Long lastTime = (Long) getTag(R.id.component_click_time);
        // Ignore clicks within 500 ms of the last accepted one.
        if (lastTime != null && curTime - lastTime < 500) {
            // Rejected clicks leave the stored time unchanged: after one accepted at 1000 ms, a
            // click at 1300 is dropped and one at 1600 is accepted.
            return false;
        } else {
            setTag(R.id.component_click_time, curTime);
        }

        return super.performClick();
    }
}
