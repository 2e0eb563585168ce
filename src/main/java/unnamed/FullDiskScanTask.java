/*
 * Full-disk APK scan run as a background task. It walks storage in two phases. First it visits the
 * relative paths from a bundled list under each storage root; then, if network is available, it
 * walks each root in full, skipping paths already done. The instance fields carry found paths,
 * visited keys and the file count between these steps. Found archives are parsed, grouped by
 * package and version, hashed and sent to the cloud scanner in pages of 200. They are then split
 * into infected apps for ScanMaster and safe apps for the app store, with progress and outcome
 * posted as ScanProgressEvent.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.scan.result.bean.VirusBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FullDiskScanTask extends BackgroundTask {

    /**
     * Groups every storage path that holds the same package and version. path is the first one
     * found and is the file that gets hashed.
     */
    static class ApkPathGroup {
        public String        path  = "";
        public ArrayList<String> paths = new ArrayList<String>();
    }
	
    /**
     * apkPaths holds found archives in discovery order. relativePaths holds the entries read from
     * the bundled apkpath list, which are tried under each storage root.
     */
    private ArrayList<String>              apkPaths      = new ArrayList<String>();
    private ArrayList<String>              relativePaths = new ArrayList<String>();

    /**
     * Lower-cased paths already added, so an archive reached in both phases, or under a
     * differently cased path, is listed once.
     */
    private HashMap<String, Boolean>        seenApkPaths = new HashMap<String, Boolean>();

    /**
     * Paths walked in the first phase. The second phase skips a subdirectory whose built path
     * equals one of these keys.
     */
    private HashMap<String, Boolean>       scannedDirs   = new HashMap<String, Boolean>();

    /**
     * fileCount counts plain files for progress events. fullScan makes scanDirectory ignore
     * scannedDirs during the first phase.
     */
    private int                            fileCount;
    private boolean                        fullScan;

    /**
     * 将扫描结果统计101
     */
    private String buildVirusSummary(ArrayList<VirusBean> infectedApps) {
        // Fields of one virus are joined by ',' and viruses by '#', the reverse of
        // CloudScanHelper's separators. The summary column is left out when empty, so rows have
        // three or four fields. For example, package "a.b", level 9, no name and no summary give
        // "a.b,9, ".
        ArrayList strings = new ArrayList<String>();
        ArrayList columns = new ArrayList<String>();
        for (VirusBean virus : infectedApps) {
            columns.clear();
            columns.add(virus.packageName);
            columns.add(String.valueOf(virus.scanMode));

            if (TextUtils.isEmpty(virus.virusName)) {
                columns.add(" ");
            } else {
                columns.add(virus.virusName);
            }

            if (virus.summary.length > 0) {
                StringBuilder sbuilder = new StringBuilder();
                for (String item : virus.summary) {
                    sbuilder.append(item);
                }

                String summary = sbuilder.toString();

                if (!TextUtils.isEmpty(summary)) {
                    columns.add(summary);
                }
            }

            strings.add(TextUtils.join(",", columns));
        }

        return TextUtils.join("#", strings);
    }
	
    /**
     * Reads the bundled apkpath list line by line and trims each entry. Emptiness is tested before
     * trimming, so a line of only spaces is kept as an empty entry, which resolves to the storage
     * root itself. A read error is printed, and the lines already read are kept.
     */
    private void collectApkPaths(Context context) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.apkpath)));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    relativePaths.add(line.trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Recurses depth-first through targetDir. list() returns null for a missing or unreadable
     * directory, which ends this branch. Any trailing separator is dropped so child paths have a
     * single separator and can match the keys in scannedDirs and seenApkPaths.
     */
    private void scanDirectory(String targetDir) {

        String[] fileNames = new File(targetDir).list();
        if (fileNames != null) {
            if (targetDir.endsWith(File.separator)) {
                targetDir = targetDir.substring(0, targetDir.length() - 1);
            }

            for (String filename : fileNames) {
                String curPath = targetDir + File.separator + filename;
                File curFile = new File(curPath);
                if (curFile != null && curFile.exists()) {
                    if (curFile.isDirectory()) {
                        if (fullScan || scannedDirs.get(curPath) == null) {
                            scanDirectory(curPath);
                        }
                    } else {

                        // The extension match ignores case, so "app.APK" is collected too.
                        if (filename.toLowerCase().endsWith(".apk")) {
                            String lowerName = curPath.toLowerCase();
                            if (seenApkPaths.get(lowerName) == null) {
                                apkPaths.add(curPath);
                                seenApkPaths.put(lowerName, true);
                                Log.d("FullDiskCloudScanTask", curPath);
                            }

                        }

                        // Every plain file counts, not only archives. Progress is posted for files
                        // 1 to 19 and then for each ninth file (27, 36, 45 and so on), so files 20
                        // to 26 post nothing.
                        fileCount++;
                        if (fileCount < 20 || fileCount % 9 == 0) {
                            SecurityApplication.getEventBus().post(new ScanProgressEvent(fileCount, curPath));
                        }

                    }

                }
            }
        }
    }

    private void scanApkFiles(Context ctx) {

        PackageManager pm = ctx.getPackageManager();

        ArrayList<PackageInfo> packInfoList = new ArrayList<PackageInfo>();

        // inAppInfos is keyed by the first PackageInfo seen for a package and version.
        // pkgAPkInfoMap maps "package-versionCode" to that PackageInfo, so later copies join its
        // group.
        HashMap<PackageInfo, ApkPathGroup> inAppInfos = new HashMap<PackageInfo, ApkPathGroup>();
        HashMap<String, PackageInfo> pkgAPkInfoMap = new HashMap<String, PackageInfo>();


        for (String path : apkPaths) {

            // Files the package manager can't parse as an archive come back null and are skipped.
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info == null) { continue; }

            String identifier = info.packageName + "-" + String.valueOf(info.versionCode);
            PackageInfo holder = pkgAPkInfoMap.get(identifier);
            if (holder == null) {

                packInfoList.add(info);
                pkgAPkInfoMap.put(identifier, info);

                ApkPathGroup group = new ApkPathGroup();
                group.path = path;
                group.paths.add(path);
                inAppInfos.put(info, group);
            } else {

                ApkPathGroup group = inAppInfos.get(holder);
                group.paths.add(path);
            }

        }

        AppStore db = AppComponents.getInstance().getAppStore();
        // The hashing loop below walks packInfoList after this call, so whatever the call leaves
        // in the list decides which archives are sent.
        db.filterNewPackages(packInfoList);

        Log.d("FullDiskCloudScanTask", "病毒扫描，开始计算MD5...");


        CloudScanClient client = new CloudScanClient(new ScanConfig(ctx, R.raw.cloudscanconfig), ctx);

        List<CloudScanResult> scanItems = new ArrayList<CloudScanResult>();
        HashMap<CloudScanResult, PackageInfo> itemInfoMap = new HashMap<CloudScanResult, PackageInfo>();


        for (PackageInfo packageInfo : packInfoList) {

            // Only the group's first path is hashed; other copies with the same package and
            // version share its verdict.
            CloudScanResult item = CloudScanHelper.buildScanItemWithPath(packageInfo, inAppInfos.get(packageInfo).path);

            scanItems.add(item);
            itemInfoMap.put(item, packageInfo);

        }

        int itemCount = scanItems.size();

        int infectedCount = 0;
        int batchIndex = 0;
        int batchCount = 0;


        final int START_POS = 0;
        final int PAGE_SIZE = 200;

        int startPos = START_POS;
        int endPos = 0;

        // This list is shared with ScanMaster and is cleared so it holds only this run's
        // infections, which are appended below.
        ArrayList<VirusBean> virusList = ScanMaster.getInstance().getPending();
        virusList.clear();

        String androidId = CloudScanHelper.getAndroidId(ctx);

        ArrayList<AppScanRecord> safePackages = new ArrayList<AppScanRecord>();
        HashMap<String, Boolean> safePackageNames = new HashMap<String, Boolean>();
        HashMap<String, Boolean> infectedPackageNames = new HashMap<String, Boolean>();

        String response = "";
        boolean scanIncomplete = false;

        if (itemCount > 0) {

            // Batches hold 200 items. 450 items give 450/200+1 = 3 batches covering 0–200, 200–400
            // and 400–450. With 400 items the third batch starts at 400, which equals the end, so
            // the loop stops. With no items batchCount stays 0 and no request is sent.
            batchCount = itemCount / PAGE_SIZE + 1;
            Log.d("FullDiskCloudScanTask", "病毒扫描，上传数据判断病毒...");
        }

        while (batchIndex < batchCount) {
            startPos = batchIndex * PAGE_SIZE;
            endPos = startPos + PAGE_SIZE;
            if (endPos > itemCount) {
                endPos = itemCount;
            }

            if (startPos == endPos) {
                break;
            }


            // subList is a view, so the items that parseResponse updates are the same objects used
            // as itemInfoMap keys.
            List<CloudScanResult> subList = scanItems.subList(startPos, endPos);

            response = client.requestScan(androidId, subList);

            if (!TextUtils.isEmpty(response)) {

                Log.d("FullDiskCloudScanTask", "病毒扫描，获得返回结果...");

                // 将response 写入到subList 中去
                client.parseResponse(subList, response);


                //将扫描的结果写入数据表中去
                for (CloudScanResult cloudScanResult1 : subList) {

                    String pkg = cloudScanResult1.getPackageName().trim();
                    PackageInfo info = itemInfoMap.get(cloudScanResult1);
                    if (info == null) {
                        continue;
                    }

                    // The key is the package plus version code, e.g. "com.a-12", matching how
                    // archives were grouped.
                    String summaryKey = pkg + "-" + String.valueOf(info.versionCode);
                    if (CloudScanHelper.isSeriousLevel(cloudScanResult1.getLevel())) { //严重级别,发现了病毒

                        // Counts each infected result; the total goes into the final event.
                        infectedCount++;

                        final VirusBean virusBean = new VirusBean();
                        virusBean.appName = SystemUtils.getPackageLabel(ctx, pkg);
                        virusBean.virusName = cloudScanResult1.getVirusName();
                        virusBean.packageName = pkg;
                        virusBean.summary = cloudScanResult1.getSummary();
                        virusBean.scanMode = cloudScanResult1.getLevel();

                        ApkPathGroup group = inAppInfos.get(info);
                        // threatDescription records where the archive lives: the single path, or
                        // every copy joined by '~', e.g. "/a/x.apk~/b/x.apk".
                        if (group.paths.size() == 1) {
                            virusBean.threatDescription = group.path;
                        } else {
                            virusBean.threatDescription = TextUtils.join("~", group.paths);
                        }

                        virusList.add(virusBean);
                        infectedPackageNames.put(summaryKey, true);

                        Log.d("FullDiskCloudScanTask", "App: " + virusBean.appName + "发现病毒: " + virusBean.virusName);

                    } else { //安全等级，没有发现病毒

                        // A key already marked infected or safe is not recorded again, so each
                        // package-version is saved as safe at most once per run.
                        if (infectedPackageNames.get(summaryKey) == null &&
                            safePackageNames.get(summaryKey) == null) {

                            AppScanRecord record = new AppScanRecord();
                            record.packageName = pkg;
                            record.versionCode = info.versionCode;
                            record.virusFlag = false;
                            safePackages.add(record);
                            safePackageNames.put(summaryKey, true);
                        }
                    }
                }

            } else { // 上传数据异常，终止全盘扫描

                if (NetworkUtil.isNetworkAvailable(ctx)) {

                    Log.d("FullDiskCloudScanTask", "扫描结束，有网络状态下服务端超时错误");

                } else {

                    Log.d("FullDiskCloudScanTask", "病毒扫描，无网络错误...");
                }

                // An empty reply stops all remaining batches, but safe results from earlier
                // batches are still saved below.
                scanIncomplete = true;
                break;
            }

            batchIndex++;
        }

        // Safe records are stored only when at least one was found.
        if (!safePackages.isEmpty()) {
            AppComponents.getInstance().getAppStore().saveFullDiskApps(safePackages);
        }

        Log.d("FullDiskCloudScanTask", "病毒扫描结束...");

        // With no infections, type 3 signals no network or an incomplete cloud scan and type 4 a
        // normal finish with count 0.
        if (infectedCount == 0) {
            if (scanIncomplete || !NetworkUtil.isNetworkAvailable(ctx)) {
                SecurityApplication.getEventBus().post(new ScanProgressEvent(3, 0));

            } else {

                SecurityApplication.getEventBus().post(new ScanProgressEvent(4, 0));
            }

        } else {

            // With infections, one dep_sca_threat statistic lists them all before the finish event
            // carries the count.
            Statistics101Bean stat101 = new Statistics101Bean();
            stat101.operateId = "dep_sca_threat";
            stat101.statisticsObject = buildVirusSummary(virusList);

            StatisticsReporter.report(stat101);

            SecurityApplication.getEventBus().post(new ScanProgressEvent(4, infectedCount));
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Bridges the untyped override to the Void varargs version.
        return doInBackground((Void[]) params);
    }

    protected Void doInBackground(Void... params) {
        Log.d("FullDiskCloudScanTask", "开始全盘扫描apk...");

        ScanMaster master = ScanMaster.getInstance();
        // Cleared here as well as in scanApkFiles, so a run that stops before the cloud step
        // leaves no earlier infections behind.
        master.getPending().clear();

        Context ctx = SecurityApplication.getAppContext();

        // Has to run before the walk, because relativePaths drives the first phase.
        collectApkPaths(ctx);

        Set<String> dirs  = FileSetHelper.getStorageDirs(ctx);
        ArrayList<String> lastDirs = new ArrayList<String>();

        fileCount = 0;
        // In phase one, every subdirectory under a listed path is walked, whether or not it was
        // seen before.
        fullScan =true;

        java.util.Iterator<String> it = dirs.iterator();

        while (it.hasNext()) { //遍历目录
            String dir = it.next();

            if (new File(dir).exists()) {

                lastDirs.add(dir);
                for (String rPath : relativePaths) { //扫描每个目录下的apk
                    String path = dir + File.separator + rPath;
                    if (new File(path).exists()) {
                        scanDirectory(path);
                        // Marked after the walk so phase two can skip this path when it reaches it
                        // from the root.
                        scannedDirs.put(path, true);
                    }
                }
            }
        }

        // Phase two walks each existing storage root in full while skipping marked paths;
        // seenApkPaths keeps phase-one archives from being added twice.
        fullScan =false;
        // Without network, the remaining roots are not walked, and type 3 is posted instead of a
        // cloud scan.
        if (!NetworkUtil.isNetworkAvailable(ctx)) { //没有网络，则全盘扫描结束
            SecurityApplication.getEventBus().post(new ScanProgressEvent(3, 0));

        } else { // 有网络
            for (String dir : lastDirs) { // 扫描剩余文件
                scanDirectory(dir);
            }

            scanApkFiles(ctx);
        }

        return null;
    }

    
}
