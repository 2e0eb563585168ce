package unnamed;

import android.view.View;

import com.sytadex.go.feedback.widget.FeedbackSpinner;

/**
 * The list's negative button: closes it and keeps the current choice.
 */
public class SpinnerCancelListener implements View.OnClickListener {
    private final FeedbackSpinner spinner;

    public SpinnerCancelListener(FeedbackSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onClick(View v) {
        FeedbackSpinner.getDialog(spinner).dismiss();
    }
}
