/*
 * Singleton that, once app components are ready, schedules a step to run 30 seconds later on the
 * main thread. On request it instead clears the stored tracked flag and runs that same step. init
 * builds the instance and must come before trackInstalled, which otherwise dereferences a null
 * instance. Both paths act at once when AppComponents reports ready; otherwise they register a
 * ComponentsReadyEvent subscriber that unregisters itself before acting. The flag is kept in the
 * config manager under key_ga_had_track_installed.
 */
package unnamed;

import android.content.Context;

import com.elrevex.security.application.SecurityApplication;

/**
 * track app install
 */

public class GaTrackInstaller {
    private static GaTrackInstaller instance;

    private static final String TAG = GaTrackInstaller.class.getSimpleName();

    private Context appContext;

    private GaTrackInstaller(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold an Activity.
        appContext = context.getApplicationContext();
        if (AppComponents.getInstance().isReady()) {
            scheduleTrack();
        } else {
            SecurityApplication.getEventBus().register(new EventSubscriber<ComponentsReadyEvent>() {
                @Override
                public void onEventMainThread(ComponentsReadyEvent event) {
                    // Unregistering before acting makes this subscriber fire only once.
                    SecurityApplication.getEventBus().unregister(this);
                    scheduleTrack();
                }
            });
        }
    }

    public static void trackInstalled() {
        instance.trackWhenReady();
    }

    public static void init(Context context) {
        // Each call replaces the instance and, through the constructor, schedules another delayed
        // run.
        instance  = new GaTrackInstaller(context);
    }

    private void saveTracked(boolean ok) {
        AppComponents.getInstance().getConfigManager().putBoolean("key_ga_had_track_installed", ok);
    }

    private void scheduleTrack() {
        // 30 * 1000 milliseconds, that is 30 seconds.
        long delay = 30 * 1000;
        SecurityApplication.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "delayTrackInstalled -> run");
                afterDelayedTrack();
            }
        }, delay);
    }
    private void afterDelayedTrack() {
    }

    private boolean hasTracked() {
        return AppComponents.getInstance().getConfigManager().getBoolean("key_ga_had_track_installed",false);
    }

    private void trackWhenReady() {
        if (AppComponents.getInstance().isReady()) {
            reTrackInstalled();
        } else {
            SecurityApplication.getEventBus().register(new EventSubscriber<ComponentsReadyEvent>() {
                @Override
                public void onEventMainThread(ComponentsReadyEvent event) {
                    SecurityApplication.getEventBus().unregister(this);
                    reTrackInstalled();
                }
            });
        }
    }

    private void reTrackInstalled() {

        Logger.debug(TAG, "doReReTrackInstalled");
        saveTracked(false);
        afterDelayedTrack();
    }
}
