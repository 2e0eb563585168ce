/*
 * Process-wide singleton that decides whether the charge lock screen and its ads may appear,
 * backed by a "charge_locker" preferences file and a parsed LockerAdConfig. getInstance binds the
 * application context, creates the prefs helper and the client config cache, then loads the last
 * saved config. setConfig replaces that config and persists it as a string. canShowLockScreen and
 * canShowAd combine user and server switches, install age, daily counters, spacing between ads, a
 * time-of-day window and screen state. recordLockShow and recordAdShowCount update the counters
 * those checks read, and most getters fall back to fixed defaults while no config is loaded.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeLockerManager {
    /**
     * The single shared instance, created under the class lock in getInstance. getPrefs and
     * several other methods read its prefs mode, so it must be set before they run.
     */
    private static ChargeLockerManager instance;
    private Context context;
    private PrefsHelper prefs;
    /**
     * Null until a saved config parses or setConfig receives one; while it is null, canShowAd and
     * canShowLockScreen return false.
     */
    private LockerAdConfig adConfig;
    private ChargeLockerClientConfig cacheHelper;
    private FbAdBean adListener;
    private ProductType2 productType;
    private OfflineAdBean lockListener;
    /**
     * Last screen broadcast seen by saveLastScreenAction. It starts as screen-on and
     * checkScreenOnPolicy reads it together with the live screen state.
     */
    private String lastScreenAction = Intent.ACTION_SCREEN_ON;
    private boolean forceEnabled = false;

    private ChargeLockerManager() {
    }

    private PrefsHelper getPrefs() {
        // Created lazily and then kept. It stays null while no context is bound, which is why
        // callers test getPrefs() before using the field directly.
        if (prefs == null) {
            if (context != null) {
                prefs = new PrefsHelper(context, "charge_locker", instance.getPrefsMode());
            }
        }
        return prefs;
    }

    /**
     * Stores the wall-clock time of this show in milliseconds. isSplitTimeOk measures the gap from
     * it, and the default 0 for "never shown" makes the first gap very large.
     */
    private void recordAdShowTime() {
        if (getPrefs() != null) {
            prefs.putLong("charge_locker_ad_last_show_time", System.currentTimeMillis());
            prefs.save();
        }
    }

    private long getLastAdShowTime() {
        long result = 0;

        if (getPrefs() != null) {
            result = prefs.getLong("charge_locker_ad_last_show_time", 0);
        }

        return result;
    }

    private int getTodayAdShowTimes() {
        int result = 0;

        if (getPrefs() != null) {
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Counts are kept per calendar day under the prefix followed by today's date in
            // yyyy-MM-dd form, so each new day starts from 0 without a reset step.
            String key = sdf.format(date);
            Logger.log("ConfigManager", "getHasShowTimes-->："
                    + "获取当天广告已经显示的次数：时间间隔条件：" + prefs.getInt("charge_locker_ad_times" + key, 0));

            result = prefs.getInt("charge_locker_ad_times" + key, 0);
        }

        return result;
    }

    private boolean isAdCountWithinLimit() {
        boolean result = false;

        if (adConfig != null) {
            int showTimes = getLockShowTimes();
            // True once the lock screen has been shown at least adFirstCount times, counting the
            // coming show. With a first count of 3, showTimes 2 gives 3 > 3, false, and showTimes
            // 3 gives 4 > 3, true.
            result = (showTimes + 1) > adConfig.getAdFirstCount();

            Logger.log("ConfigManager", "firstCountIsEnough-->无广告上限条件："
                    + result + ",已经显示：" + showTimes + ",服务器:" + adConfig.getAdFirstCount());
        }

        return result;
    }

    private boolean checkScreenOnPolicy() {
        boolean result = false;

        if (adConfig != null && context != null) {
            // Mode 0 allows ads in any screen state. Mode 1 allows them only when the screen is on
            // and the last broadcast was screen-on, and mode 2 allows them in every other screen
            // case. Any other value denies in both branches.
            int serverValue = getServerMode5();

            if (serverValue == 0) {
                result = true;
                Logger.log("ConfigManager", "checkScreenOn4AD-->亮暗屏策略结果==>策略全开：" + result + ",服务器：" + serverValue);
            } else {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                boolean isScreenOn = pm.isScreenOn();
                // Both the live PowerManager state and the last saved broadcast must say on; a
                // screen that is on after a screen-off broadcast falls into the off branch.
                if (isScreenOn && Intent.ACTION_SCREEN_ON.equals(lastScreenAction)) {
                    if (serverValue == 1) {
                        result = true;
                        Logger.log("ConfigManager", "checkScreenOn4AD-->亮暗屏策略结果==>亮屏：" + result
                                + "，上次屏幕状态：" + lastScreenAction.equals(Intent.ACTION_SCREEN_ON)
                                + ",当前屏幕状态：" + isScreenOn + ",服务器：" + serverValue);
                    } else {
                        result = false;
                        Logger.log("ConfigManager", "checkScreenOn4AD-->亮暗屏策略结果==>亮屏：" + result
                                + "，上次屏幕状态：" + lastScreenAction.equals(Intent.ACTION_SCREEN_ON)
                                + ",当前屏幕状态：" + isScreenOn + ",服务器：" + serverValue);
                    }
                } else {
                    if (serverValue == 2) {
                        result = true;
                        Logger.log("ConfigManager", "checkScreenOn4AD-->亮暗屏策略结果==>暗屏：" + result
                                + "，上次屏幕状态：" + lastScreenAction.equals(Intent.ACTION_SCREEN_ON)
                                + ",当前屏幕状态：" + isScreenOn + ",服务器：" + serverValue);
                    } else {
                        result = false;
                        Logger.log("ConfigManager", "checkScreenOn4AD-->亮暗屏策略结果==>不符合：" + result
                                + "，上次屏幕状态：" + lastScreenAction.equals(Intent.ACTION_SCREEN_ON)
                                + ",当前屏幕状态：" + isScreenOn + ",服务器：" + serverValue);
                    }

                }
            }
        }

        return result;
    }

    private int getLockShowTimes() {
        int result = 0;

        if (getPrefs() != null) {
            Logger.log("ConfigManager", "getHasShowTimes-->："
                    + "获取显示锁屏界面的次数：" + prefs.getInt("charge_locker_show_times", 0));

            result = prefs.getInt("charge_locker_show_times", 0);
        }

        return result;
    }

    private int getProductIdValue() {
        // Reads the stored product id through the client config. cacheHelper is set in
        // getInstance, so this needs an instance built with a non-null context.
        return cacheHelper.getProductTypeValue(getPrefs());
    }

    private void loadConfig() {
        if (getPrefs() != null) {
            String cfg = prefs.getString("charge_locker_cfg", "");

            // An empty or unparsable stored string leaves adConfig unset; a JSON error is only
            // printed.
            if (!TextUtils.isEmpty(cfg)) {
                try {
                    this.adConfig = new LockerAdConfig(new JSONObject(cfg));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private int getPrefsMode() {
        // On API 11 and above the file opens in multi-process mode, so values written by another
        // process of the app are re-read; older levels use private mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return Context.MODE_MULTI_PROCESS;
        } else {
            return Context.MODE_PRIVATE;
        }
    }

    public static final ChargeLockerManager getInstance(Context context) {
        synchronized (ChargeLockerManager.class) {
            // A first call with a null context creates nothing and returns null, so a later call
            // with a context can still build the instance; once built, later calls ignore their
            // argument.
            if (instance == null) {
                if (context != null) {
                    // The instance is assigned before getPrefs runs because getPrefs reads
                    // instance.getPrefsMode(). Keeping the application context instead of the
                    // caller's keeps a short-lived context from being held by the singleton.
                    instance = new ChargeLockerManager();
                    instance.context = context.getApplicationContext();
                    instance.getPrefs();

                    instance.cacheHelper = new ChargeLockerClientConfig(instance.getPrefs());
                    instance.loadConfig();
                }
            }

            return instance;
        }
    }

    private boolean isInAdTimeScope(long currentTime) {
        boolean result = false;

        if (adConfig != null) {
            // The current time uses the default time zone while the config bounds use GMT+8, each
            // formatted as HHmmss.
            SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
            String curTime = sdf.format(new Date(currentTime));

            SimpleDateFormat sdf2 = new SimpleDateFormat("HHmmss");
            sdf2.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String startTime = sdf2.format(new Date(adConfig.getAdStartTime()));
            String endTime = sdf2.format(new Date(adConfig.getAdEndTime()));

            // Parsing HHmmss as a number keeps time-of-day order, so the inclusive test compares
            // times of day only: 09:30:00 becomes 93000 and 18:00:00 becomes 180000.
            long curTimeNum = Long.parseLong(curTime);
            long startTimeNum = Long.parseLong(startTime);
            long endTimeNum = Long.parseLong(endTime);

            result = (startTimeNum <= curTimeNum && curTimeNum <= endTimeNum);
            Logger.log("ConfigManager", "checkADTimeScope-->结果:" + result
                    + ", 原始数据：[" + adConfig.getAdStartTime() + ", " + adConfig.getAdEndTime()
                    + "], 时分秒范围：[" + startTime + ", " + endTime
                    + "], " + "当前时间" + curTime);

        }

        return result;
    }

    private boolean isSplitTimeOk(long currentTime) {
        // Needs a non-null adConfig, which canShowAd ensures before calling. The gap is in whole
        // seconds and must strictly exceed the split, e.g. a last show at 100000 ms and now 190000
        // ms give 90 s, which passes a split of 60.
        long adLastShowTime = getLastAdShowTime();
        long delta = (currentTime - adLastShowTime) / 1000;

        boolean result = (delta > adConfig.getAdSplitTime());

        Logger.log("ConfigManager", "checkADSplittime-->："
                + "时间间隔结果：" + result + ",配置间隔：" + adConfig.getAdSplitTime()
                + ",上次广告展示时间：" + adLastShowTime + ",当前时间：" + currentTime);

        return result;
    }

    public boolean isForceEnabled() {
        return forceEnabled;
    }

    public ProductType2 getProductType() {
        // An unknown result is not treated as final, so each call retries until a known id is
        // stored. fromValue maps ids outside the enum range to null, which create turns into the
        // unknown type.
        if (productType == null || productType instanceof ProductType2.UnknownProductType) {
            ProductType2.ProductId productId = ProductType2.ProductId.fromValue(getProductIdValue());
            productType = ProductType2.create(productId);
        }

        return productType;
    }

    public int getAdFrequencyMode() {
        // Without a config these three getters return fixed defaults: 1 for the frequency mode, 0
        // for the display mode and 1 for the retry mode.
        int result = 1;

        if (adConfig != null) {
            result = adConfig.getOpenNoSupport();
        }

        return result;
    }

    public int getAdDisplayMode() {
        int result = 0;

        if (adConfig != null) {
            result = adConfig.getAdLogicType();
        }

        return result;
    }

    public int getAdRetryMode() {
        int result = 1;

        if (adConfig != null) {
            result = adConfig.getAdCount();
        }

        return result;
    }

    /**
     * The device's country for ad targeting: the SIM's, else the locale's (upper case).
     */
    public String getLocalCountry() {
        String country = null;
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = java.util.Locale.getDefault().getCountry();
        }
        // Falls back to an empty string when neither source gives a country. Upper-casing with a
        // fixed locale keeps the result independent of the device language.
        return country == null ? "" : country.toUpperCase(java.util.Locale.US);
    }

    public long getInstallDays() {
        long firstLaunchTime = getFirstLaunchTime();
        long now = System.currentTimeMillis();
        // Counts days from 1 on the first day: a first launch 36 hours ago gives 129600000 /
        // 86400000 = 1, then plus 1 gives 2.
        return ((now - firstLaunchTime) / (24 * 60 * 60 * 1000)) + 1;
    }

    public FbAdBean getAdListener() {
        return adListener;
    }

    public void setOneMinuteTime(float timeInMs) {
        if (getPrefs() != null) {
            prefs.putFloat("charge_locker_one_minute_time", timeInMs);
            prefs.save();
        }
    }

    public void setAdListener(FbAdBean listener) {
        adListener = listener;
    }

    public void setLockListener(OfflineAdBean listener) {
        lockListener = listener;
    }

    public void setConfig(LockerAdConfig config) {
        // Without prefs nothing changes, not even the in-memory config.
        if (getPrefs() != null) {
            // A null config is stored as an empty string, which loadConfig treats as no config. A
            // non-null one is stored via toString and must parse back as JSON for loadConfig to
            // restore it.
            String cfg = "";
            if (config != null) {
                cfg = config.toString();
            }

            prefs.putString("charge_locker_cfg", cfg);
            prefs.save();
            adConfig = config;

            if (adConfig != null) {
                // Only a non-null config triggers a scheduler check and a statistics event
                // carrying its layout value.
                AdScheduler.getInstance(context).requestCheck();
                LockerStatistics.logNotification(context, adConfig.getAdLayout() + "");
            }
        }
    }

    /**
     * This and the other check and has methods below each forward one value to a setter on the
     * client config cache and return that setter's result.
     */
    public boolean checkIntConfig(int configValue) {
        return cacheHelper.setChannel(getPrefs(), configValue);
    }

    public boolean checkLongConfig(long configValue) {
        return cacheHelper.setInstallTimeMillis(getPrefs(), configValue);
    }

    public boolean checkStringConfig(String configValue) {
        return cacheHelper.setGoogleAdId(new PrefsHelper(context, "charge_locker", instance.getPrefsMode()), configValue);
    }

    /**
     * @param lockerStatus true 主动开(1)，false 主动关(2)
     */
    public boolean setLockSwitch(boolean lockerStatus) {
        boolean result = true;
        PrefsHelper prefs = new PrefsHelper(context, "charge_locker", ChargeLockerManager.instance.getPrefsMode());

        // Here 1 means on and 2 means off; 0, the unset default, is never written. Returns false
        // when the stored value already matches, and otherwise true only if a reread shows the new
        // value.
        int switchStatus = lockerStatus ? 1 : 2;
        if (switchStatus != getLockSwitch()) {
            prefs.putInt("charge_locker_switch", switchStatus);
            prefs.save();

            Logger.log("ConfigManager", "设置锁屏开关：" + (lockerStatus ? "开" : "关"));
            result = (switchStatus == getLockSwitch());
        } else {
            result = false;
        }

        return result;
    }

    public OfflineAdBean getLockListener() {
        return lockListener;
    }

    public void setForceEnabled(boolean forceEnabled) {
        this.forceEnabled = forceEnabled;
    }

    public boolean hasIntPref(int configValue) {
        return cacheHelper.setInstallUpgrade(getPrefs(), configValue);
    }

    public boolean setLastConfigTime(long configValue) {
        boolean result = false;

        if (getPrefs() != null) {
            // Non-positive times are ignored and return false; otherwise the result is whether the
            // save succeeded.
            if (configValue > 0) {
                prefs.putLong("charge_locker_last_config_time", configValue);
                result = prefs.save();
            }
        }

        return result;
    }

    public boolean hasStringPref(String configValue) {
        return cacheHelper.setBuyChannel(new PrefsHelper(context, "charge_locker", instance.getPrefsMode()), configValue);
    }

    public boolean isServerAdEnabled() {
        boolean result = false;

        // Reflects the config's close switch, false without a config.
        if (adConfig != null)
            result = adConfig.isCloseSwitchOn();

        return result;
    }

    public boolean hasIntSetting(int configValue) {
        return cacheHelper.setProductTypeValue(getPrefs(), configValue);
    }

    public boolean hasStringSetting(String configValue) {
        return cacheHelper.setDataChannel(getPrefs(), configValue);
    }

    public int getLockSwitch() {
        PrefsHelper prefs = new PrefsHelper(context, "charge_locker", ChargeLockerManager.instance.getPrefsMode());
        // 0 means the user never set the switch, and canShowLockScreen treats it like on; only 2
        // blocks the lock screen.
        return prefs.getInt("charge_locker_switch", 0);
    }

    public boolean hasStringCache(String configValue) {
        return cacheHelper.setEntranceId(getPrefs(), configValue);
    }

    public boolean canShowLockScreen() {
        boolean result = false;

        if (adConfig != null) {
            // The lock screen needs a non-off user switch, the server switch on, and enough time
            // since this app version was first checked.
            int mobileCfg = getLockSwitch();
            boolean serverOn = adConfig.isAllSwitchOn();
            Logger.log("ConfigManager", "锁屏可用性：" + (mobileCfg == 0 ? "默认开" : mobileCfg == 1 ? "主动开" : "")
                    + ",服务器开关：" + serverOn);

            //检验安装时长是否达标
            result = (mobileCfg != 2) && (serverOn) && isInstallEffective();
        }

        return result;
    }

    public void saveLastScreenAction(String action) {
        // Only screen-on and screen-off actions are stored; an empty or other action keeps the
        // previous value.
        if (!TextUtils.isEmpty(action) && (Intent.ACTION_SCREEN_ON.equals(action)
                || Intent.ACTION_SCREEN_OFF.equals(action))) {
            lastScreenAction = action;
            Logger.log("ConfigManager", "saveLastScreenAction-->：保存上次屏幕状态：" + action);
        }
    }

    protected boolean isUserAdEnabled() {
        PrefsHelper prefs = new PrefsHelper(context, "charge_locker", ChargeLockerManager.instance.getPrefsMode());
        // The user ad switch counts as on when it was never written.
        boolean user = prefs.getBoolean("charge_ad_switch", true);

        Logger.log("ConfigManager", "获取广告开关：" + (user ? "开" : "关"));

        return user;
    }

    public boolean canShowAd() {
        boolean result = false;

        if (adConfig != null && context != null) {
            boolean server = adConfig.isAdOn(); //服务器开关

            boolean user = isUserAdEnabled(); //用户是否控制开关
            Logger.log("ConfigManager", "canShowAD-->用户广告开关：" + (user ? "开" : "关"));
            Logger.log("ConfigManager", "canShowAD-->服务器广告开关：" + (server ? "开" : "关"));

            if (user && server) {
                int adShowTimes = adConfig.getAdShowTimes();
                int hasShowTimes = getTodayAdShowTimes();
                // The checks run left to right and stop at the first failure, so later ones skip
                // their logging. The daily limit comes first: a limit of 5 with 5 shows today
                // fails at once.
                long currentTime = System.currentTimeMillis();

                Logger.log("ConfigManager", "canShowAD-->：可以显示：" + adShowTimes + "，已经显示：" + hasShowTimes);

                //检测条件
                result = adShowTimes > hasShowTimes && isSplitTimeOk(currentTime)
                        && isInAdTimeScope(currentTime) && isAdCountWithinLimit() && checkScreenOnPolicy();
            }
        }

        return result;
    }

    public int recordAdShowCount() {
        int result = 0;

        if (getPrefs() != null) {
            Calendar calendar = Calendar.getInstance();//日历对象
            Date date = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String key = sdf.format(date);      //获取key值
            String keyTimes = "charge_locker_ad_times" + key;

            // Increments today's count, stamps the show time, then removes the previous day's key
            // so per-day entries do not accumulate. Returns the new count for today, or 0 without
            // prefs.
            int times = prefs.getInt(keyTimes, 0); //已经记录的次数

            times = times + 1; //增加一次
            Logger.log("ConfigManager", "getADShowTimes-->："
                    + "增加一次显示的记录,目前：" + times);

            //存储结果
            prefs.putInt(keyTimes, times);
            prefs.save();

            //记录广告显示时间
            recordAdShowTime();

            //清除前一天数据
            calendar.add(Calendar.DATE, -1);
            // Steps the same calendar back one day to build yesterday's key.
            date = calendar.getTime();
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            key = "charge_locker_ad_times" + sdf.format(date);
            if (prefs.contains(key)) {
                prefs.remove2(key);
            }

            result = times;
        }

        return result;
    }

    public void recordLockShow() {
        if (getPrefs() != null) {
            // Lock-screen shows are a running total with no daily reset; isAdCountWithinLimit
            // compares it with adFirstCount.
            int times = getLockShowTimes() + 1;
            Logger.log("ConfigManager", "getHasShowTimes-->："
                    + "增加一次显示锁屏界面的次数：目前" + times);

            prefs.putInt("charge_locker_show_times", times);
            prefs.save();
        }
    }

    public String getCachedString() {
        return cacheHelper.getGoogleAdId(new PrefsHelper(context, "charge_locker", instance.getPrefsMode()));
    }

    /**
     * getInstallDays counts from this stored time.
     */
    public long getFirstLaunchTime() {
        return cacheHelper.getInstallTimeMillis(getPrefs());
    }

    public long getLastConfigTime() {
        long result = 0;

        if (getPrefs() != null) {
            result = prefs.getLong("charge_locker_last_config_time", 0);
        }

        return result;
    }

    public String getCachedConfigString() {
        return cacheHelper.getBuyChannel(new PrefsHelper(context, "charge_locker", instance.getPrefsMode()));
    }

    public int getCachedIntValue() {
        return cacheHelper.getChannel(getPrefs());
    }

    public String getCachedStringB() {
        return cacheHelper.getDataChannel(getPrefs());
    }

    public String getCachedStringC() {
        return cacheHelper.getEntranceId(getPrefs());
    }

    public int getCachedIntB() {
        return cacheHelper.getInstallUpgrade(getPrefs());
    }

    public int getServerMode1() {
        int value = 0;

        // getServerMode1 to getServerMode5 return raw config fields, or 0 without a config.
        // checkScreenOnPolicy reads mode 5 as its screen rule.
        if (adConfig != null) {
            value = adConfig.getAdModuleId();
        }

        return value;
    }

    public int getServerMode2() {
        int value = 0;

        if (adConfig != null) {
            value = adConfig.getId();
        }

        return value;
    }

    public int getServerMode3() {
        int value = 0;

        if (adConfig != null) {
            value = adConfig.getAdLayout();
        }

        return value;
    }

    public int getServerMode4() {
        int value = 0;

        if (adConfig != null) {
            value = adConfig.getAdOpportunity();
        }

        return value;
    }

    public int getServerMode5() {
        int value = 0;

        if (adConfig != null) {
            value = adConfig.getAdShowRate();
        }

        return value;
    }

    public boolean isServerLockOn() {
        boolean result = false;

        if (adConfig != null) {
            result = adConfig.isWebViewSwitchOn();
        }

        return result;
    }

    protected long getInstallDuration() {
        long result = 0;

        if (adConfig != null && getPrefs() != null) {
            int currentVersionCode = 0;
            try {
                String pkg = context.getPackageName();

                //获取版本号
                currentVersionCode = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
            } catch (Exception e) {
                // If the version cannot be read the duration is 0, so isInstallEffective fails
                // unless the configured hours are 0.
                return result;
            }

            // The start time is stored per version code, so each new app version restarts the
            // count. The first check for a version writes now and yields 0.
            long installTime = prefs.getLong("charge_locker_install_length" + currentVersionCode, 0);
            Logger.log("installTime", "安装时间点：" + installTime);

            long now = System.currentTimeMillis();
            if (installTime == 0) {
                //当前版本尚无记录，记录安装时间
                prefs.putLong("charge_locker_install_length" + currentVersionCode, now);
                prefs.save();
                installTime = now;
                Logger.log("installTime", "安装时间：重置");
            }

            Logger.log("installTime", "安装时长：" + ((now < installTime) ? 0 : (now - installTime)));
            // A clock set back before the stored time yields 0 instead of a negative duration.
            result = (now < installTime) ? 0 : (now - installTime);
        }

        return result;
    }

    protected boolean isInstallEffective() {
        boolean result = false;

        if (adConfig != null) {
            // The configured value is in hours and is compared in milliseconds, so 24 hours
            // becomes 86400000 ms.
            int standard = adConfig.getLogicStartTime();
            long actual = getInstallDuration();
            Logger.log("installTime", "安装生效时间：" + (actual >= (standard * 60 * 60 * 1000))
                    + ";[已安装：" + actual + ",配置：" + (standard * 60 * 60 * 1000) + "]");

            result = (actual >= (standard * 60 * 60 * 1000));
        } else {
            result = false;
        }

        return result;
    }

    public float getOneMinuteTime() {
        float result = 0;

        if (getPrefs() != null) {
            // Written by setOneMinuteTime; 0 when never set or when no prefs exist.
            result = prefs.getFloat("charge_locker_one_minute_time", 0);
        }

        return result;
    }
}
