/*
 * Keeps the time each key was last recorded as shown and reports whether that key was shown within
 * an interval read from AppLockConfig. One shared instance is built on first use and registers
 * itself on the application event bus, so a SettingChangedEvent re-reads the interval. An interval
 * of zero or less turns off both recording and the recent-show check.
 */
package unnamed;

import com.elrevex.security.application.SecurityApplication;

import java.util.HashMap;
import java.util.Map;

public class AdShowRecorder {

    private static AdShowRecorder instance = null;
    private AppLockConfig settings = null;
    /**
     * Interval in milliseconds; at zero or below, recordShow stores nothing and isRecentlyShown
     * always returns false.
     */
    private long durationMillis = 0;
    private boolean enabled = false;
    private boolean flag = false;

    /**
     * Raw map from key to the Long millisecond timestamp of its last recorded show; entries are
     * never removed.
     */
    private Map showTimes = new HashMap();

    public static AdShowRecorder getInstance() {
        if (null == instance) {
            instance = new AdShowRecorder();
        }
        return instance;
    }

    private AdShowRecorder() {
        settings = AppLockConfig.getInstance();
        durationMillis = settings.getShowInterval();
        SecurityApplication.getEventBus().register(this);
    }

    public void setFlag(boolean bl) {
        this.flag = bl;
    }

    public boolean isFlagSet() {
        return this.flag;
    }

    /**
     * Example: with an interval of 60000 and a show recorded at time 1000, a check at 30000 gives
     * 29000 < 60000, so true; at 61000 the gap equals the interval, so false.
     */
    public boolean isRecentlyShown(String key) {
        if (durationMillis > 0 && showTimes.containsKey(key)) {
            long last = (long) showTimes.get(key);
            if (System.currentTimeMillis() - last < durationMillis) {
                return true;
            }
        }
        return false;
    }

    public void recordShow(String key) {
        if (durationMillis > 0) {
            Logger.debug("recordShow : " + key + ", " + System.currentTimeMillis());
            showTimes.put(key, System.currentTimeMillis());
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Stored timestamps are kept, so a new interval applies at once to shows recorded earlier.
     */
    public void refreshDuration() {
        durationMillis = settings.getShowInterval();
    }

    public void unregister() {
        SecurityApplication.getEventBus().unregister(this);
    }

    /**
     * Bus handler for SettingChangedEvent; it only re-reads the interval.
     */
    public void onEventMainThread(SettingChangedEvent event) {
        refreshDuration();
    }
}
