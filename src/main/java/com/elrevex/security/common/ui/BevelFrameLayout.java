/*
 * A FrameLayout whose drawing, touch dispatch and opacity are handed to a RotationClipHelper built
 * around this view. The Delegate methods draw2, handleTouch and canScroll expose the FrameLayout's
 * own draw, dispatchTouchEvent and isOpaque, which this class's overrides would otherwise route
 * back into the helper. setDegree and setMode forward settings to the helper.
 */
package com.elrevex.security.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import unnamed.RotationClipHelper;

public class BevelFrameLayout extends FrameLayout implements RotationClipHelper.Delegate {
    private final RotationClipHelper helper = new RotationClipHelper(this);

    public BevelFrameLayout(Context context) {
        super(context);
        init();
    }

    public BevelFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BevelFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public void setDegree(double degree) {
        helper.setAngle(degree);
    }

    public void setMode(int mode) {
        helper.setMode(mode);
    }

    @Override
    public void draw2(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public boolean canScroll() {
        return super.isOpaque();
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        return helper.handleTouch(ev);
    }

    @Override public void draw(Canvas canvas) {
        helper.draw(canvas);
    }

    @Override public boolean isOpaque() {
        // isOpaque can run from the superclass constructor before the helper field is initialized,
        // so a null helper falls back to the superclass answer.
        return helper == null ? super.isOpaque() : helper.canScroll();
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The helper receives the new and previous size after the superclass has recorded it.
        helper.updateGeometry(w, h, oldw, oldh);
    }
}
