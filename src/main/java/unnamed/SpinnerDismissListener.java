package unnamed;

import android.content.DialogInterface;

import com.sytadex.go.feedback.widget.FeedbackSpinner;

/**
 * Ends the field's highlight when its list closes.
 */
public class SpinnerDismissListener implements DialogInterface.OnDismissListener {
    private final FeedbackSpinner spinner;

    public SpinnerDismissListener(FeedbackSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        spinner.setSelected(false);
    }
}
