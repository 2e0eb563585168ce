/*
 * Title-bar piece with two image buttons whose child views come from the inflated layout.
 * onFinishInflate looks up the children and registers this object as click listener on the two
 * wrapping layouts. onClick then routes each tap by view id to whichever of the two separate
 * callback interfaces has been set. The remaining setters change the button images, alpha and
 * visibility directly.
 */
package com.elrevex.security.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrevex.security.R;

/**
 * 包含两个按钮<br/>
 */
public class RightTileWithTwoBtn extends LinearLayout implements View.OnClickListener {

  private View leftLayout, rightLayout;
  private ImageView leftButton, rightButton;
  private LeftClickListener leftClickListener;
  private RightClickListener rightClickListener;

  public RightTileWithTwoBtn(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ImageView getLeftButton() {
    return leftButton;
  }

  public ImageView getRightButton() {
    return rightButton;
  }

  @Override
  public void onClick(View v) {
    // Clicks are registered on the surrounding layouts, not on the ImageViews, so a tap anywhere
    // in either layout area lands here. A listener that is not set makes the tap a no-op.
    switch (v.getId()) {
      case R.id.common_right_title_two_btn_layout_left:
        if (leftClickListener != null) {
          leftClickListener.onLeftClick();
        }
        break;
      case R.id.common_right_title_two_btn_layout_right:
        if (rightClickListener != null) {
          rightClickListener.onRightClick();
        }
        break;
    }
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();

    // These lookups need the child ids to exist in the inflated content. Until this has run, the
    // getters return null and the button setters below have no view to act on.
    leftLayout = findViewById(R.id.common_right_title_two_btn_layout_left);
    rightLayout = findViewById(R.id.common_right_title_two_btn_layout_right);

    leftButton = ((ImageView) findViewById(R.id.common_right_title_two_btn_left_btn));
    rightButton = ((ImageView) findViewById(R.id.common_right_title_two_btn_right_btn));

    leftLayout.setOnClickListener(this);
    rightLayout.setOnClickListener(this);
  }

  public void setLeftBtnAlpha(int paramInt) {
    // ImageView.setAlpha(int) takes values from 0, fully transparent, to 255, fully opaque.
    leftButton.setAlpha(paramInt);
  }

  public void setLeftBtnVisible(int visible) {
    leftButton.setVisibility(visible);
  }

  public void setLeftImgRes(int ress) {
    leftButton.setImageResource(ress);
  }

  public void setOnLeftClickListener(LeftClickListener listener) {
    leftClickListener = listener;
  }

  public void setOnRightClickListener(RightClickListener listener) {
    rightClickListener = listener;
  }

  public void setRightBtnAlpha(int paramInt) {
    rightButton.setAlpha(paramInt);
  }

  public void setRightBtnVisible(int visible) {
    rightButton.setVisibility(visible);
  }

  public void setRightImgRes(int res) {
    rightButton.setImageResource(res);
  }

  /**
   * Takes View.VISIBLE, INVISIBLE or GONE and applies it to both buttons, leaving the visibility
   * of the wrapping layouts unchanged.
   */
  public void setTwoBtnVisible(int visible) {
    leftButton.setVisibility(visible);
    rightButton.setVisibility(visible);
  }

  public static interface LeftClickListener {
    public void onLeftClick();
  }

  public static interface RightClickListener {
    public void onRightClick();
  }
}
