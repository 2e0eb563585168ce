package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.sytadex.go.feedback.common.BaseActivity;

/**
 * Highlights the frame of the title field while it has focus.
 */
public class TitleFocusListener implements View.OnFocusChangeListener {
    private final BaseActivity activity;
    private final ImageView contactView;

    public TitleFocusListener(BaseActivity activity, ImageView contactView) {
        this.activity = activity;
        this.contactView = contactView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        contactView.setBackgroundDrawable(activity.getDrawableByName(hasFocus ? "feedback_contact.9.png" : "input.9.png"));
    }
}
