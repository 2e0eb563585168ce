/*
 * A title bar that inflates its own layout in the constructor, styles the background, back area,
 * icon and divider line, and keeps the title text view for setTitle. Tapping the back area
 * finishes the activity passed to setContext; until setContext is called, the tap does nothing.
 */
package com.sytadex.go.feedback.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.FeedbackResources;

public class HeaderView extends FrameLayout implements View.OnClickListener {

	private Context context;
	private View backView;
	private TextView titleView;

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View temp = FeedbackResources.loadView("page_title_view.xml");
		temp.setBackgroundDrawable(FeedbackResources
				.getDrawable("desk_setting_title_topbar.9.png"));
		addView(temp);
		backView = temp.findViewWithTag("back_layout");
		backView.setBackgroundDrawable(FeedbackResources.createStateDrawable(FeedbackResources.getDrawable("change_icon_tab_press.9.png"), null, null));
		ImageView backIcon = (ImageView) temp.findViewWithTag("title_image");
		backIcon.setImageDrawable(FeedbackResources
				.getDrawable("theme_detail_back.png"));
		ImageView line = (ImageView) temp.findViewWithTag("line");
		line.setImageDrawable(FeedbackResources
				.getDrawable("desk_setting_gree_line.png"));
		titleView = (TextView) temp.findViewWithTag("title_name");
		backView.setOnClickListener(this);
	}

	public final void setContext(Context context) {
		this.context = context;
	}

	public final void setTitle(String title) {
		titleView.setText(title);
	}

	@Override
	public void onClick(View view) {
		// The stored context is cast to Activity, so the context given to setContext must be an
		// Activity.
		if (view == backView && context != null) {
			((Activity) context).finish();
		}
	}

}
