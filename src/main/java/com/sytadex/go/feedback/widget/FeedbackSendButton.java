/*
 * A send button that swaps between a normal clickable button and a sending panel with a spinning
 * progress view. onFinishInflate finds the tagged children and sets their text and backgrounds.
 * setState then toggles visibility, and showing or hiding the progress view also starts or stops
 * its rotation. Click listeners go to the inner button, so they can only be set after inflation.
 */
package com.sytadex.go.feedback.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.FeedbackResources;
import unnamed.SendState;

/**
 * 发送反馈按钮，该按钮初始化时为Normal状态，发送时切换为发送中状态
 * 
 */
public class FeedbackSendButton extends FrameLayout {

	/**
	 * The button starts as NORMAL, which matches the progress view being hidden in
	 * onFinishInflate.
	 */
	private SendState state = SendState.NORMAL;
	// 发送按钮
	private Button sendBtn;
	// 显示发送中字样的布局
	private LinearLayout sendLayout;
	// 显示进度的视图
	private RoteLoadView sendView;

	public FeedbackSendButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 获取发送状态
	 * 
	 * @return
	 */
	public final SendState getState() {
		return state;
	}

	/**
	 * 设置发送状态，改变界面视图
	 * 
	 * @param state
	 */
	public final void setState(SendState state) {
		// A call with the current state returns without touching any view.
		if (state != this.state) {
			this.state = state;

			if (this.state == SendState.NORMAL) {
				sendBtn.setVisibility(View.VISIBLE);
				sendLayout.setVisibility(View.GONE);
				sendView.setVisibility(View.GONE);
			} else if (this.state == SendState.SENDING) {
				sendLayout.setVisibility(View.VISIBLE);
				sendView.setVisibility(View.VISIBLE);
				sendBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取发送button
	 * 
	 * @return
	 */
	public final Button getSendButton() {
		return sendBtn;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		sendBtn = (Button) findViewWithTag("feedback_send_btn_normal");
		sendBtn.setText(FeedbackResources.getString("feedback_send_mail"));
		Drawable nomorlDrawable = FeedbackResources.getDrawable("feedback_btn_blue_light.9.png");
		Drawable pressDrawable = FeedbackResources.getDrawable("feedback_btn_blue.9.png");
		// The normal and pressed images are combined into one state drawable, with null passed as
		// the middle argument.
		StateListDrawable drawble = FeedbackResources.createStateDrawable(
				nomorlDrawable, null, pressDrawable);
		sendBtn.setBackgroundDrawable(drawble);
		sendLayout = (LinearLayout) findViewWithTag("feedback_send_btn_send");
		sendLayout.setBackgroundDrawable(FeedbackResources
				.getDrawable("feedback_comit_send_bg.9.png"));
		sendView = (RoteLoadView) findViewWithTag("feedback_anim_send");
		// The progress view is hidden at the start, and hiding it also clears its rotation.
		sendView.setVisibility(View.GONE);
		TextView textView = (TextView) findViewWithTag("feedback_send_mail_sending");
		textView.setText(FeedbackResources.getString("feedback_send_mail_sending"));
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// The listener goes on the inner button rather than this frame, so taps reach it only
		// while the normal button is visible.
		sendBtn.setOnClickListener(l);
	}

}
