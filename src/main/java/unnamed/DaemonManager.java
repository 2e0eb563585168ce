package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Two-process keep-alive: the main process (GuardService, DaemonReceiver) and the helper process
 * (DaemonHelperService, DaemonHelperReceiver) start each other whenever either one starts. A
 * killed partner comes back through its sticky service or the receiver broadcast, and its own
 * start brings this side back in turn.
 */
public class DaemonManager {
    private static DaemonManager instance;

    private DaemonConfig config;
    private boolean attached;

    /**
     * Keeps a binding to a partner that could not be started in the background (API 26+); the
     * binding creates it instead.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public static synchronized DaemonManager getInstance() {
        if (instance == null) {
            instance = new DaemonManager();
        }
        return instance;
    }

    /**
     * Starts a new round: forgets the config and the attach of an earlier Application instance.
     */
    public void prepare() {
        config = null;
        attached = false;
    }

    public void setConfig(DaemonConfig config) {
        this.config = config;
    }

    /**
     * Starts the partner of the current process. Processes the config does not name keep no
     * partner.
     */
    public void attach(Context base) {
        if (attached || config == null) {
            return;
        }
        attached = true;
        String processName = SystemUtils.getCurrentProcessName(base);
        if (config.mainConfig.processName.equals(processName)) {
            start(base, config.helperConfig);
        } else if (config.helperConfig.processName.equals(processName)) {
            start(base, config.mainConfig);
        }
    }

    /**
     * Starts both sides, e.g. after the device booted.
     */
    public void startAll(Context context) {
        if (config != null) {
            start(context, config.mainConfig);
            start(context, config.helperConfig);
        }
    }

    private void start(Context context, DaemonConfig.ProcessConfig target) {
        Intent service = new Intent().setClassName(context, target.serviceName);
        try {
            context.startService(service);
        } catch (IllegalStateException e) {
            context.bindService(service, connection, Context.BIND_AUTO_CREATE);
        }
        context.sendBroadcast(new Intent().setClassName(context, target.receiverName));
    }
}
