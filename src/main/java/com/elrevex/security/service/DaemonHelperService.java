package com.elrevex.security.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The helper-process partner of GuardService (process :DaemonHelperService). Sticky: when it is
 * killed the system recreates it, and the new process's start (DaemonManager.attach) starts
 * GuardService again.
 */
public class DaemonHelperService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
