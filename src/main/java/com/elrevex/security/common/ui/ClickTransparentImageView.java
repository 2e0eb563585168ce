/*
 * Makes an image view look faded while pressed: draw paints the view through an offscreen layer
 * with the configured alpha, and onTouchEvent invalidates on down, up and cancel so each change of
 * pressed state is redrawn.
 */
package com.elrevex.security.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ClickTransparentImageView extends ImageView {
    /**
     * Layer alpha from 0 to 255; the default 128 draws the pressed view at about half opacity.
     */
    private int alpha = 128;
    private Rect drawingRect;

    public ClickTransparentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawingRect = new Rect();
    }

    @Override
    public void draw(Canvas canvas) {
        if (isPressed()) {
            getDrawingRect(drawingRect);
            // The layer covers the view's drawing rectangle, so everything the superclass draws
            // inside it takes the alpha.
            canvas.saveLayerAlpha(0, 0, drawingRect.right, drawingRect.bottom, alpha,Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                invalidate();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setTransparentValue(int alpha) {
        // Clamps to the valid alpha range, so 300 becomes 255 and -5 becomes 0.
        this.alpha = Math.max(Math.min(255, alpha), 0);
    }
}
