package unnamed;

import com.sytadex.go.feedback.fdbk.FeedbackActivity;

import java.util.ArrayList;

/**
 * Collects the feedback form, keeps the title for the next report and sends it off the UI thread.
 */
public class SendThread extends Thread {
    private final FeedbackActivity activity;

    public SendThread(FeedbackActivity activity) {
        super("feedback-send");
        this.activity = activity;
    }

    @Override
    public void run() {
        String title = FeedbackActivity.getTitleEdit(activity).getText().toString().trim();
        String message = FeedbackActivity.getMsgEdit(activity).getText().toString().trim();
        String module = FeedbackActivity.getModuleSpinner(activity).getSelectedValue();
        ArrayList images = new ArrayList(FeedbackActivity.getImageLayout(activity).getImagePaths());
        LogFileHelper.saveLastTitle(activity, title);
        FeedbackActivity.getController(activity).submit(module, title, message, images);
    }
}
