/*
 * Coordinates the virus, privacy, junk, memory and app-lock scans as a singleton that also acts as
 * their shared result store. startAllScans clears the results and starts scan types 0 to 4. Each
 * scan returns at once, and its task or callback later adds results to the CopyOnWriteArrayList;
 * the virus and memory tasks also report elapsed time through setScanTime. Running tasks poll the
 * stopped flag so setStopped can abandon a run. cloudRecords caches earlier cloud verdicts so
 * getInstalledApps can leave unchanged apps out of the virus scan. Junk and memory scans are
 * skipped with zeroed results when their config timestamp is under 30 minutes old.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.function.applock.model.bean.LockerGroup;
import com.elrevex.security.function.applock.model.bean.LockerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScanMaster  {


    private static ScanMaster instance;

    private ArrayList pending;
    /**
     * Copy-on-write because VirusScanTask adds to it from its background work while other code
     * iterates; the index-based removals below still walk from the end.
     */
    private CopyOnWriteArrayList results;
    /**
     * Polled by running tasks; every startScan call resets it to false, and setStopped sets it
     * directly.
     */
    private boolean stopped;
    private long virusScanTime;
    private long memoryScanTime;
    private long privacyScanTime;
    private long junkScanTime;
    private int appCount;
    private String scanMode = "1";
    /**
     * Both this field and lockedApps are filled asynchronously by the app-lock scan;
     * refreshLockerResults does nothing until neither is null.
     */
    private LockerGroup lockerGroup;
    private List lockedApps;
    /**
     * Maps package name to AppScanRecord; VirusScanTask writes into this same map during its scan.
     */
    private HashMap cloudRecords;

    private ScanMaster() {
        stopped = false;
        lockerGroup = null;
        lockedApps = null;
        results = new CopyOnWriteArrayList();
        cloudRecords = new HashMap();
        pending = new ArrayList();
    }

    public static synchronized ScanMaster getInstance() {
        if (instance == null) {
            instance = new ScanMaster();
        }
        return instance;
    }

    /**
     * 1800000 ms is 30 minutes: a boost 10 minutes ago gives true, so startScan(3) reports zero
     * memory junk without scanning. With no stored time the default 0 makes the gap huge and the
     * result false.
     */
    private boolean isBoostProtected(){
        long lastBoostTime = AppComponents.getInstance().getConfigManager().getLong("key_boost_protect_last_boost_time",0);
        if((System.currentTimeMillis() - lastBoostTime) < 1800000)
            return true;
        return false;
    }

    /**
     * Same 30-minute window for the junk scan, keyed on a separate timestamp that this code only
     * reads.
     */
    private boolean isJunkProtected(){
        long currentTime = System.currentTimeMillis();
        long lastJunkTime = AppComponents.getInstance().getConfigManager().getLong("key_junk_protect_last_junk_time", 0);
        return (currentTime - lastJunkTime) < 1800000;
    }

    /**
     * Called from both app-lock callbacks; only a call that finds both fields set does any work,
     * so the count is built from complete data.
     */
    private void refreshLockerResults() {
        if (lockerGroup != null && lockedApps != null) {
            int cnt = 0;
            Iterator itAppItem = lockerGroup.getItems().iterator();
            // Counts group items whose package name appears among the locked items; the inner
            // break stops one item from counting twice. Example: a group of A, B and C with A and
            // C locked gives 2.
            while (itAppItem.hasNext()) {
                LockerItem appItem = (LockerItem) itAppItem.next();
                Iterator itLockedPackage = lockedApps.iterator();
                while (itLockedPackage.hasNext()) {
                    if (android.text.TextUtils.equals(((LockerItem) itLockedPackage.next()).packageName, appItem.getPackageName())) {
                        cnt++;
                        break;
                    }
                }
            }
            // Replaces any earlier type-5 result; with no matches none is added, but the type-4
            // event is still posted.
            removeResults(5);
            if (cnt > 0) {
                LockerScanResult result = new LockerScanResult();
                result.count = cnt;
                results.add(result);
            }
            SecurityApplication.getEventBus().post(new ScanEvent(4, 0, 0));
        }
    }

    /**
     * Dispatches one scan type and returns at once; the work finishes on BackgroundTask.EXECUTOR
     * or in callbacks. Unknown types do nothing beyond clearing stopped.
     */
    public void startScan(int iScanType) {
        stopped = false;
        switch (iScanType) {
            case 0 :
                virusScanTime = 0;
                // Cleared so estimateScanTime queries installed apps again until the virus task's
                // getInstalledApps call sets a new count.
                appCount = 0;
            {
                Log.d("ScanMaster","开始扫描病毒...");
                VirusScanTask task = new VirusScanTask();
                task.executeOnExecutor(BackgroundTask.EXECUTOR, new Void[0]);
            }
            break;
            case 1 :
                privacyScanTime = 0;
            {
                Log.d("ScanMaster","开始扫描隐私...");
                PrivacyScanTask task = new PrivacyScanTask();
                task.executeOnExecutor(BackgroundTask.EXECUTOR, new Void[0]);
            }
            break;
            case 2 :
                junkScanTime = 0;
                Log.d("ScanMaster","开始扫描广告垃圾...");
                // Within the protect window the shared process result gets adJunkSize 0 and the
                // type-2 event is posted at once, so listeners receive the same event a real scan
                // would send.
                if(isJunkProtected()){
                    ProcessScanResult result = getProcessResult();
                    result.adJunkSize = 0;
                    SecurityApplication.getEventBus().post(new ScanEvent(2, 0, 0));
                    Log.d("ScanMaster","扫描广告结束...");
                    break;
                }
                JunkScanManager.getInstance().requestScan();
            break;

            case 3 :
                memoryScanTime = 0;
                Log.d("ScanMaster","开始扫描内存垃圾...");
                // Same shortcut for memory: count and size are zeroed and the type-3 event is
                // posted without calling MemoryScanner.
                if(isBoostProtected()){
                    ProcessScanResult result = getProcessResult();
                    result.count = 0;
                    result.memoryJunkSize = 0;
                    SecurityApplication.getEventBus().post(new ScanEvent(3, 0, 0));
                    Log.d("ScanMaster","扫描内存垃圾结束...");
                    break;
                }
                MemoryScanner.getInstance().scanMemory();
            break;
            case 4 :
                Log.d("ScanMaster","开始扫描AppLocker设置...");
                // Nulled before the loads so a callback from this scan is never combined with data
                // left from an earlier one.
                lockerGroup = null;
                lockedApps = null;
                AppLockManager.getInstance().loadLockerGroup(new AppLockCallback() {
                    @Override
                    public void onGroupLoaded(LockerGroup t) {
                        lockerGroup = t;
                        refreshLockerResults();
                    }
                });

                AppLockManager.getInstance().loadLockedItems(new AppLockCallback() {
                    @Override
                    public void onLockedItemsLoaded(List t) {
                        lockedApps = t;
                        refreshLockerResults();
                    }
                });
            break;
            default :
            break;
        }
    }

    /**
     * Types outside 0 to 3 are ignored.
     */
    public void setScanTime(int iType, long lTime) {
        if (iType == 0)
            virusScanTime = lTime;
        else if (iType == 1)
            privacyScanTime = lTime;
        else if (iType == 2)
            junkScanTime = lTime;
        else if (iType == 3)
            memoryScanTime = lTime;
    }

    public void scanPackage(PackageInfo info, boolean bSpecialScan) {
        BackgroundTask task = new SingleAppScanTask(info, bSpecialScan);
        task.executeOnExecutor(BackgroundTask.EXECUTOR, new Void[0]);
    }

    public void addResult(ScanResult result) {
        results.add(result);
    }

    /**
     * Example: startAllScans(false) sets mode "2" and starts types 1 to 4, leaving out the virus
     * scan. Clearing first also drops the shared process result, so getProcessResult creates a
     * fresh one.
     */
    public void startAllScans(boolean scanNet) {
        scanMode = scanNet ? "1" : "2";
        results.clear();
        for (int i = 0; i <= 4; i++) {
            if (i == 0 && !scanNet)
                continue;
            startScan(i);
        }
    }

    /**
     * Keeps apps that are non-null, lack the FLAG_SYSTEM bit (value 1) and have a non-empty
     * package name other than one hard-coded name. Of those, it keeps apps with no cloud record or
     * with a record whose versionCode or lastUpdateTime differs, so an app updated since its
     * record was saved is scanned again. The resulting count is stored in appCount as a side
     * effect.
     */
    public List getInstalledApps() {
        List appInfoList = CloudScanHelper.getInstalledPackagesSafe(SecurityApplication.getAppContext());
        List filteredList = new ArrayList(appInfoList.size());
        Iterator itAppInfo = appInfoList.iterator();
        while (itAppInfo.hasNext()) {
            PackageInfo appInfo = (PackageInfo) itAppInfo.next();
            if (appInfo != null
                    && (appInfo.applicationInfo.flags & 1) == 0
                    && !TextUtils.isEmpty(appInfo.packageName)
                    && !TextUtils.equals(appInfo.packageName, "com.elrevex.security")) {
                AppScanRecord record = (AppScanRecord) cloudRecords.get(appInfo.packageName);
                if (record == null
                        || (record.versionCode != appInfo.versionCode || record.lastUpdateTime != appInfo.lastUpdateTime)) {
                    filteredList.add(appInfo);
                }
            }
        }
        appCount = filteredList.size();
        return filteredList;
    }

    /**
     * Returns the first result of the given type in list order, or null when none matches.
     */
    public ScanResult getResult(int iType) {
        ScanResult result = null;
        Iterator itResult = results.iterator();
        do {
            if (!itResult.hasNext())
                break;
            result = (ScanResult) itResult.next();
            if (result.type == iType)
                break;
            result = null;
        } while (true);

        return result;
    }

    /**
     * "1" for an online scan, "2" for an offline one without the cloud virus stage.
     */
    public String getScanMode() {
        return scanMode;
    }

    public int getScannedCount() {
        return appCount;
    }

    /**
     * Results are cleared for either value, not only when stopping.
     */
    public void setStopped(boolean stopped) {
        results.clear();
        this.stopped = stopped;
    }

    /**
     * The estimate is appCount * 10 / 50, one fifth of the count, with a floor of 10: 120 apps
     * give 24, and 30 apps give 6, which rises to 10. If appCount is 0, the app list is queried
     * first to fill it.
     */
    public int estimateScanTime() {
        if (appCount == 0) {
            getInstalledApps();
        }

        int result;
        if (appCount > 0)
            result = (int) (appCount * 10.0F / 50.0);
        else
            result = 0;
        if (result < 10)
            result = 10;

        Log.d("ScanMaster", String.format("需要扫描的App数目: %d, 估算整体扫描时间: %d",
                Integer.valueOf(appCount), Integer.valueOf(result)));
        return result;
    }

    public void removeResults(int type) {
        // Walks backward so removing an index does not shift elements still to be checked.
        for (int i = results.size() - 1; i >= 0; i--) {
            ScanResult result = (ScanResult) results.get(i);
            if (result.type == type)
                results.remove(i);
        }

    }

    public CopyOnWriteArrayList getResults() {
        return results;
    }

    /**
     * Synchronized so two callers cannot each append a new object. It returns the first type-4
     * result, or creates and appends one when none exists, so the return value is never null.
     */
    public synchronized ProcessScanResult getProcessResult() {
        ProcessScanResult result = null;
        for (Iterator it = results.iterator(); it.hasNext(); ) {
            ScanResult r = (ScanResult) it.next();
            if (r.type == 4) {
                result = (ProcessScanResult) r;
                break;
            }
        }

        if (result == null) {
            result = new ProcessScanResult();
            results.add(result);
        }

        return result;
    }

    /**
     * Drops types 1, 2 and 3 and keeps every other type.
     */
    public void removeScanResults() {
        for (int i = results.size() - 1; i >= 0; i--) {
            ScanResult result = (ScanResult) results.get(i);
            if (result.type == 1 || result.type == 2 || result.type == 3)
                results.remove(i);
        }

    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Three values separated by semicolons, with junk and memory summed: times of 1200, 300, 400
     * and 500 give "1200;300;900".
     */
    public String getTimesSummary() {
        return (new StringBuilder()).append(virusScanTime).append(";").append(privacyScanTime).append(";").append(junkScanTime + memoryScanTime).toString();
    }

    public long getTotalTime() {
        return virusScanTime + privacyScanTime + junkScanTime + memoryScanTime;
    }

    /**
     * Returns the live map, which VirusScanTask updates in place.
     */
    public HashMap getCloudRecords() {
        return cloudRecords;
    }

    /**
     * Cleared first so the map holds only what loadSafeApps puts into it.
     */
    public void loadCloudRecords() {
        cloudRecords.clear();
        AppComponents.getInstance().getAppStore().loadSafeApps(cloudRecords);
    }

    /**
     * Returns the live list rather than a snapshot.
     */
    public ArrayList getPending() {
        return pending;
    }
}
