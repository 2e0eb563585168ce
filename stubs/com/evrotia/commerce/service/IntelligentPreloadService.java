// Stand-in for the commerce ad SDK's preload service, which runs in its own process
// (":com.evrotia.commerce.service.IntelligentPreloadService", where SecurityApplication starts the
// ad request dispatcher). No ad server can be had here, so it preloads nothing and stops.
package com.evrotia.commerce.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class IntelligentPreloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
