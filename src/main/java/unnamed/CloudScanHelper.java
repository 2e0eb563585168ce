/*
 * Helpers for the cloud virus scan. They turn package info into CloudScanResult items that carry
 * the APK path, its MD5 from FileHasher and its size. They also read the device id sent with each
 * request, list installed packages with retries, and format scan results as '#'-separated fields
 * in ';'-separated records for statistics. The summary builders read ScanMaster's result list, so
 * reportScanResult has to run after results are stored there. reportScanResult and
 * SingleAppScanTask share one config flag that picks between first-time and later scan reports.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.elrevex.security.scan.result.bean.VirusBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 扫描工具类
 */
public class CloudScanHelper {

    /**
     * The item is named after the package, or "unknown" when info is null, and takes its path from
     * the installed APK's public source directory. With no path, MD5 and size stay unset. If the
     * file can't be opened the MD5 is null, and a missing file gives size 0.
     */
    public static CloudScanResult buildScanItem(PackageInfo info) {

        CloudScanResult item = new CloudScanResult(info == null ? "unknown" : info.packageName);
        if (info != null && info.applicationInfo != null) {
            item.setPath(info.applicationInfo.publicSourceDir);
        }

        if (item.getPath() != null) {
            File file = new File(item.getPath());
            String md5 = FileHasher.computeMd5(file);
            Log.d("CloudScanTask", String.format("Populating %s  :  %s", info.packageName, md5));
            item.setMd5(md5);
            item.setSize(file.length());
        }

        return item;
    }

    /**
     * Works like buildScanItem, but hashes the given path, such as an APK found on storage,
     * instead of the installed copy. A null path leaves MD5 and size unset.
     */
    public static CloudScanResult buildScanItemWithPath(PackageInfo info, String path) {

        CloudScanResult item = new CloudScanResult(info == null ? "unknown" : info.packageName);
        item.setPath(path);

        if (item.getPath() != null) {
            File file = new File(item.getPath());
            String md5 = FileHasher.computeMd5(file);
            // A null info with a non-null path logs the package name as "unknown".
            Log.d("CloudScanTask", String.format("Populating %s  :  %s", info == null ? "unknown" : info.packageName, md5));
            item.setMd5(md5);
            item.setSize(file.length());
        }

        return item;
    }

    /**
     * Formats each type-0 result in the ScanMaster list as
     * packageName#scanMode#virusName#summary#threatId and joins records with ';'. A blank name or
     * summary becomes a single space so field positions stay fixed. For example, package "x", mode
     * 9, no name, summary ["a","b"] and threat "t" give "x#9# #ab#t". With no matching results the
     * result is an empty string.
     */
    public static String getVirusSummary() {
        ScanMaster entity = ScanMaster.getInstance();
        ArrayList levelItems = new ArrayList<String>();

        ArrayList itemNodes = new ArrayList<String>();

        //summary
        for (ScanResult result : (CopyOnWriteArrayList<ScanResult>) entity.getResults()) {
            if (result.type == 0) {
                VirusBean virus = (VirusBean) result;
                // The field list is reused for every result, so it is cleared first; join has
                // already turned the previous record into a string.
                itemNodes.clear();
                itemNodes.add(virus.packageName);
                itemNodes.add(String.valueOf(virus.scanMode));

                if (TextUtils.isEmpty(virus.virusName)) {
                    itemNodes.add(" ");
                } else {
                    itemNodes.add(virus.virusName);
                }

                String summary = "";
                if (virus.summary.length > 0) {
                    StringBuilder sbuilder = new StringBuilder();
                    for (String item : virus.summary) {
                        sbuilder.append(item);
                    }

                    summary = sbuilder.toString();
                }
                if (TextUtils.isEmpty(summary)) {
                    itemNodes.add(" ");
                } else {
                    itemNodes.add(summary);
                }


                itemNodes.add(virus.threatId);
                levelItems.add(TextUtils.join("#", itemNodes));

            }
        }

        String itemStr = TextUtils.join(";", levelItems);
        return itemStr;
    }

    /**
     * Reads the device's ANDROID_ID setting and substitutes a fixed placeholder when it is null,
     * so callers always get a non-null id.
     */
    public static String getAndroidId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            deviceId = "DEVICE_ID";
        }
        return deviceId;
    }

    /**
     * 将扫描结果统计101
     */
    public static void uploadScanResults(ArrayList<AppScanRecord> records) {
        // Each record becomes packageName#versionCode#versionName#appName#0#0#0. Records are
        // joined by ';' and sent as one exa_app_scan statistic, so an empty list sends an empty
        // remark.
        ArrayList strings = new ArrayList<String>();
        ArrayList columns = new ArrayList<String>();
        for (AppScanRecord item : records) {
            columns.clear();
            columns.add(item.packageName);
            columns.add(String.valueOf(item.versionCode));
            columns.add(item.versionName);
            columns.add(item.appName);
            columns.add("0");
            columns.add("0");
            columns.add("0");
            strings.add(TextUtils.join("#", columns));
        }

        Statistics101Bean statBean = new Statistics101Bean();
        statBean.operateId = "exa_app_scan";
        statBean.remark = TextUtils.join(";", strings);

        StatisticsReporter.report(statBean);

    }

    /**
     * Levels of 8 and above count as infected: 7 is treated as safe, 8 as a virus. Both scan tasks
     * branch on this test.
     */
    public static boolean isSeriousLevel(int level) {
        return level >= 8;
    }

    /**
     * Uses the same type-0 results as getVirusSummary in a different layout:
     * packageName#threatCount#threatSummaryText#threatId#scanMode#virusName#summary. A blank name
     * or summary becomes "0" rather than a space.
     */
    public static String getAppScanSummary() {
        ScanMaster entity = ScanMaster.getInstance();
        ArrayList levelItems = new ArrayList<String>();

        ArrayList itemNodes = new ArrayList<String>();

        //summary
        for (ScanResult result : (CopyOnWriteArrayList<ScanResult>) entity.getResults()) {
            if (result.type == 0) {
                VirusBean virus = (VirusBean) result;

                itemNodes.clear();
                itemNodes.add(virus.packageName);
                itemNodes.add(String.valueOf(virus.threatCount));
                itemNodes.add(virus.threatSummaryText);
                itemNodes.add(virus.threatId);
                itemNodes.add(String.valueOf(virus.scanMode));

                if (TextUtils.isEmpty(virus.virusName)) {
                    itemNodes.add("0");
                } else {
                    itemNodes.add(virus.virusName);
                }



                String summary = "";
                if (virus.summary.length > 0) {
                    StringBuilder sbuilder = new StringBuilder();
                    for (String item : virus.summary) {
                        sbuilder.append(item);
                    }

                    summary = sbuilder.toString();
                }

                if (TextUtils.isEmpty(summary)) {
                    itemNodes.add("0");
                } else {
                   itemNodes.add(summary);
                }

                levelItems.add(TextUtils.join("#", itemNodes));
            }
        }

        String itemStr = TextUtils.join(";", levelItems);
        return itemStr;
    }


    /**
     * Tries up to three times, catching RuntimeException from the package manager and pausing 100
     * ms between attempts; an interrupted sleep is ignored. After three failures it returns an
     * empty list, so callers never get null.
     */
    public static List getInstalledPackagesSafe(Context context) {
        List<PackageInfo> packages = null;
        int attempt = 0;

        while (attempt < 3) {

            try {
                PackageManager pm = context.getPackageManager();
                packages = pm.getInstalledPackages(0);
                Log.d("CloudScanTask", "=> Total installed packages: " + packages.size());

                return packages;

            } catch (RuntimeException ex) {

                try {

                    Thread.sleep(100);
                } catch (Exception e) {

                }
                attempt++;
            }
        }


        packages = new ArrayList<PackageInfo>();
        return packages;
    }

    /**
     * 在病毒扫描完成后，对结果进行上报：
     *      1) 首次发现病毒时上报 exa_first_scan 并记录病毒数，否则上报 exa_nfirst_scan
     *      2) 上报 exa_app_scan
     *
     * @param virusCount  发现的病毒数
     */
    public static void reportScanResult(int virusCount) {

        // The first-found flag defaults to true and is shared with SingleAppScanTask. Only the
        // call that finds it still set reports exa_first_scan with the count in tab. That call
        // clears the flag even when virusCount is 0.
        Statistics101Bean stat101 = new Statistics101Bean();

        ConfigManager appConfig = AppComponents.getInstance().getConfigManager();
        if(appConfig.getBoolean("key_first_time_found_virus", true)) {

            appConfig.putBoolean("key_first_time_found_virus", false);

            stat101.operateId = "exa_first_scan";
            stat101.tab = String.valueOf(virusCount);

        } else {

            stat101.operateId = "exa_nfirst_scan";

        }

        // Both remarks are built from ScanMaster's results at call time, so those results have to
        // be in place before this runs.
        stat101.remark = getVirusSummary();
        StatisticsReporter.report(stat101);

        Statistics101Bean stat101AppScan = new Statistics101Bean();
        stat101AppScan.operateId = "exa_app_scan";
        stat101AppScan.remark = getAppScanSummary();

        StatisticsReporter.report(stat101AppScan);
    }

}
