/*
 * Wraps one pattern cell with a skin background, keeps its grid column and row worked out from its
 * label, and reports its hit rectangle in the coordinates of the whole pattern view.
 */
package com.elrevex.security.function.applock.view.widget.graphic;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrevex.security.R;

import unnamed.SkinManager;

public class LockerGraphicPasswordCellEX extends RelativeLayout {
    public int column;
    public int row;
    private ImageView bgImage;
    private LockerGraphicPasswordCell cell;
    private View parentView;
    public Rect hitRectCache;

    public LockerGraphicPasswordCellEX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bgImage = (ImageView) findViewById(R.id.locker_pwd_graphic_cell_bg);
        cell = (LockerGraphicPasswordCell) findViewById(R.id.locker_pwd_graphic_cell);
    }

    public void setup(Drawable cellNormal, Drawable cellChecked, Drawable cellError, String label, View parent) {
        parentView = parent;
        bgImage.setImageDrawable(SkinManager.getInstance().getSkin().getCellBg());
        cell.setup(cellNormal, cellChecked, cellError, label);
        // The label must be a number: label "8" gives index 7, so column 1 and row 2.
        int index = Integer.parseInt(label) - 1;
        column  = index % 3;
        row  = index / 3;
    }

    public boolean isChecked() {
        return cell.isChecked();
    }

    public boolean matchesPosition(int col, int r) {
        return column == col && row == r;
    }

    public String getLabel() {
        return cell.getLabel();
    }

    /**
     * Adds the wrapper's offset inside its row layout and the row's offset inside the grid to the
     * inner cell's rectangle. The first result is cached and reused, so later layout changes are
     * not reflected.
     */
    @Override
    public void getHitRect(Rect outRect) {
        if (hitRectCache == null) {
            cell.getHitRect(outRect);
            Rect rect = new Rect();
            super.getHitRect(rect);
            outRect.offset(rect.left, rect.top);
            parentView.getHitRect(rect);
            outRect.offset(rect.left, rect.top);
            //缓存一下
            hitRectCache = new Rect(outRect);
        } else {
            outRect.set(hitRectCache);
        }
    }

    public void setViewStatus(LockerGraphicPasswordCell.ViewStatus viewStatus) {
        cell.setViewStatus(viewStatus);
    }
}
