package com.evrotia.commerce.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.DaemonManager;

/**
 * After a boot, starts the services of the daemon config (GuardService and DaemonHelperService).
 */
public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            DaemonManager.getInstance().startAll(context);
        }
    }
}
