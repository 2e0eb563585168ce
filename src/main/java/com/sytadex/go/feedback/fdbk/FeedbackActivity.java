/*
 * Runs the feedback form. The user picks a module from a spinner, enters a title and message, can
 * attach gallery images, and sends. After feedback_activity_layout.xml is set, views are found by
 * tag. onCreate then builds a Submitter for validation and a Controller, and both share the
 * MsgHandler. A valid send click locks the inputs, sets the button to SENDING and starts a
 * SendThread. While that state holds, Back shows ExitGuard instead of leaving. The static getters
 * hand private fields to other code that holds the activity, such as the SendThread and MsgHandler
 * it is given to.
 */
package com.sytadex.go.feedback.fdbk;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytadex.go.feedback.common.BaseActivity;
import com.sytadex.go.feedback.fdbk.web.FeedbackCommonProblemActivity;
import com.sytadex.go.feedback.widget.FeedbackChooceLayout;
import com.sytadex.go.feedback.widget.FeedbackSendButton;
import com.sytadex.go.feedback.widget.FeedbackSpinner;
import com.sytadex.go.feedback.widget.HeaderView;

import unnamed.Controller;
import unnamed.ControllerImpl;
import unnamed.SendThread;
import unnamed.Submitter;
import unnamed.ExitGuard;
import unnamed.LogFileHelper;
import unnamed.MsgHandler;
import unnamed.SendState;
import unnamed.ConfigHolder;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private HeaderView headerView;
	private TextView commonProblemView; // 常见问题
	private FeedbackSpinner moduleSpinner = null;
	private TextView descriptionView;
	private EditText titleEdit = null;
	private TextView promptView;
	private TextView msgDescriptionView;
	private EditText msgEdit = null;

	private FeedbackSendButton sendButton = null;

	private FeedbackChooceLayout imageLayout; // 选择图片界面

	public ImageView chooseImageView; // 选择图片开关

	/**
	 * Created at field initialisation, so it exists before onCreate hands it to the Submitter and
	 * the ControllerImpl.
	 */
	private Handler handler = new MsgHandler(this);

	private Submitter submitter;

	private Controller controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout("feedback_activity_layout.xml");

		initViews();

		// These are created after initViews, so every tagged view is already assigned by the time
		// they exist.
		submitter = new Submitter(this, handler);
		controller = new ControllerImpl(this, this, handler);
	}

	private void initViews() {

		headerView = (HeaderView) findTaggedView("feedback_title");
		headerView.setTitle(getStringByName("menuitem_feedback"));
		headerView.setContext(this);

		TextView problemView = (TextView) findTaggedView("feedback_problem_classification");
		problemView.setText(getStringByName("feedback_problem_classification"));

		ImageView item = (ImageView) findTaggedView("feedback_contact");
		item.setBackgroundDrawable(getDrawableByName("feedback_contact.9.png"));

		ImageView halficonView = (ImageView) findTaggedView("feedback_module_item_img");
		halficonView.setBackgroundDrawable(getDrawableByName("feedback_spinner_bg.9.png"));

		TextView commonProblemTextView = (TextView) findTaggedView("feedback_problem_module");
		commonProblemTextView.setText(getStringByName("feedback_problem_module"));

		Drawable dotDot = getDrawableByName("feedback_dot_green.9.png");
		commonProblemTextView.setCompoundDrawablesWithIntrinsicBounds(dotDot, null, null, null);

		// The common-problems link is wired only when the config flag is off. When it is on,
		// commonProblemView stays null and its onClick branch never matches a clicked view.
		if (!ConfigHolder.getInstance().enabled) {
			commonProblemView = (TextView) findTaggedView("feedback_common_problem");
			String str = getStringByName("feedback_prompt_txt1");
			// The blue span covers only the second string. For example, if the first part is 10
			// characters and the whole text is 16, characters 10 to 15 are coloured.
			String str1 = str + getStringByName("feedback_prompt_txt2");
			SpannableStringBuilder style = new SpannableStringBuilder(str1);
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#2171cd")), str.length(), str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置颜色
			commonProblemView.setText(style);
			commonProblemView.setOnClickListener(this);
		}

		descriptionView = (TextView) findTaggedView("feedback_title_description");
		descriptionView.setText(getStringByName("feedback_title_description"));
		descriptionView.setCompoundDrawablesWithIntrinsicBounds(getDrawableByName("feedback_dot_green.9.png"), null, null, null);

		promptView = (TextView) findTaggedView("feedback_prompt");

		moduleSpinner = (FeedbackSpinner) findTaggedView("feedback_module_item");
		moduleSpinner.setContext(this);
		// Each config array replaces the built-in one only when it is non-null and non-empty.
		// Labels and values are chosen separately, so one can come from config and the other from
		// the assets. Their lengths are not compared here.
		String[] blockedKeywords = ConfigHolder.getInstance().blockedKeywords;
		String[] keywords = null;
		if (blockedKeywords == null || blockedKeywords.length == 0) {
			keywords = getStringArrayByName("feedback_module");
		} else {
			keywords = blockedKeywords;
		}
		String[] allowedKeywords = ConfigHolder.getInstance().allowedKeywords;
		String[] values = null;
		if (allowedKeywords == null || allowedKeywords.length == 0) {
			values = getStringArrayByName("feedback_module_values");
		} else {
			values = allowedKeywords;
		}
		moduleSpinner.setOptions(keywords, values);

		msgDescriptionView = (TextView) findTaggedView("feedback_msg_description");
		msgDescriptionView.setText(getStringByName("feedback_msg_description"));
		msgDescriptionView.setCompoundDrawablesWithIntrinsicBounds(getDrawableByName("feedback_dot_green.9.png"), null, null, null);

		titleEdit = (EditText) findTaggedView("feedback_edit_title");

		// Same pre-fill rule as the crash dialog: a saved title is shown if present, otherwise
		// only a hint.
		String title = LogFileHelper.readLastTitle(this);
		if (!TextUtils.isEmpty(title)) {
			titleEdit.setText(title);
		} else {
			titleEdit.setHint(getStringByName("feedback_edit_title_tip_default"));
		}

		msgEdit = (EditText) findTaggedView("feedback_edit_msg");
		msgEdit.setHint(getStringByName("feedback_edit_msg_tip_default"));
		msgEdit.setBackgroundDrawable(getDrawableByName("feed_back_msg.9.png"));

		sendButton = (FeedbackSendButton) findTaggedView("feedback_send_btn");
		sendButton.setOnClickListener(this);

		chooseImageView = (ImageView) findTaggedView("feedback_chooce_image");
		chooseImageView.setBackgroundDrawable(getDrawableByName("feedback_chooce_image.png"));
		chooseImageView.setOnClickListener(this);

		imageLayout = (FeedbackChooceLayout) findTaggedView("feedback_chooce_show_image_layout");
		imageLayout.setActivity(this);
	}

	/**
	 * After this runs, the static getters return null for the spinner, both edits and the send
	 * button.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (moduleSpinner != null) {
			moduleSpinner = null;
		}
		if (titleEdit != null) {
			titleEdit = null;
		}
		if (msgEdit != null) {
			msgEdit = null;
		}
		if (sendButton != null) {
			sendButton.setOnClickListener(null);
			sendButton = null;
		}
	}

	private void sendInBackground() {
		new SendThread(this).start();
	}

	public void onBackPressed() {
		if (sendButton.getState() == SendState.SENDING) {
			ExitGuard.show(this);
		} else {
			super.onBackPressed();
		}
	}

	public void onClick(View v) {
		// validate receives the description and prompt views along with the edits. If it returns
		// false, nothing is locked and the form stays editable.
		if (v == sendButton.getSendButton()) {
			if (submitter.validate(msgDescriptionView, msgEdit, descriptionView,
					titleEdit, promptView)) {
				sendButton.setState(SendState.SENDING);
				// Inputs stay disabled for the whole background send and are not re-enabled in
				// this class.
				msgEdit.setEnabled(false);
				titleEdit.setEnabled(false);
				moduleSpinner.setEnabled(false);
				chooseImageView.setEnabled(false);
				imageLayout.setItemsEnabled(false);
				sendInBackground();
			}
		} 
		else if (v == commonProblemView) {
			startActivity(new Intent(this, FeedbackCommonProblemActivity.class));
		} 
		else if (chooseImageView == v) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 1 is the only case handled in onActivityResult.
			startActivityForResult(intent, 1);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// A cancelled pick or a null intent is ignored.
			if (resultCode == RESULT_OK && null != data) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// Maps the picked URI to a file path through the DATA column. A null cursor, an
				// empty result or a missing column leaves picturePath null, so no image is added.
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				String picturePath = null;
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							if (columnIndex >= 0) {
								picturePath = cursor.getString(columnIndex);
							}
						}
					} finally {
						// Closing happens in finally, so the cursor is released even if reading
						// the row throws.
						cursor.close();
					}
				}

				if (!TextUtils.isEmpty(picturePath)) {
					imageLayout.addImage(picturePath);
				}
			}
			break;
		}
	}

	/**
	 * These accessors expose private fields to code that holds only the activity reference. They
	 * return whatever the field holds, including null after onDestroy.
	 */
	public static EditText getTitleEdit(FeedbackActivity activity) {
		return activity.titleEdit;
	}

	public static EditText getMsgEdit(FeedbackActivity activity) {
		return activity.msgEdit;
	}

	public static FeedbackSpinner getModuleSpinner(FeedbackActivity activity) {
		return activity.moduleSpinner;
	}

	public static FeedbackChooceLayout getImageLayout(FeedbackActivity activity) {
		return activity.imageLayout;
	}

	public static FeedbackSendButton getSendButton(FeedbackActivity activity) {
		return activity.sendButton;
	}

	public static TextView getPromptView(FeedbackActivity activity) {
		return activity.promptView;
	}

	public static Submitter getSubmitter(FeedbackActivity activity) {
		return activity.submitter;
	}

	public static Controller getController(FeedbackActivity activity) {
		return activity.controller;
	}
}
