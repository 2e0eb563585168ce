/*
 * Shows a guide screen for notification access. Each time the screen returns to the foreground it
 * checks whether access is now granted. If so, it reports that, opens NotificationManagerActivity
 * and closes itself.
 */
package com.elrevex.security.notification;

import android.content.Intent;
import android.os.Bundle;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.service.GuardService;

import unnamed.NotificationGuideHelper;
import unnamed.StatisticsReporter;
import unnamed.SystemUtils;

public class NotificationGuideActivity extends BaseActivity {
    private NotificationGuideHelper tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_guide);
        tracker = new NotificationGuideHelper(this);
        StatisticsReporter.reportOperation("notice_guide_show");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check sits in onResume rather than onCreate so that it reruns every time the user
        // comes back to this screen.
        if (SystemUtils.isNotificationAccessEnabled(this)) {
            StatisticsReporter.reportOperation("notice_aut_click");
            startActivity(new Intent(this, NotificationManagerActivity.class));
            this.finish();
        }
        // Runs on every resume, including the one that just called finish(), because finish() does
        // not stop this method. Command code 9 is passed with no extra data.
        SecurityApplication.getAppContext().startService(GuardService.newCommandIntent(SecurityApplication.getAppContext(), 9, null));
    }
}
