package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sytadex.go.feedback.fdbk.FeedbackActivity;

/**
 * Asks before leaving the feedback screen while a report is still being sent.
 */
public final class ExitGuard {
    public static void show(final FeedbackActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getStringByName("feedback_exit_title"))
                .setMessage(activity.getStringByName("feedback_exit_message"))
                .setPositiveButton(activity.getStringByName("ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(activity.getStringByName("cancel"), null)
                .show();
    }
}
