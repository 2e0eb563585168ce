package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elrevex.security.application.SecurityApplication;

/**
 * Remembers a recent boost for 90 seconds, so reported free memory includes 60% of the memory just
 * freed.
 */
public class BoostProtector
{
	private static BoostProtector instance = null;
	private AppCacheManager memoryInfo = null;
	private long cachedAvailMemory = 0l;
	private long cachedBoostMemory = 0l;
	private long lastBoostTime = 0l;
	private long lastCheckTime = 0l;
	private AppSwitchWatcher watcher = null;
	private ConfigManager prefs = null;
	/**
	 * Stops the app switch watcher once the 90 second window after a boost ends.
	 */
	private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			watcher.stop();
		}
	};

    private AppSwitchWatcher.Listener appSwitchListener = new AppSwitchWatcher.Listener() {
		@Override
		public void onAppSwitched(boolean topRunning, String packageName) {
			// Leaving for any app other than this one or the system UI ends the boost window at
			// once.
			if (!topRunning) {
				if ((!packageName.equals("com.elrevex.security")) && (!packageName.equals("com.android.systemui"))) {
					lastBoostTime = 0l;
					saveBoostTime(0l, 0l, 0l);
					watcher.stop();
				}
			}
		}

	};
                                                          
	private BoostProtector()
	{
		memoryInfo = AppComponents.getInstance().getAppCacheManager();
		prefs = AppComponents.getInstance().getConfigManager();
		// The watcher stays null when the app watcher is disabled, so recordBoost must check it.
		if(PlatformConfig.appWatcherDisabled)
		{
			return ;
		}
		watcher = new AppSwitchWatcher(SecurityApplication.getAppContext()
				.getApplicationContext(), appSwitchListener);


	}

	public static BoostProtector getInstance()
	{
		if (instance == null)
		{
			instance = new BoostProtector();
		}
		return instance;
	}

	/**
	 * Only the boost time is stored; the memory arguments are ignored.
	 */
	private void saveBoostTime(long availMem, long boostMem, long boostTime) {
        prefs.putLong("key_boost_protect_last_boost_time",
                boostTime);
	}

	private long loadAvailMemory() {
		if (0 == cachedAvailMemory) {
            cachedAvailMemory = prefs.
                    getLong("key_boost_protect_last_aval_memory", 0l);
		}
		return cachedAvailMemory;
	}

	private long loadBoostMemory() {
		if (0 == cachedBoostMemory) {
            cachedBoostMemory = prefs.
                    getLong("key_boost_protect_last_boost_memory", 0l);
		}
		return cachedBoostMemory;
	}

	private long loadBoostTime() {
		if (0 == lastBoostTime){
            lastBoostTime = prefs.
                    getLong("key_boost_protect_last_boost_time", 0l);
		}
		return lastBoostTime;
	}

	public void setAvailMemory(long availMemory) {
		if (!isRecentBoost()) {
			cachedAvailMemory = availMemory;
		} else {
			// Stored without the boost; getAvailMemory adds it, e.g. 500 plus 0.6 times a boost of 200 gives 620.
			cachedAvailMemory = availMemory;
		}
	}


	public long getAvailMemory() {
		long value = 0l;
		if (!isRecentBoost()) {
			value = memoryInfo.getAvailMemory(false);
		} else {
			cachedAvailMemory = loadAvailMemory();
			cachedBoostMemory = loadBoostMemory();
			value = (long) (cachedAvailMemory + cachedBoostMemory * 0.6f);
		}
		return value;
	}

	public void recordBoost(long boostMem) {
		cachedBoostMemory = boostMem;
		lastBoostTime = System.currentTimeMillis();
		saveBoostTime(cachedAvailMemory, cachedBoostMemory, lastBoostTime);
		if (watcher != null) {
			watcher.start();
			// Restarts the 90 second timeout, so repeated boosts extend it rather than stacking.
			timeoutHandler.removeMessages(1);
			timeoutHandler.sendEmptyMessageDelayed(1, 1000 * 90);
		}
	}

	public boolean isRecentBoost() {
		long now = System.currentTimeMillis();
		long lastTime = loadBoostTime();
		lastBoostTime = lastTime;
		boolean isRecentBoost = false;
		// A zero time means no boost has been recorded, and such a time is never recent.
		if ((0 != lastTime) && ((now - lastTime) <= 1000 * 90)) {
			isRecentBoost = true;
		}
		return isRecentBoost;
	}

	public void markCheckTime() {
        lastCheckTime = System.currentTimeMillis();
    }
}
