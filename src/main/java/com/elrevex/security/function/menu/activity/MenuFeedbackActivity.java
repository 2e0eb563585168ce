/*
 * Lets the user type feedback, pick a category from a dropdown popup, and hand the result to an
 * email app. onCreate sets the layout and calls initViews, which wires the back, dropdown and send
 * controls and raises the keyboard. The popup writes the chosen category into menuSelectText. The
 * send button then reads that text back, and sendFeedback maps it to an English tag. The message
 * joins the input, a heading from resources and device details, and goes out as a mailto intent.
 */
package com.elrevex.security.function.menu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.ReportDeviceInfo;
import unnamed.NetworkUtil;

public class MenuFeedbackActivity extends BaseActivity {

	private EditText feedbackInput;
	private TextView menuSelectText, noticeText, suggestionText, problemText;
	private ImageView menuImage;
	private LinearLayout menuLayout;
	private ImageButton backButton, extraButton;

	/**
	 * Holds the device details from the most recent send. Only sendFeedback writes and reads it.
	 */
	private String deviceInfo;

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.common_title_back_btn);
		extraButton = (ImageButton) findViewById(R.id.common_title_main_extra_btn);
		feedbackInput = (EditText) findViewById(R.id.container_setting_feedback);
		menuSelectText = (TextView) findViewById(R.id.setting_feedback_menu_select);
		noticeText = (TextView) findViewById(R.id.notice_setting_feedback);
		menuImage = (ImageView) findViewById(R.id.menu_imageview);
		menuLayout = (LinearLayout) findViewById(R.id.setting_feedback_menu);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		menuLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the dropdown first resets the label to the common category, so closing
				// the popup without a choice leaves that category selected.
				menuSelectText.setText(getResources().getString(
						R.string.activity_setting_feedback_common));
				// The arrow is flipped by rotating a bitmap of the view's drawing cache 180
				// degrees. The cache has to be enabled before getDrawingCache is called, and it is
				// disabled again once the rotated bitmap is set.
				menuImage.setDrawingCacheEnabled(true);
				Bitmap oriBitmap = Bitmap.createBitmap(menuImage
						.getDrawingCache());
				
				Matrix matrix = new Matrix();
				matrix.postRotate(180);
				Bitmap rotateBitmap=Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(), oriBitmap.getHeight(), matrix,true);
				menuImage.setImageBitmap(rotateBitmap);
				menuImage.setDrawingCacheEnabled(false);
				
				showMenu(v);
			}
		});
		extraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String feedback = feedbackInput.getText().toString().trim();
				String selectMenu = menuSelectText.getText().toString();
				// The text is trimmed first, so input made only of spaces counts as empty: a toast
				// is shown and the activity stays open.
				if (feedback.equals("")) {
					Toast.makeText(MenuFeedbackActivity.this,
							getString(R.string.no_contain_setting_feedback),
							Toast.LENGTH_SHORT).show();
				} else {
					sendFeedback(feedback, selectMenu);
					// The activity finishes after sendFeedback returns, including when the network
					// check failed and only a toast was shown.
					MenuFeedbackActivity.this.finish();
				}

			}
		});
		feedbackInput.setHint(R.string.container_hint_setting_feedback);

		// Focus is requested right away, but the soft keyboard is requested from a Timer task that
		// runs once, 100 ms later.
		final Timer timer = new Timer();

		feedbackInput.setFocusable(true);

		feedbackInput.setFocusableInTouchMode(true);

		feedbackInput.requestFocus();

		TimerTask task = new TimerTask() {

			public void run() {

				InputMethodManager m = (InputMethodManager) feedbackInput
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				m.showSoftInput(feedbackInput, 0);

			}

		};
		timer.schedule(task, 100);

		noticeText.setText(R.string.notice_setting_feedback);
	}

	private void showToast(int id) {
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}

	private void showMenu(View view) {
		View menuView = getLayoutInflater().inflate(
				R.layout.activity_setting_feedback_menu, null);
		suggestionText = (TextView) menuView
				.findViewById(R.id.setting_feedback_suggestion);
		problemText = (TextView) menuView
				.findViewById(R.id.setting_feedback_problem);

		// The popup is two pixels narrower than the dropdown row and is focusable (last argument).
		// It is placed 1 px to the right and 5 px up from the row's bottom edge.
		final PopupWindow popupWindow = new PopupWindow(menuView,
				menuLayout.getWidth() - 2, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		// Any touch that reaches the popup resets the arrow to arrow_07. Returning false lets the
		// touch go on to the popup's normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				menuImage.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_07));
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.white));
		popupWindow.showAsDropDown(view, 1, -5);
		// Each choice copies its own text into menuSelectText. sendFeedback later compares that
		// text against string resources.
		suggestionText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuSelectText.setText(suggestionText.getText().toString());
				menuImage.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_07));
				popupWindow.dismiss();
			}
		});
		problemText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuSelectText.setText(problemText.getText().toString());
				menuImage.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_07));
				popupWindow.dismiss();
			}
		});

	}

	private void sendFeedback(String content, String tag) {
		// With no network, only a toast is shown and nothing is sent.
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			showToast(R.string.checknet_setting_feedback);
		} else {
			// Matching uses the exact label text. If the label equals none of the three category
			// strings, typeTag stays empty and the subject becomes "Feedback, ".
			String typeTag = "";
			if (getResources().getString(R.string.activity_setting_feedback_common).equals(tag)) {
				typeTag = "Common";
			} else if (getResources().getString(R.string.activity_setting_feedback_suggestion).equals(tag)) {
				typeTag = "Suggestion";
			} else if (getResources().getString(R.string.activity_setting_feedback_problem).equals(tag)) {
				typeTag = "Problem";
			}
			 deviceInfo = ReportDeviceInfo.getDeviceInfo(this, typeTag);
			 
			String feedbackContent = content+"\n\n"+getString(R.string.feedback_content)+"\n"+deviceInfo;
			String feedbackTag = "Feedback, " + typeTag;
			
			
			// The intent starts as ACTION_SEND with an email MIME type and is then switched to
			// ACTION_SENDTO with a mailto Uri. setData clears the type set earlier, so only apps
			// that handle mailto receive it.
			Intent data = new Intent(android.content.Intent.ACTION_SEND);
			data.setType("message/rfc822");
			data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			data.putExtra(android.content.Intent.EXTRA_TEXT, feedbackContent);
			data.putExtra(android.content.Intent.EXTRA_SUBJECT, feedbackTag);
			
			
			Uri u = Uri.parse("mailto:" + "support@mailbox.example");
			data.setAction(Intent.ACTION_SENDTO);
			data.setData(u);
			try {
			    // If no app can handle the intent, startActivity throws, and a toast reports that
			    // no email app was found.
			    startActivity(data);
			} catch (Exception e) {
				Toast.makeText(this,getResources().getString(R.string.activity_setting_feedback_no_email),
						Toast.LENGTH_SHORT).show();
			}
			// The input is cleared after the send attempt, whether or not an email app opened.
			feedbackInput.setText(null);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_feedback);
		// initViews must run after setContentView, because it looks up every view by id in that
		// layout.
		initViews();
	}
}
