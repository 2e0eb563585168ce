package com.elrevex.security.statistics.ga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Analytics side of the install referrer broadcast: keeps the campaign referrer (and when it came)
 * for the analytics install report.
 */
public class GaTrackerReceiver extends BroadcastReceiver {

    public static final String PREFS_NAME = "ga_campaign";
    public static final String KEY_REFERRER = "referrer";
    public static final String KEY_REFERRER_TIME = "referrer_time";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null
                || !"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_REFERRER, referrer)
                .putLong(KEY_REFERRER_TIME, System.currentTimeMillis()).apply();
    }
}
