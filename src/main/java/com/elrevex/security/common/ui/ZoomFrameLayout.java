package com.elrevex.security.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import unnamed.CameraScrollHelper;

/**
 * Frame that sinks in while pressed: touches push it back along the camera's z axis around the
 * zoom centre (CameraScrollHelper) and release lets it spring back.
 */
public class ZoomFrameLayout extends FrameLayout implements CameraScrollHelper.Delegate {
    private CameraScrollHelper helper;
    /** True while the helper draws this view through the camera matrix. */
    private boolean drawingThroughHelper;

    public ZoomFrameLayout(Context context) {
        super(context);
        init();
    }

    public ZoomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ZoomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        helper = new CameraScrollHelper(this);
    }

    /** How far a press pushes the view back, 0 to 1000. */
    public void setMaxDepth(int depth) {
        helper.setTargetPosition(depth);
    }

    public void setZoomCenter(int x, int y) {
        helper.setPivot(x, y);
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return helper.handleTouch(event);
    }

    @Override
    public void draw(Canvas canvas) {
        // The helper applies the camera matrix and calls draw again, which then draws normally.
        if (drawingThroughHelper || helper == null) {
            super.draw(canvas);
            return;
        }
        drawingThroughHelper = true;
        try {
            helper.draw(canvas);
        } finally {
            drawingThroughHelper = false;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        helper.updateScroll();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        helper.onSizeChanged(w, h, oldw, oldh);
    }
}
