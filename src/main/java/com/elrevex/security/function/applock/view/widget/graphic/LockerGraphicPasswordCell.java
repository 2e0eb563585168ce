/*
 * One dot of the pattern grid: an ImageView that switches among normal, checked and error
 * drawables and, when the skin allows, plays a 200 ms scale-up each time it becomes checked.
 */
package com.elrevex.security.function.applock.view.widget.graphic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import unnamed.SkinManager;

public class LockerGraphicPasswordCell extends ImageView {

    /**
     * Grows from 1x to 1.5x around the cell's centre.
     */
    private Animation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    private Drawable normalDrawable, checkedDrawable, errorDrawable;
    /**
     * Null until setup, so the first setup always applies the normal drawable.
     */
    private ViewStatus viewStatus;
    private String label;

    public enum ViewStatus {
        NOMARL,
        CHECKED,
        ERROR
    }

    public LockerGraphicPasswordCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleAnimation.setDuration(200);
    }

    public void setup(Drawable normalDrawable, Drawable checkedDrawable, Drawable errorDrawable, String label) {
        this.normalDrawable = normalDrawable;
        this.errorDrawable = errorDrawable;
        this.checkedDrawable = checkedDrawable;
        this.label = label;
        setViewStatus(ViewStatus.NOMARL);
    }

    public boolean isChecked() {
        return viewStatus == ViewStatus.CHECKED;
    }

    public String getLabel() {
        return label;
    }

    public void setViewStatus(ViewStatus viewStatus) {
        // Setting the same status again returns here, so a cell already checked does not replay
        // its animation.
        if (viewStatus == this.viewStatus) {
            return;
        }
        this.viewStatus = viewStatus;
        if (viewStatus == ViewStatus.NOMARL) {
            setImageDrawable(normalDrawable);
        } else if (viewStatus == ViewStatus.CHECKED) {
            setImageDrawable(checkedDrawable);
            if (SkinManager.getInstance().getSkin().isAnimationEnabled()) {
                startAnimation(scaleAnimation);
            }
        } else if (viewStatus == ViewStatus.ERROR) {
            setImageDrawable(errorDrawable);
        }
    }
}
