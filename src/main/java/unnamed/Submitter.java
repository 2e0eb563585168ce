package unnamed;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytadex.go.feedback.fdbk.FeedbackActivity;

/**
 * Checks the feedback form before it is sent: the message and the title (e-mail) must not be
 * empty. Empty fields get their label marked red and the prompt shows for a few seconds.
 */
public class Submitter {
    private static final int MARK_COLOR = Color.parseColor("#e53935");
    private static final int LABEL_COLOR = Color.parseColor("#444444");

    private final FeedbackActivity activity;
    private final Handler handler;

    public Submitter(FeedbackActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    private boolean check(TextView description, EditText edit) {
        boolean filled = !TextUtils.isEmpty(edit.getText().toString().trim());
        description.setTextColor(filled ? LABEL_COLOR : MARK_COLOR);
        return filled;
    }

    public boolean validate(TextView msgDescription, EditText msg, TextView titleDescription, EditText title,
                            TextView prompt) {
        boolean msgFilled = check(msgDescription, msg);
        boolean titleFilled = check(titleDescription, title);
        if (msgFilled && titleFilled) {
            prompt.setVisibility(View.GONE);
            return true;
        }
        prompt.setText(activity.getStringByName("feedback_prompt_empty"));
        prompt.setVisibility(View.VISIBLE);
        (msgFilled ? title : msg).requestFocus();
        handler.removeMessages(MsgHandler.HIDE_PROMPT);
        handler.sendEmptyMessageDelayed(MsgHandler.HIDE_PROMPT, 3000);
        return false;
    }
}
