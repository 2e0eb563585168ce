/*
 * Draws one filled circle in a fixed color, sized from the view's measured width.
 */
package com.elrevex.security.scan.result.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SpotView extends View {
    private Paint paint;

    public SpotView(Context context) {
        super(context);
    }

    public SpotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SpotView(Context context, AttributeSet attrs, int defStyleAttr,
                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override protected void onDraw(Canvas canvas) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            // The paint is created lazily on the first draw and reused afterwards.
            paint.setColor(Color.parseColor("#4cffffff"));
        }
        // The radius is half the width and the center is (r, r), and height is ignored. A width of
        // 40 gives a circle centered at (20, 20) with radius 20, which is clipped if the view is
        // shorter than it is wide.
        int r = getMeasuredWidth() / 2;
        canvas.drawCircle(r, r, r, paint);
    }
}
