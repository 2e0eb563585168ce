/*
 * Finds running apps whose memory can be reclaimed and later kills them, as a process-wide
 * singleton that ScanMaster starts. scanMemory runs the process query on BackgroundTask.EXECUTOR.
 * When that finishes, each non-ignored app becomes a checked CleanMemoryBean kept in memoryItems,
 * the memory totals are summed, and the count and cleanable total are written into ScanMaster's
 * process result before a ScanEvent of type 3 is posted. cleanMemory consumes memoryItems, so it
 * only acts after a scan that kept at least one item. It also stores the boost timestamp that
 * ScanMaster reads to skip memory scans for 30 minutes.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.elrevex.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MemoryScanner {

    private static MemoryScanner sInstance;
    private static String TAG = "MemoryScanMananger"; //tag

    /**
     * Holds only the non-ignored apps from the last finished scan; it is emptied when a scan
     * starts and again after cleanMemory runs.
     */
    private ArrayList memoryItems;
    /**
     * True while a scan is in flight so scanMemory ignores overlapping calls; cleanMemory neither
     * reads nor sets it despite the name.
     */
    private boolean cleaning;
    private long scannedMemory;//扫描到的内存总量
    private long cleanableMemory;//扫描时计算的可清理内存
    private Context mContext;

    private MemoryScanner() {
        cleaning = false;
        cleanableMemory = 0;
        scannedMemory = 0;
        mContext = SecurityApplication.getAppContext();
        memoryItems = new ArrayList();
    }

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls cannot
     * build two scanners.
     */
    public static synchronized MemoryScanner getInstance() {
        if(sInstance == null)
            sInstance = new MemoryScanner();
        return sInstance;
    }

    public void scanMemory(){
        // A call made while a scan is running does nothing and posts no event, so listeners only
        // get the event of the scan already in progress.
        if(!cleaning){
            final AppCacheManager cacheManager = AppCacheManager.getInstance(mContext);
            new BackgroundTask() {
                private long startTime;

                @Override
                protected Object doInBackground(Object[] params) {
                    return scanProcesses((Void[])params);
                }

                protected List scanProcesses(Void[] params) {
                    return AppCacheManager.getRunningApps(SecurityApplication.getAppContext(), cacheManager.getRunningProcesses());
                }

                @Override
                protected void onPreExecute() {
                    // Totals and the list are reset per scan rather than once in the constructor,
                    // so each run starts from zero and an empty list.
                    memoryItems.clear();
                    scannedMemory = 0;
                    cleanableMemory = 0;
                    cleaning = true;
                    startTime = System.currentTimeMillis();
                }

                @Override
                protected void onPostExecute(Object result) {
                    onScanFinished((List)result);
                }

                protected void onScanFinished(List apps) {
                    ScanMaster scanMaster = ScanMaster.getInstance();
                    // A stopped run exits before touching memoryItems, which stays empty after
                    // onPreExecute, so no result is written, no ScanEvent is posted and no scan
                    // time is recorded.
                    if (scanMaster.isStopped()){
                        cleaning = false;
                        return;
                    }
                    if (null != apps){
                        RunningAppModel runAppModel;
                        CleanMemoryBean memoryappModel;
                        int count = 0;
                        for(Iterator iterator = apps.iterator();iterator.hasNext();){
                            runAppModel = (RunningAppModel)iterator.next();
                            memoryappModel = new CleanMemoryBean(runAppModel);
                            // Ignored apps still add to scannedMemory but are left out of
                            // memoryItems and cleanableMemory, so cleanMemory never kills them.
                            if(!runAppModel.isIgnore){
                                memoryappModel.setChecked(true);
                                memoryappModel.setCleanable(true);
                                // The memory field is multiplied by 1024 for both totals: an app
                                // reporting 2048 adds 2,097,152.
                                cleanableMemory += runAppModel.memory * 1024L;
                                memoryItems.add(memoryappModel);
                                count++;
                            }else{
                                memoryappModel.setCleanable(false);
                            }
                            scannedMemory += runAppModel.memory * 1024L;
                        }
                        Log.d(TAG, (new StringBuilder()).append("扫描内存垃圾，计划清理内存:").append(cleanableMemory).toString());
                        // getProcessResult creates the shared result if it is missing, so count
                        // and size land in the same object that ScanMaster's boost-protect branch
                        // zeroes.
                        ProcessScanResult pResult = ScanMaster.getInstance().getProcessResult();
                        pResult.count =  count;
                        pResult.memoryJunkSize = cleanableMemory;
                    }
                    // Cleared before the event is posted so a listener reacting to it can start
                    // another scan.
                    cleaning = false;
                    // The event carries cleanableMemory, which stays 0 when the app list was null.
                    SecurityApplication.getEventBus().post(new ScanEvent(3, cleanableMemory, 0));
                    long scanTime = System.currentTimeMillis() - startTime;
                    scanMaster.setScanTime(3, scanTime);
                }
            }.executeOnExecutor(BackgroundTask.EXECUTOR, new Void[0]);
        }
    }

    /**
     * Kills every package in memoryItems, then clears the list, posts ScanCode(3) and records the
     * boost time; with an empty list nothing happens at all.
     */
    public void cleanMemory() {
        if(memoryItems.size() != 0){
            CleanConfig memConfig = AppComponents.getInstance().getCleanConfig();
            AppCacheManager amanager = AppCacheManager.getInstance(mContext);
            ProtectedProcessFilter filter = ProtectedProcessFilter.getInstance();
            BoostProtector bptector = BoostProtector.getInstance();
            long releasedCache = 0;

            Log.d(TAG, "开始清理内存垃圾...");
            // Deep cleaning needs both settings; otherwise every item is simply killed and no
            // boost is recorded.
            boolean forceStop = memConfig.isDeepCleanEnabled() && memConfig.isDeepCleanAvailable();
            if(forceStop){
                // Available memory is captured before any package is stopped or killed.
                bptector.setAvailMemory(amanager.getAvailMemory(false));
                for(Iterator mItem = memoryItems.iterator();mItem.hasNext();){
                    CleanMemoryBean bean = (CleanMemoryBean)mItem.next();
                    if(null != bean){
                        String packageName = bean.getProcess().packageName;
                        // Protected processes are stopped instead of killed.
                        if(filter.isProtected(bean.getProcess())){
                            amanager.stopPackage(packageName);
                        }else{
                            amanager.killPackage(packageName);
                        }
                        PackageFilter.markShown(packageName);
                        // Unlike the scan totals, the raw memory value is summed here without the
                        // 1024 factor.
                        releasedCache += bean.getProcess().memory;
                    }
                }
                bptector.recordBoost(releasedCache);
                bptector.markCheckTime();
            }else{
                for(Iterator mItem = memoryItems.iterator();mItem.hasNext();){
                    CleanMemoryBean bean = (CleanMemoryBean)mItem.next();
                    if(null != bean){
                        String packageName = bean.getProcess().packageName;
                        AppCacheManager.getInstance(mContext).killPackage(packageName);
                        PackageFilter.markShown(packageName);
                    }
                }
            }

            Log.d(TAG, "结束清理内存垃圾...");
            // Clearing means a second call without a new scan does nothing.
            memoryItems.clear();
            SecurityApplication.getEventBus().post(new ScanCode(3));

            // ScanMaster.isBoostProtected compares against this timestamp, so memory scans report
            // zero for the next 30 minutes.
            AppComponents.getInstance().getConfigManager().putLong("key_boost_protect_last_boost_time",System.currentTimeMillis());
        }

    }


}
