/*
 * Gives a LinearLayout the same treatment: a RotationClipHelper created with this view as its
 * delegate takes over draw, dispatchTouchEvent and isOpaque, while draw2, handleTouch and
 * canScroll call the LinearLayout superclass directly, giving the helper the default behaviour
 * without recursion. setDegree and setMode forward settings to the helper, and onSizeChanged
 * passes it the new dimensions.
 */
package com.elrevex.security.common.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import unnamed.RotationClipHelper;

public class BevelLinearLayout extends LinearLayout implements RotationClipHelper.Delegate {
    private final RotationClipHelper helper = new RotationClipHelper(this);

    public BevelLinearLayout(Context context) {
        super(context);
        init();
    }

    public BevelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The three-argument superclass constructor exists from API level 11, which the annotation
     * records for lint.
     */
    @TargetApi(11)
    public BevelLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Field initializers run only after the superclass constructor, so isOpaque may see a null
        // helper during construction.
        return helper == null ? super.isOpaque() : helper.canScroll();
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        helper.updateGeometry(w, h, oldw, oldh);
    }
}
