package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.sytadex.go.feedback.fdbk.FeedbackActivity;

/**
 * Result of a feedback send, on the UI thread: success thanks the user and closes the screen;
 * failure unlocks the form so the user can try again. Also hides the validation prompt.
 */
public class MsgHandler extends Handler {
    public static final int SEND_SUCCESS = 1;
    public static final int SEND_FAILED = 2;
    public static final int HIDE_PROMPT = 3;

    private final FeedbackActivity activity;

    public MsgHandler(FeedbackActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case SEND_SUCCESS:
                Toast.makeText(activity, activity.getStringByName("feedback_send_success"), Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            case SEND_FAILED:
                Toast.makeText(activity, activity.getStringByName("feedback_send_fail"), Toast.LENGTH_SHORT).show();
                FeedbackActivity.getSendButton(activity).setState(SendState.NORMAL);
                FeedbackActivity.getMsgEdit(activity).setEnabled(true);
                FeedbackActivity.getTitleEdit(activity).setEnabled(true);
                FeedbackActivity.getModuleSpinner(activity).setEnabled(true);
                activity.chooseImageView.setEnabled(true);
                FeedbackActivity.getImageLayout(activity).setItemsEnabled(true);
                break;
            case HIDE_PROMPT:
                FeedbackActivity.getPromptView(activity).setVisibility(View.GONE);
                break;
        }
    }
}
