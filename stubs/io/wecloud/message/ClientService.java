// Stand-in for the WeCloud push SDK's client service (io.wecloud.message.ClientService): the real
// SDK keeps a connection to the push server in the push process and calls the subclass hooks.
// Here a message arrives as a start intent carrying EXTRA_MESSAGE, and is handed to the
// a(Context,String) hook the way the push process would; the push id goes to a(Context,int).
package io.wecloud.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.NotificationMessage;

public abstract class ClientService extends Service {
    public static final String EXTRA_MESSAGE = "io.wecloud.message.extra.MESSAGE";

    protected abstract void a();

    protected abstract void a(NotificationMessage notification);

    protected abstract void a(Context context, int goId);

    protected abstract void a(Context context, long id, String title, String content, String extra,
                              int cmd, String cmdContent, int flags);

    protected abstract void a(Context context, String msg);

    protected abstract void b();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String msg = intent != null ? intent.getStringExtra(EXTRA_MESSAGE) : null;
        if (msg != null) {
            a(this, msg);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
