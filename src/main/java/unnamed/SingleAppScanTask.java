/*
 * Cloud scan of one package in a background task: it hashes the package's installed APK, sends a
 * single request and acts on the verdict. An infected verdict becomes a VirusBean reported as two
 * statistics events. A safe verdict becomes an AppScanRecord that is checked, saved, uploaded and
 * cached in ScanMaster. In both cases a ScanResultEvent carries the item and the caller's flag.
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
import java.util.List;

/**
 * 扫描单个应用
 */
public class SingleAppScanTask extends BackgroundTask {

    /**
     * The package to scan, and the flag passed through unchanged in the result event.
     */
    private PackageInfo packageInfo;
    private boolean     reportResult;

    public SingleAppScanTask(PackageInfo pInfo, boolean reportFlag) {
        packageInfo = pInfo;
        reportResult = reportFlag;
    }

    /**
     * The first-found flag is shared with CloudScanHelper.reportScanResult. A first report carries
     * tab "1" because exactly one virus is being reported.
     */
    private void reportVirusFound(VirusBean virus) {
        Statistics101Bean statBean = new Statistics101Bean();

        ConfigManager appConfig = AppComponents.getInstance().getConfigManager();
        if(appConfig.getBoolean("key_first_time_found_virus", true)) {

            appConfig.putBoolean("key_first_time_found_virus", false);

            statBean.operateId = "exa_first_scan";
            statBean.tab = "1";

        } else {
            statBean.operateId = "exa_nfirst_scan";
        }


        // The first record uses the same layout as CloudScanHelper.getVirusSummary, with a space
        // standing in for a blank name or summary.
        ArrayList<String> nodeList = new ArrayList<String>();
        nodeList.add(virus.packageName);
        nodeList.add(String.valueOf(virus.scanMode));

        if (TextUtils.isEmpty(virus.virusName)) {
            nodeList.add(" ");
        } else {
            nodeList.add(virus.virusName);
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
            nodeList.add(" ");
        } else {
            nodeList.add(summary);
        }
        nodeList.add(virus.threatId);
        statBean.remark = TextUtils.join("#", nodeList);

        StatisticsReporter.report(statBean);

        Statistics101Bean appScanBean = new Statistics101Bean();
        appScanBean.operateId = "exa_app_scan";

        // The list is cleared and refilled in the getAppScanSummary layout. The summary string is
        // reused, but virusName goes in as it is, with no "0" substitute.
        nodeList.clear();
        nodeList.add(virus.packageName);
        nodeList.add(String.valueOf(virus.threatCount));
        nodeList.add(virus.threatSummaryText);
        nodeList.add(virus.threatId);
        nodeList.add(String.valueOf(virus.scanMode));
        nodeList.add(virus.virusName);

        if (TextUtils.isEmpty(summary)) {
            nodeList.add("0");
        } else {
            nodeList.add(summary);
        }

        appScanBean.remark = TextUtils.join("#", nodeList);
        StatisticsReporter.report(appScanBean);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground((Void[]) params);
    }

    /**
     * Scans one package with a single request; the response is parsed into the same list. An
     * empty reply leaves the package unscanned: nothing is stored, shown or posted.
     */
    protected Void doInBackground(Void... params) {
        Context ctx = SecurityApplication.getAppContext();
        CloudScanClient scanClient = new CloudScanClient(new ScanConfig(ctx, R.raw.cloudscanconfig), ctx);


        List<CloudScanResult> scanItems = new ArrayList<CloudScanResult>();
        scanItems.add(CloudScanHelper.buildScanItem(packageInfo));

        String res = scanClient.requestScan(CloudScanHelper.getAndroidId(ctx), scanItems);
        if (TextUtils.isEmpty(res)) {
            return null;
        }
        scanClient.parseResponse(scanItems, res);

        Log.d("SingleCloudScanTask", res);

        if (scanItems.size() > 0) {
            CloudScanResult item = scanItems.get(0);
            if (CloudScanHelper.isSeriousLevel(item.getLevel())) {

                VirusBean virusBean = new VirusBean();
                virusBean.packageName = item.getPackageName();
                // threatCount, threatSummaryText and threatId hold the version code, version name
                // and app name here, and these fill the second statistics record.
                virusBean.threatCount = packageInfo.versionCode;
                virusBean.threatSummaryText = packageInfo.versionName;
                virusBean.threatId = item.getAppName();
                virusBean.scanMode = item.getLevel();
                virusBean.virusName = item.getVirusName();
                virusBean.summary = item.getSummary();

                // 发现病毒，上报统计
                reportVirusFound(virusBean);

            } else {

                AppScanRecord record = new AppScanRecord();
                record.packageName = item.getPackageName();
                record.versionCode = packageInfo.versionCode;
                record.versionName = packageInfo.versionName;
                record.lastUpdateTime = packageInfo.lastUpdateTime;
                record.appName = item.getAppName();

                ArrayList<AppScanRecord> records = new ArrayList<AppScanRecord>();
                records.add(record);

                AppStore db = AppComponents.getInstance().getAppStore();

                // The record is checked before it is saved. It is then uploaded as an exa_app_scan
                // statistic and cached in ScanMaster under its package name.
                db.checkSafeApp(record);

                db.saveSafeApps(records);

                CloudScanHelper.uploadScanResults(records);

                ScanMaster.getInstance().getCloudRecords().put(record.packageName, record);
            }

            // Posted for both verdicts, together with the caller's reportResult flag.
            SecurityApplication.getEventBus().post(new ScanResultEvent(item, reportResult));

        }

        return null;
    }
}
