/*
 * Schedules the in-app update prompt for an activity held through a weak reference. Construction
 * may start an update check first. If an update is then flagged as available, it posts an
 * UpdateDialogTask one second later. The task builds the dialog from ConfigManager values and
 * wires its buttons. The buttons store later/cancel choices, open the Play Store or finish the
 * activity. The updating flag is raised when a prompt is scheduled and lowered by any of the three
 * button callbacks.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.elrevex.security.R;

import java.lang.ref.WeakReference;

public class UpdateDialogPresenter {
    private final Handler handler;
    private WeakReference activityRef;
    private UpdateDialog updateDialog;
    private UpdateDialogTask updateTask;
    private boolean updating;

    public UpdateDialogPresenter(Activity activity) {
        // The no-argument Handler binds to the looper of the constructing thread, so the presenter
        // must be created on a thread with a looper; the delayed task runs there.
        handler = new Handler();
        // Every later use of the activity goes through get(), which returns null once the activity
        // has been collected.
        activityRef = new WeakReference(activity);
        checkForUpdate();
        // Runs straight after the check, reading whatever availability UpdateChecker reports at
        // that moment.
        showUpdateDialog();
    }

    private void checkForUpdate() {
        if (UpdateChecker.shouldCheck()) {
            UpdateChecker updateChecker = new UpdateChecker();
            updateChecker.check();
        }
    }

    public void showUpdateDialog() {
        if (UpdateChecker.isUpdateAvailable()) {
            updating = true;
            // A repeat call replaces the earlier prompt: a showing dialog is dismissed, while one
            // not yet shown has its pending task removed, so only the newest task fires.
            if (updateDialog != null) {
                if (updateDialog.isShowing()) {
                    updateDialog.dismiss();
                } else {
                    handler.removeCallbacks(updateTask);
                }
            }
            updateDialog = new UpdateDialog((Activity) activityRef.get(), false);
            updateTask = new UpdateDialogTask(updateDialog, (Context) activityRef.get());
            handler.postDelayed(updateTask, 1000);
        }
    }

    /**
     * True from scheduling until a button or back callback runs; it stays true if the prompt is
     * never shown.
     */
    public boolean isUpdating() {
        return updating;
    }

    /**
     * Fills in the dialog from update settings at run time and wires the buttons that record the
     * user's choice.
     */
    class UpdateDialogTask implements Runnable {
        private UpdateDialog dialog;
        private Context context;
        private ConfigManager config;


        public UpdateDialogTask(UpdateDialog dialog, Context context) {
            this.dialog = dialog;
            this.context = context;
            config = AppComponents.getInstance().getConfigManager();
        }

        @Override
        public void run() {
            dialog.setContentHeight((int) context.getResources().getDimension(R.dimen.dialog_update_height));
            dialog.setTitleRes(R.string.update_notice);
            // The first prompt offers "later"; once later has been chosen, the same button is
            // labelled cancel, and pressing it then sets update_version_cancel.
            boolean later = config.getBoolean("update_version_later", false);
            if (!later) {
                dialog.setCancelRes(R.string.update_later);
            } else {
                dialog.setCancelRes(R.string.update_cancel);
            }
            // update way 1 is a forced update: no cancel button
            int way = config.getInt("update_way", 2);
            if (way == 1) {
                dialog.hideCancel();
            }
            dialog.setConfirmRes(R.string.update_update);
            dialog.setContentText(config.getString("update_version_detail", ""));
            dialog.setButtonListener(new ConfirmDialog.ButtonListener() {
                @Override
                public void onConfirm() {
                    ConfigManager config = AppComponents.getInstance().getConfigManager();
                    // For optional updates, confirming also counts as choosing later and stamps
                    // its time; a forced update (way 1) leaves these flags untouched.
                    if (config.getInt("update_way", 2) != 1) {
                        config.putBoolean("update_version_later", true);
                        config.putLong("update_version_later_time", System.currentTimeMillis());
                    }
                    String GPUrl = config.getString("update_gp_url", "market://details?id=com.elrevex.security");
                    Uri uri = Uri.parse(GPUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Restricted to the Play Store package and started in a new task; if nothing
                    // can handle it, the activity is finished instead.
                    intent.setPackage("com.android.vending");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        if (activityRef != null && activityRef.get() != null) {
                            ((Activity) activityRef.get()).finish();
                        }
                    }
                    StatisticsReporter.reportOperation("up_box_cli");
                    updating = false;

                }

                @Override
                public void onCancel() {
                    ConfigManager config = AppComponents.getInstance().getConfigManager();
                    // A second dismissal escalates: with later already set, cancel is recorded
                    // instead of resetting the later time.
                    if (config.getBoolean("update_version_later", false)) {
                        Log.i("UP", "cancel click");
                        config.putBoolean("update_version_cancel", true);
                    } else {
                        config.putBoolean("update_version_later", true);
                        config.putLong("update_version_later_time", System.currentTimeMillis());
                    }
                    updating = false;
                }

                @Override
                public void onBack() {
                    ConfigManager config = AppComponents.getInstance().getConfigManager();
                    // Back acts like cancel for optional updates; for a forced update it finishes
                    // the activity, since the prompt cannot be skipped.
                    if (config.getInt("update_way", 2) != 1) {
                        if (config.getBoolean("update_version_later", false)) {
                            config.putBoolean("update_version_cancel", true);
                        } else {
                            config.putBoolean("update_version_later", true);
                            config.putLong("update_version_later_time", System.currentTimeMillis());
                        }
                    } else {
                        if (activityRef != null && activityRef.get() != null) {
                            ((Activity) activityRef.get()).finish();
                        }
                    }
                    updating = false;
                }
            });
            // Skipped when the activity was collected or is finishing; in that case no popup is
            // reported and updating stays true.
            if (activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
                dialog.showFixedHeight();
                StatisticsReporter.reportOperation("up_box_pop");
            }
        }
    }
}
