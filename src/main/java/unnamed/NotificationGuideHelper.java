package unnamed;

import android.app.Activity;
import android.view.View;

import com.elrevex.security.R;
import com.elrevex.security.service.GuardService;

/**
 * Wires the notification guide screen: its button opens the system notification-access settings
 * and starts the GuardService helper (command 8) that brings the user back once access is on.
 */
public class NotificationGuideHelper implements View.OnClickListener {
    private final Activity activity;

    public NotificationGuideHelper(Activity activity) {
        this.activity = activity;
        activity.findViewById(R.id.btn_notification_guide_open).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SystemUtils.openNotificationAccessSettings(activity);
        activity.startService(GuardService.newCommandIntent(activity.getApplicationContext(), 8, null));
    }
}
