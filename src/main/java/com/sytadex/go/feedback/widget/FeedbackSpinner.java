/*
 * A text view that works as a drop-down: setOptions fills the labels and their parallel values and
 * preselects the first pair. Each tap opens a new SpinnerDialog, titled and filled from those
 * labels. The static accessors take the spinner as a parameter and read or write its dialog,
 * values, display text and selected value. The dialog and its cancel and dismiss listeners are
 * each given this spinner.
 */
package com.sytadex.go.feedback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.FeedbackResources;
import unnamed.SpinnerCancelListener;
import unnamed.SpinnerDialog;
import unnamed.SpinnerDismissListener;
import unnamed.SpinnerPopup;

public class FeedbackSpinner extends TextView implements View.OnClickListener {
	private SpinnerPopup dialog;
	private List items = new ArrayList();
	private String displayText;
	private String selectedValue;
	/**
	 * This field is separate from the view's own context; it stays null until setContext is
	 * called, and it is what the dialog receives.
	 */
	private Context context;
	private String[] values;

	public FeedbackSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	/**
	 * 设置显示的文字
	 */
	public static String setDisplayText(FeedbackSpinner spinner, String displayText) {
		spinner.displayText = displayText;
		return displayText;
	}

	/**
	 * 获取选项值数组
	 */
	public static String[] getValues(FeedbackSpinner spinner) {
		return spinner.values;
	}

	/**
	 * 获取选项对话框
	 */
	public static SpinnerPopup getDialog(FeedbackSpinner spinner) {
		return spinner.dialog;
	}

	/**
	 * 设置选中项的值
	 */
	public static String setSelectedValue(FeedbackSpinner spinner, String selectedValue) {
		spinner.selectedValue = selectedValue;
		return selectedValue;
	}

	/**
	 * 获取选中项的值
	 * 
	 * @return
	 */
	public final String getSelectedValue() {
		return selectedValue;
	}

	/**
	 * 设置上下文
	 * 
	 * @param context
	 */
	public final void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 设置选项列表
	 * 
	 * @param options
	 *            选项数组
	 * @param values
	 *            选项值数组
	 */
	public final void setOptions(String[] options, String[] values) {
		// Null or empty options leave the previous list in place; values needs at least one entry
		// because values[0] is read, and the array is kept by reference.
		if (options != null && options.length > 0) {
			items.clear();
			for (String option : options) {
				items.add(option);
			}
			this.values = values;
			displayText = options[0];
			selectedValue = values[0];
			setText(displayText);
		}
	}

	@Override
	public void onClick(View view) {
		// A new dialog is built on every tap, with the current display text marked as selected.
		dialog = new SpinnerDialog(this, context);
		dialog.show();
		dialog.setSelected(displayText);
		dialog.setTitle(FeedbackResources.getString("feedback_problem_module"));
		dialog.setItems(items);
		dialog.build();
		dialog.setNegativeButton(FeedbackResources.getString("cancel"),
				new SpinnerCancelListener(this));
		dialog.setOnDismissListener(new SpinnerDismissListener(this));
	}

}
