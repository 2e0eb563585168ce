package com.elrevex.security.common.ui.floatlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import unnamed.ExpandableAdapterWrapper;

/**
 * ExpandableListView whose current group header stays pinned at the top while its children scroll
 * beneath it; the next group's header pushes it out. The adapter must be an
 * ExpandableAdapterWrapper, which tells which groups are expanded.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {
    private ExpandableAdapterWrapper adapter;
    private boolean floatingGroupEnabled = true;
    private View floatingGroupView;
    private int floatingGroupPosition = -1;
    private int floatingTop;
    private boolean touchingFloatingGroup;

    public FloatingGroupExpandableListView(Context context) {
        super(context);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        if (!(adapter instanceof ExpandableAdapterWrapper)) {
            throw new IllegalArgumentException("The adapter must be an ExpandableAdapterWrapper");
        }
        this.adapter = (ExpandableAdapterWrapper) adapter;
        super.setAdapter(adapter);
    }

    public void setFloatingGroupEnabled(boolean enabled) {
        floatingGroupEnabled = enabled;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!updateFloatingGroup()) {
            floatingGroupView = null;
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), floatingTop);
        floatingGroupView.draw(canvas);
        canvas.restore();
    }

    /** Binds and lays out the header of the group at the top; false when none should float. */
    private boolean updateFloatingGroup() {
        if (!floatingGroupEnabled || adapter == null || getChildCount() == 0) {
            return false;
        }
        int firstFlat = getFirstVisiblePosition();
        long packed = getExpandableListPosition(firstFlat);
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
            return false;
        }
        int group = getPackedPositionGroup(packed);
        if (!adapter.isGroupExpanded(group)) {
            return false;
        }
        View convertView = group == floatingGroupPosition ? floatingGroupView : null;
        floatingGroupView = adapter.getGroupView(group, true, convertView, this);
        floatingGroupPosition = group;

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        floatingGroupView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = floatingGroupView.getMeasuredHeight();
        floatingGroupView.layout(0, 0, width, height);

        floatingTop = 0;
        if (group + 1 < adapter.getGroupCount()) {
            int nextFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
            View next = getChildAt(nextFlat - firstFlat);
            if (next != null && next.getTop() < height) {
                floatingTop = next.getTop() - height;
            }
        }
        return true;
    }

    /** Touches on the pinned header stop there instead of reaching the rows beneath it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchingFloatingGroup = floatingGroupView != null
                    && ev.getY() < floatingTop + floatingGroupView.getHeight();
        }
        if (touchingFloatingGroup) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchingFloatingGroup = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
