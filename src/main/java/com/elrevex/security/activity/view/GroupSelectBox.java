package com.elrevex.security.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A check box with three states (none, some, all selected), each shown with its own image.
 */
public class GroupSelectBox extends ImageView {

    public enum SelectState {
        NONE_SELECTED,
        MULT_SELECTED,
        ALL_SELECTED
    }

    private SelectState state = SelectState.NONE_SELECTED;
    private int noneRes;
    private int multRes;
    private int allRes;

    public GroupSelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSource(int noneRes, int multRes, int allRes) {
        this.noneRes = noneRes;
        this.multRes = multRes;
        this.allRes = allRes;
        refresh();
    }

    public SelectState getState() {
        return state;
    }

    public void setState(SelectState state) {
        this.state = state;
        refresh();
    }

    private void refresh() {
        int res = state == SelectState.ALL_SELECTED ? allRes
                : (state == SelectState.MULT_SELECTED ? multRes : noneRes);
        if (res != 0) {
            setImageResource(res);
        }
    }
}
