/*
 * Template dialog with a title, a confirm button, a cancel button and a content area that
 * subclasses fill through inflateContent during construction. Clicking confirm or cancel sets
 * confirmed, notifies buttonListener, then dismisses. onDismiss reports confirmed to
 * resultListener and resets it, so any dismissal that does not come from confirm, such as back or
 * an outside touch, reports false.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.security.R;

public abstract class ConfirmDialog extends BaseDialog implements DialogInterface.OnDismissListener, View.OnClickListener{
	
	protected int contentHeight;
	
	protected TextView confirmView;
	protected TextView cancelView;
	protected TextView titleView;
	protected RelativeLayout contentView;
	
	protected boolean confirmed = false;
	
	protected ButtonListener buttonListener;
	protected ResultListener resultListener;

	public ConfirmDialog(Activity activity) {
		super(activity);
		initViews(activity);
	}
	
	public ConfirmDialog(Activity activity, boolean cancelable) {
		super(activity, cancelable);
		initViews(activity);
	}
	
	public void showFixedHeight() {
		setSize(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
		show();
	}
	
	protected void initViews(Activity context) {
		setContentView(R.layout.dialog_common_confirm_layout);

		// getDimension returns pixels as a float; the cast drops the fraction.
		contentHeight = (int)context.getResources().getDimension(R.dimen.dialog_common_height);
		
		titleView = (TextView) findViewById(R.id.confirm_common_dialog_title);
		confirmView = (TextView) findViewById(R.id.confirm_common_dialog_confirm);
		cancelView = (TextView) findViewById(R.id.confirm_common_dialog_cancel);
		contentView = (RelativeLayout) findViewById(R.id.confirm_common_dialog_contentview);
		
		// This runs inside the superclass constructor, before subclass field initializers, so
		// subclasses must assign the fields they set here without initializers.
		inflateContent(contentView);
		
		setOnDismissListener(this);
		confirmView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		// Gives the cancel button its default label; subclasses can change it later.
		setCancelRes(R.string.common_cancel);
	}
	
	protected abstract void inflateContent(RelativeLayout parent);

	public void setButtonListener(ButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}
	
	public void setResultListener(ResultListener resultListener) {
		this.resultListener = resultListener;
	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}
	
	public void hideCancel() {
		cancelView.setVisibility(View.GONE);
	}
	
	public void setConfirmText(String confirmText) {
		confirmView.setText(confirmText);
	}
	
	public void setCancelText(String cancelText) {
		cancelView.setText(cancelText);
	}
	
	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}
	
	public void setTitleRes(int resid) {
		titleView.setText(getStringById(resid));
	}
	
	public void setConfirmRes(int resid) {
		if (confirmView != null) {
			confirmView.setText(getStringById(resid));
		}
	}
	
	public void setConfirmColor(int color) {
		confirmView.setTextColor(color);
	}
	
	public void setCancelRes(int resid) {
		// The null check matters for subclasses whose layout has no cancel button and so never
		// look one up.
		if (cancelView != null) {
			cancelView.setText(getStringById(resid));
		}
	}

	public void setContentHeight(int contentHeight) {
		this.contentHeight = contentHeight;
	}

	@Override
	public void onBackPressed() {
		
		// The default back handling runs first; confirmed is still false, so the result listener
		// receives false when the dismissal follows.
		super.onBackPressed();
		
		if (buttonListener != null) {
			buttonListener.onBack();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(confirmView)) {
			// Set before dismiss so that onDismiss reports true.
			confirmed = true;
			if (buttonListener != null) {
				buttonListener.onConfirm();
			}
			dismiss();
		} else if (v.equals(cancelView)) {
			confirmed = false;
			if (buttonListener != null) {
				buttonListener.onCancel();
			}
			dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (resultListener != null) {
			resultListener.onResult(confirmed);
		}
		
		// Reset so that the next showing of the same dialog starts out unconfirmed.
		confirmed = false;
	}

	/**
	 * Receives true only when the confirm button caused the dismissal.
	 */
	public static interface ResultListener {
		public void onResult(boolean confirmed);
	}
	
	/**
	 * Gets one callback per button click or back press, before the dismissal result is reported.
	 */
	public static interface ButtonListener {
		public void onConfirm();
		public void onCancel();
		public void onBack();
		
	}
}
