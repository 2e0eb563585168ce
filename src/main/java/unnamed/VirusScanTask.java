/*
 * Checks installed non-system apps that lack an up-to-date cloud record against a cloud scanning
 * service and reports flagged apps through ScanMaster. scanVirus builds one scan item per app and
 * sends the items in batches of 200. Each parsed answer either becomes a VirusBean result, when
 * the level is serious and the package is not whitelisted, or an AppScanRecord stored in
 * ScanMaster's shared map and queued for saving and upload. The first empty response ends the
 * batching, and the stopped flag is checked before and between batches. Unless the run was
 * stopped, a type-0 ScanEvent with the flagged count is posted, and onScanFinished then records
 * timing and statistics.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.scan.result.bean.VirusBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VirusScanTask extends BackgroundTask {

    /**
     * Set in onPreExecute and read in onScanFinished to compute the elapsed time passed to
     * setScanTime(0, ...).
     */
    private long startTime;
    /**
     * Number of apps to scan; it is also written into the empty result and reported as the
     * statistics entrance value.
     */
    private int appCount;

    /**
     * Replaces any type-0 results with a single VirusBean whose threatLevel holds the app count;
     * it is used when nothing was flagged.
     */
    private void addEmptyResult() {
        ScanMaster master = ScanMaster.getInstance();
        master.removeResults(0);
        VirusBean result = new VirusBean();
        result.threatLevel = appCount;
        master.addResult(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return scanVirus((Void[])params);
    }

    protected Void scanVirus(Void[] params) {
        ScanMaster master = ScanMaster.getInstance();
        // A stopped run returns with no result and no event.
        if (master.isStopped()){
            return null;
        }

        HashMap cachedRecords = master.getCloudRecords();
        HashMap installedApps = new HashMap();
        Context ctx = SecurityApplication.getAppContext();
        ScanConfig config = new ScanConfig(ctx, R.raw.cloudscanconfig);
        CloudScanClient scannerClient = new CloudScanClient(config, ctx);
        Log.d("CloudScanTask", "病毒扫描，开始计算MD5...");

        List scanItems = new ArrayList();
        // getInstalledApps already drops apps whose cloud record still matches, so only new or
        // changed apps are sent.
        List packageInfoList = master.getInstalledApps();
        for (Iterator itr = packageInfoList.iterator(); itr.hasNext();) {
            PackageInfo info = (PackageInfo) itr.next();
            scanItems.add(CloudScanHelper.buildScanItem(info));
            // Indexed by package name so each cloud answer can be matched back to its PackageInfo.
            installedApps.put(info.packageName, info);
        }

        appCount = packageInfoList.size();
        // With nothing to scan, an empty result and a zero-count event are posted before any
        // network work.
        if(appCount == 0){
            addEmptyResult();
            SecurityApplication.getEventBus().post(new ScanEvent(0, 0, 0));
            return null;
        }

        if (master.isStopped()){
            return null;
        }
        Log.d("CloudScanTask", "病毒扫描，上传数据判断病毒...");
        String deviceId = CloudScanHelper.getAndroidId(ctx);
        // Earlier virus results are removed before the new ones are added.
        master.removeResults(0);
        String[] whiteList = WhiteListStore.getWhiteList(ctx);
        ArrayList pendingRecords = new ArrayList();
        int itemCount = appCount;
        int batchSize = 200;
        // The counter batchIndex is the index of the next batch. With 450 apps there are 3
        // batches: 0-200, 200-400 and 400-450. With exactly 400 apps the third batch is empty and
        // hits the offset == toIndex break.
        int batchCount = (itemCount / batchSize) + 1;
        int reportSuccCount = 0;
        int batchIndex = 0;
        int skipCount = 0;
        // batchIndex advances only on a successful response, so after a break it equals the number
        // of completed batches.
        while(!(batchIndex == batchCount)){
            if (master.isStopped()){
                return null;
            }
            int offset = batchIndex * batchSize;
            int toIndex = offset + batchSize;
            if (toIndex > itemCount) {
                toIndex = itemCount;
            }
            if (offset == toIndex) {
                break;
            }
            // This is a view of scanItems; after parseResponse receives it, the same entries are
            // read back below as CloudScanResult objects.
            List subList = scanItems.subList(offset, toIndex);
            String result = scannerClient.requestScan(deviceId, subList);
            if (!TextUtils.isEmpty(result)) {
                Log.d("CloudScanTask", "病毒扫描，成功获得返回结果...");
                scannerClient.parseResponse(subList, result);
                Iterator iterator = subList.iterator();
                while (iterator.hasNext()) {
                    CloudScanResult cloudScanResult = (CloudScanResult) iterator.next();
                    String pkgName = cloudScanResult.getPackageName();
                    // Serious answers become results unless the package is whitelisted; a null
                    // whitelist excludes nothing.
                    if (CloudScanHelper.isSeriousLevel(cloudScanResult.getLevel())) {
                        boolean inWhiteList = false;
                        if (whiteList != null) {
                            for (int i = 0, len = whiteList.length; i < len; i++) {
                                if (TextUtils.equals(whiteList[i], pkgName)) {
                                    inWhiteList = true;
                                    break;
                                }
                            }

                        }

                        if (!inWhiteList) {
                            // Counts the flagged apps actually reported; the final event carries
                            // this count.
                            skipCount++;
                            PackageInfo pkgInfo = (PackageInfo) installedApps.get(pkgName);
                            VirusBean vbean = new VirusBean();
                            vbean.appName = SystemUtils.getPackageLabel(ctx, pkgName);
                            vbean.virusName = cloudScanResult.getVirusName();
                            vbean.scanTime = pkgInfo.firstInstallTime;
                            vbean.packageName = pkgName;
                            vbean.summary = cloudScanResult.getSummary();
                            vbean.scanMode = cloudScanResult.getLevel();
                            vbean.threatId = cloudScanResult.getThreatId();
                            vbean.threatCount = pkgInfo.versionCode;
                            vbean.threatSummaryText = pkgInfo.versionName;
                            master.addResult(vbean);
                            Log.d("CloudScanTask", (new StringBuilder()).append("App: ").append(vbean.appName).append("发现病毒: ").append(vbean.virusName).toString());
                        }
                    } else {
                        // Non-serious answers are cached, so later getInstalledApps calls skip the
                        // app until its versionCode or lastUpdateTime changes.
                        PackageInfo packageInfo = (PackageInfo) installedApps.get(pkgName);
                        if (packageInfo != null) {
                            AppScanRecord record = new AppScanRecord();
                            record.packageName = pkgName;
                            record.versionCode = packageInfo.versionCode;
                            record.lastUpdateTime = packageInfo.lastUpdateTime;
                            record.appName = cloudScanResult.getThreatId();
                            record.versionName = packageInfo.versionName;
                            // virusFlag is set only when this package already had a record in the
                            // map before the put below.
                            if (cachedRecords.get(pkgName) != null)
                                record.virusFlag = true;
                            cachedRecords.put(pkgName, record);
                            pendingRecords.add(record);
                        }
                    }
                }
                Statistics101Bean st1 = new Statistics101Bean();
                st1.operateId = "exa_trustlook_succ";
                StatisticsReporter.report(st1);
                batchIndex++;
                reportSuccCount++;
            } else {
                //返回结果为空, 判断是否由网络引起的
                if (NetworkUtil.isNetworkAvailable(ctx)) {
                    Log.d("CloudScanTask", "病毒扫描，有网络状态下服务端超时错误...");
                    Statistics101Bean st1 = new Statistics101Bean();
                    st1.operateId = "exa_trustlook_back";
                    StatisticsReporter.report(st1);
                } else {
                    Log.d("CloudScanTask", "病毒扫描，无网络错误...");
                }
                // Any empty response ends the whole scan, whether the network is down or the
                // service failed; the remaining batches are not tried.
                break;
            }
        }

        if (reportSuccCount > 0) {
            Statistics101Bean st1 = new Statistics101Bean();
            st1.operateId = "exa_trustlook_succ_split";
            StatisticsReporter.report(st1);
        }
        // Records are saved and uploaded even when a later batch failed, so the progress made so
        // far is kept.
        if (!pendingRecords.isEmpty()) {
            AppComponents.getInstance().getAppStore().saveSafeApps(pendingRecords);
            CloudScanHelper.uploadScanResults(pendingRecords);
        }
        // The empty result is added only when every batch was scanned and the network is up. An
        // offline run that found nothing leaves no type-0 result.
        if (skipCount == 0) {
            // Example with 450 apps: if the second batch fails, batchIndex is 1 and 200 < 450, so
            // no empty result is added. With 400 apps all succeeding, batchIndex stops at 2 and
            // 400 >= 400 passes.
            if (batchIndex * batchSize >= itemCount && NetworkUtil.isNetworkAvailable(ctx)) {
                addEmptyResult();
                Log.d("CloudScanTask", "扫描结束，未发现病毒");
            }
        } else {
            CloudScanHelper.reportScanResult(skipCount);
        }

        // Posted even when batching stopped early, carrying the number of apps reported.
        SecurityApplication.getEventBus().post(new ScanEvent(0, skipCount, 0));
        Log.d("CloudScanTask", "病毒扫描结束...");

        return null;
    }

    @Override
    protected void onPreExecute() {
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onPostExecute(Object result) {
        onScanFinished((Void)result);
    }

    /**
     * Skipped when stopped, so a stopped run records no time and no statistics. The first-scan
     * flag is read before it is cleared, so the report's tab is "1" only for the first completed
     * scan.
     */
    protected void onScanFinished(Void v) {
        ScanMaster master = ScanMaster.getInstance();

        if (!(master.isStopped())) {
            ConfigManager manager = AppComponents.getInstance().getConfigManager();
            boolean firstTimeScan = manager.getBoolean("key_first_time_scan_virus",true);

            if (firstTimeScan) {
                manager.putBoolean("key_first_time_scan_virus", false);
            }
            long scanTime = System.currentTimeMillis() - startTime;
            master.setScanTime(0, scanTime);
            Statistics101Bean bean = new Statistics101Bean();
            bean.operateId = "exa_scan_suc";
            bean.entrance = String.valueOf(appCount);
            bean.tab = (firstTimeScan ? "1" : "0");
            bean.remark = String.valueOf(scanTime);
            StatisticsReporter.report(bean);
        }

    }

}
