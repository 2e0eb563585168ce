/*
 * Shows a crash report as a dialog-styled activity in two steps. The first screen asks whether to
 * report. The second shows a text field and then sends the saved crash log. The report file name,
 * channel, tag and app name come from the launching intent's extras. Views inside contentLayout
 * are swapped when the step changes. The step field drives onClick: OK moves step 0 to 1, OK at
 * step 1 sends and closes, and Cancel closes at either step.
 */
package com.sytadex.go.feedback.crash;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytadex.go.feedback.common.BaseActivity;

import java.io.File;

import unnamed.CrashHandler;
import unnamed.LogFileHelper;
import unnamed.LogTag;
import unnamed.ReportSender;
import unnamed.FileUtils;
import unnamed.TitleFocusListener;

/**
 * 奔溃日志弹出的对话框
 */
public class CrashReportDialog extends BaseActivity implements View.OnClickListener {

	/**
	 * 0 while the first prompt is shown and 1 once the input screen is shown. No other value is
	 * ever reached.
	 */
	private int step = 0;
	protected TextView titleView;
	protected Button okButton;
	protected Button cancelButton;
	protected LinearLayout contentLayout;

	private EditText titleEdit;
	private String reportFileName;
	private String reportChannel;
	private String reportTag;
	private View lineView;
	private String appName;

	public void onClick(View v) {
		if (v == okButton) {
			if (step == 0) {
				// The step is raised before the new screen is built, so the next OK press goes to
				// the send branch.
				step++;

				// The title and divider are hidden and the old content is removed, so only the
				// edit layout stays between the buttons.
				titleView.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);
				contentLayout.removeAllViews();

				View view = findViewByName("desk_setting_normal_edit_dialog.xml");
				TextView msgView = (TextView) view.findViewWithTag("dialog_msg");
				msgView.setText(getStringByName("crash_dialog_text1"));

				okButton.setText(getStringByName("crash_yes1"));
				cancelButton.setText(getStringByName("crash_no1"));

				ImageView contactView = (ImageView) view.findViewWithTag("feedback_contact");
				contactView.setBackgroundDrawable(getDrawableByName("input.9.png"));

				titleEdit = (EditText) view.findViewWithTag("edit_title");
				titleEdit.setOnFocusChangeListener(new TitleFocusListener(this, contactView));

				// A previously saved title pre-fills the field. Without one, only a hint is shown.
				String title = LogFileHelper.readLastTitle(this);
				if (!TextUtils.isEmpty(title)) {
					titleEdit.setText(title);
				} else {
					titleEdit.setHint(getStringByName("feedback_edit_title_tip1"));
				}

				contentLayout.addView(view);
			} else if (step == 1) {
				// Any exception here is printed and swallowed, and finish() still runs, so the
				// dialog closes even when sending fails. For example, if the file-name extra was
				// missing, new File(null) throws NullPointerException, which this block catches.
				try {
					String category = titleEdit.getText().toString();
					String logInfo = FileUtils.readFileToString(new File(reportFileName));
					String log = "logInfo : " + logInfo;
					LogTag.touchTagOne();
					// The text typed in the field is sent as the category, together with the raw
					// contents of the log file.
					ReportSender.sendReport(this, reportChannel, reportTag, category, logInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}
		} else if (v == cancelButton) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setLayout, because Android rejects requestWindowFeature once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window lets only the dialog_layout background image show as the dialog's
		// frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		setLayout("base_dialog_layout.xml");

		Intent intent = getIntent();
		reportFileName = intent.getStringExtra("extra_report_file_name");
		reportChannel = intent.getStringExtra("extra_report_channel");
		reportTag = intent.getStringExtra("extra_report_tag");
		appName = intent.getStringExtra("extra_report_app_name");

		lineView = findTaggedView("line");

		titleView = (TextView) findTaggedView("dialog_title");
		// The app-name extra is inserted with String.format. If the extra is absent and the string
		// holds %s, the title shows "null".
		titleView.setText(String.format(getStringByName("crash_dialog_title"), appName));

		StateListDrawable okBtnBg = getSelectorDrawable("go_recommend_ok_btn_select.9.png", "go_recommend_ok_btn.9.png", "go_recommend_ok_btn.9.png");
		okButton = (Button) findTaggedView("dialog_ok");
		okButton.setBackgroundDrawable(okBtnBg);
		okButton.setText(getStringByName("crash_yes"));
		okButton.setOnClickListener(this);

		StateListDrawable cancelBtnBg = getSelectorDrawable("go_recommend_cancle_btn_select.9.png", "go_recommend_cancle_btn.9.png", "go_recommend_cancle_btn.9.png");
		cancelButton = (Button) findTaggedView("btn_cancle");
		cancelButton.setBackgroundDrawable(cancelBtnBg);
		cancelButton.setText(getStringByName("crash_no"));
		cancelButton.setOnClickListener(this);

		LinearLayout dialogLayout = (LinearLayout) findTaggedView("dialog_layout");
		dialogLayout.setBackgroundDrawable(getDrawableByName("folder_edit_bg.9.png"));

		contentLayout = (LinearLayout) findTaggedView("base_dialog_content_layout");

		// This is the step-0 content, which is replaced when OK is first pressed.
		View view = findViewByName("desk_setting_normal_dialog.xml");
		TextView msgView = (TextView) view.findViewWithTag("dialog_msg");
		msgView.setText(getStringByName("crash_dialog_text"));

		contentLayout.addView(view);

		// 弹窗时取消通知栏中的崩溃通知
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same ID as CrashHandler, so the notification it posted is the one removed.
		manager.cancel(CrashHandler.CRASH_NOTIFICATION_ID);
	}
}
