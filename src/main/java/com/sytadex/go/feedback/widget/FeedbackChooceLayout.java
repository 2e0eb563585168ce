/*
 * Holds one row of up to four image slots, each a FeedbackChooceView that either shows a picked
 * image or acts as the trailing add slot. addImage fills the trailing add slot and appends a new
 * one while fewer than four children exist. Taps on a slot come back through onChooceAction, which
 * removes images or hands add taps to the linked activity. The activity's own chooser button is
 * hidden while the row has images and shown again once the row empties, which needs setActivity to
 * have been called.
 */
package com.sytadex.go.feedback.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sytadex.go.feedback.fdbk.FeedbackActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChooceListener;
import unnamed.ChooceState;
import unnamed.ScreenUtils;
import unnamed.FeedbackResources;

/**
 * 反馈界面图片选择控件,该控件包括显示图片的视图，以及"添加照片"视图
 * 
 * 
 */
public class FeedbackChooceLayout extends LinearLayout implements ChooceListener {

	// 每个item的间隔
	private static final int itemMargin = ScreenUtils.dpToPx(24);
	// 所有item间隔的总宽度
	private static final int totalSpacing = itemMargin * 3;

	// 每个item的大小
	private int itemSize = 0;
	// 关联的Activity
	private FeedbackActivity activity;
	// 本次所包含图片的路径列表
	private List imagePaths = new ArrayList();

	public FeedbackChooceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 添加"添加图片"对应的视图
	 */
	private void addAddView() {
		// setState(ADD) switches the slot to its add face; it is created with no right margin, and
		// addImage sets one when the slot is later filled.
		FeedbackChooceView view = (FeedbackChooceView) FeedbackResources
				.loadView("feedback_view_chooce_image.xml");
		view.setListener(this);
		view.setState(ChooceState.ADD);
		addView(view, new LinearLayout.LayoutParams(itemSize, itemSize));
	}

	/**
	 * 获取图片路径列表
	 * 
	 * @return
	 */
	public final List getImagePaths() {
		// The same list object is cleared and refilled on every call, so a list returned earlier
		// changes too; the add slot has no path and is skipped by the empty check.
		if (!imagePaths.isEmpty()) {
			imagePaths.clear();
		}
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			FeedbackChooceView view = (FeedbackChooceView) getChildAt(i);
			String path = view.getImagePath();
			if (!TextUtils.isEmpty(path)) {
				imagePaths.add(path);
			}
		}
		return imagePaths;
	}

	@Override
	public final void onChooceAction(ChooceState state, String imagePath) {
		// 如果是可选择视图
		if (state == ChooceState.ADD) {

			// 交给Activity处理添加图片的点击
			if (activity != null) {
				// An add-slot tap is forwarded as if the activity's own chooser button had been
				// clicked.
				activity.onClick(activity.chooseImageView);
			}

		} else if (state == ChooceState.SHOW) {
			// 如果是删除视图
			// 获得子视图数量
			int count = getChildCount();
			// 第四个视图时，是否同时要添加可选择视图
			boolean addAddView = false;
			// Four children with an image in the last one means the row is full and has no add
			// slot, so one is appended after the removal; for example, four images with one
			// removed become three images plus an add slot.
			if (count == 4) {
				FeedbackChooceView view = (FeedbackChooceView) getChildAt(count - 1);
				if (view.getState() == ChooceState.SHOW) {
					addAddView = true;
				}
			}
			FeedbackChooceView temp = null;
			for (int i = 0; i < count; i++) {
				FeedbackChooceView view = (FeedbackChooceView) getChildAt(i);
				if (imagePath.equals(view.getImagePath())) {
					temp = view;
					break;
				}
			}
			if (temp != null) {
				removeView(temp);
				// With one child left after a removal, that child is the add slot, so the row is
				// cleared, the bottom spacing set in addImage is dropped and the activity's button
				// comes back.
				if (getChildCount() == 1) {// 如果只剩下一个，则这个应该是"添加操作"视图
					this.removeAllViews();
					LinearLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
					lp.bottomMargin = 0;
					// 显示按钮
					if (activity != null) {
						activity.chooseImageView.setVisibility(View.VISIBLE);
					}
				}
				if (addAddView) {
					addAddView();
				}
			}
			// 如果所有图片都移除了，则显示按钮
			if (activity != null && getChildCount() == 0) {
				activity.chooseImageView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 设置关联的acticity
	 * 
	 * @param feedbackActivity
	 */
	public final void setActivity(FeedbackActivity feedbackActivity) {
		activity = feedbackActivity;
	}

	/**
	 * 添加一个图片显示按钮
	 * 
	 * @param imagePath
	 */
	public final void addImage(String imagePath) {
		// itemSize is computed once, on the first image, and needs the layout to be measured
		// already; for example, a width of 1080 px with 72 px margins gives (1080 - 216) / 4 = 216
		// px.
		if (itemSize == 0) {
			// 计算每个item的大小
			itemSize = (getMeasuredWidth() - totalSpacing) / 4;
		}
		FeedbackChooceView view;
		int count = getChildCount();
		// 如果此时没有视图，则新建一个显示图片的视图
		if (count == 0) {
			// In an empty row, spacing is added below the row, a fresh slot is created to hold the
			// image, and the activity's chooser button is hidden.
			LinearLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
			lp.bottomMargin = ScreenUtils.dpToPx(12);
			view = (FeedbackChooceView) FeedbackResources
					.loadView("feedback_view_chooce_image.xml");
			view.setListener(this);
			view.setImageSize(itemSize);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					itemSize, itemSize);
			params.rightMargin = itemMargin;
			addView(view, params);

			// 隐藏按钮
			if (activity != null) {
				activity.chooseImageView.setVisibility(View.GONE);
			}
		} else {
			// Otherwise the last child is the add slot, which is filled in place; as the fourth
			// slot it loses its right margin, so the row ends flush.
			view = (FeedbackChooceView) getChildAt(count - 1);
			view.setImageSize(itemSize);
			LinearLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
			if (count == 4) {
				lp.rightMargin = 0;
			} else {
				lp.rightMargin = itemMargin;
			}
		}
		// 设置图片路径
		view.setImagePath(imagePath);
		// 如果子视图数量小于4,加上可选择视图
		if (getChildCount() < 4) {
			// Children go from 0 to 2, 2 to 3 and 3 to 4; at four, the last slot is filled and no
			// new add slot follows, so at most four images are held.
			addAddView();
		}
	}

	/**
	 * 设置子视图是否可用
	 * 
	 * @param enabled
	 */
	public final void setItemsEnabled(boolean enabled) {
		int count = getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				FeedbackChooceView view = (FeedbackChooceView) getChildAt(i);
				view.setEnabled(enabled);
			}
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Only FeedbackChooceView children are kept and other views passed in are dropped, while
		// addViewInLayout refuses every child.
		if (child instanceof FeedbackChooceView) {
			super.addView(child, index, params);
		}
	}

	@Override
	protected boolean addViewInLayout(View child, int index,
			android.view.ViewGroup.LayoutParams params,
			boolean preventRequestLayout) {
		return false;
	}

}
