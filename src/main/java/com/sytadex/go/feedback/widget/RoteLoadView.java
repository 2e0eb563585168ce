/*
 * A progress image that spins about its centre while visible. The animation turns a full circle
 * every 2000 ms at constant speed and repeats. The setVisibility override starts the animation on
 * VISIBLE and clears it for any other value.
 */
package com.sytadex.go.feedback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import unnamed.FeedbackResources;

/**
 * 自定义旋转控件，用来实现旋转动画
 * 
 */
public class RoteLoadView extends ImageView {

	// 旋转动画
	private RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
			RotateAnimation.RELATIVE_TO_SELF, 0.5F,
			RotateAnimation.RELATIVE_TO_SELF, 0.5F);
	
	public RoteLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	{
		rotateAnimation.setDuration(2000L);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatMode(RotateAnimation.INFINITE);
		rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
		setImageDrawable(FeedbackResources.getDrawable("go_progressbar_green1.png"));
		// Instance initialisers run after the ImageView constructor returns, so this check sees
		// the visibility the constructor applied.
		if (getVisibility() == View.VISIBLE) {
			startAnimation(rotateAnimation);
		}
	}


	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			this.startAnimation(rotateAnimation);
		} else {
			this.clearAnimation();
		}
	}

}
