/*
 * A zoom button with an icon child: after inflation it finds the icon and passes a maximum depth
 * of 60 to the zoom layout, keeps the zoom center at the horizontal middle and a third of the
 * height, and mirrors its enabled state onto the icon.
 */
package com.elrevex.security.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elrevex.security.R;

public class CommonRoundButton extends CommonZoomButton {
    public ImageView icon;

    public CommonRoundButton(Context context) {
        super(context);
    }

    public CommonRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        icon = (ImageView) findViewById(R.id.common_round_button_icon);

        // Init zoom configuration.
        setMaxDepth(60);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For a 120x90 button the center is (60, 30); integer division drops any remainder.
        setZoomCenter(w / 2, h / 3);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The icon is looked up in onFinishInflate.
        icon.setEnabled(enabled);
    }
}
