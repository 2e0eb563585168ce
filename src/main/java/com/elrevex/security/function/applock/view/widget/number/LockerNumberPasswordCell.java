package com.elrevex.security.function.applock.view.widget.number;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * One key of the number keypad: a digit (0..9) or, with value -1, the back key. A tap reports
 * the value to the OnCellSelectListener.
 */
public class LockerNumberPasswordCell extends TextView implements View.OnClickListener {

    public interface OnCellSelectListener {
        void onCellSelected(int value);
    }

    private OnCellSelectListener listener;
    private int value = -1;

    public LockerNumberPasswordCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setRes(OnCellSelectListener listener, Drawable normal, Drawable pressed,
                       Drawable focused, int value, int textColor) {
        this.listener = listener;
        this.value = value;
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        background.addState(new int[]{android.R.attr.state_focused}, focused);
        background.addState(new int[]{}, normal);
        setBackgroundDrawable(background);
        setTextColor(textColor);
        if (value >= 0) {
            setText(String.valueOf(value));
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onCellSelected(value);
        }
    }
}
