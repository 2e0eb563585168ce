package unnamed;

import android.content.Context;
import android.os.Handler;

import com.sytadex.go.feedback.fdbk.FeedbackActivity;

import java.util.List;

/**
 * Uploads the form through ReportSender and posts MsgHandler.SEND_SUCCESS or SEND_FAILED to the
 * screen's handler. Called on the send thread.
 */
public class ControllerImpl implements Controller {
    private final Context context;
    private final FeedbackActivity activity;
    private final Handler handler;

    public ControllerImpl(Context context, FeedbackActivity activity, Handler handler) {
        this.context = context.getApplicationContext();
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void submit(String module, String title, String message, List imagePaths) {
        boolean sent = ReportSender.sendFeedback(context, module, title, message, imagePaths);
        handler.sendEmptyMessage(sent ? MsgHandler.SEND_SUCCESS : MsgHandler.SEND_FAILED);
    }
}
