/*
 * Scans each mounted storage directory for ad folders reported by CleanAdManager, totals their
 * sizes on a background task and can delete them afterwards. requestScan starts a ScanTask unless
 * one is marked running, and its doInBackground runs doScan. doScan calls scanCachePath per
 * storage root, which walks each ad folder through scanDirectory, the anonymous scanListener and
 * visitFile in turn, adding file counts and sizes to that ad's bean. results, cachePaths and
 * currentItem are instance state that all these methods share, and a scan changes them on the pool
 * thread. Once the results are sorted, their summed size is posted as a ScanEvent and stored on
 * ScanMaster's process result.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import com.elrevex.security.application.SecurityApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class JunkScanManager {

    private Context context;
    private static JunkScanManager instance;
    /**
     * True from ScanTask.onPreExecute until onPostExecute; requestScan starts no new task while it
     * is set.
     */
    private boolean scanning = false;
    private AppStore dataStore;
    private ScanMaster taskController;
    /**
     * Set in scanDirectory to the directory being listed at depth 1, but only in a non-cache scan.
     */
    private String rootPath;
    /**
     * Ad beans collected by scanCachePath for every storage root; emptied at the start of each
     * scan and drained by deleteJunk.
     */
    private ArrayList results = new ArrayList();
    /**
     * Folder bean for the directory listed most recently; each directory that scanDirectory or
     * visitFile starts on gets a fresh bean here, and only files under its path add to its size.
     */
    private CleanBigFolderBean currentItem = new CleanBigFolderBean();
    /**
     * Lower-cased paths of every ad folder found in this scan; a non-cache scan skips all entries
     * of a directory whose own path is in this set.
     */
    private HashSet cachePaths = new HashSet();
    /**
     * 集合排序用比较器
     */
    private SizeOrderComparator sizeComparator = new SizeOrderComparator();
    /**
     * Orders each directory listing so plain files come before subdirectories.
     */
    private JunkScanManager.FileOrderComparator fileComparator = new JunkScanManager.FileOrderComparator();
    private long scanStartTime = 0L;
    /**
     * Visitor handed to scanDirectory for ad scans; it updates the passed bean for each child
     * entry and recurses into directories.
     */
    private JunkScanManager.ScanListener scanListener = new JunkScanManager.ScanListener() {
        // Files add one to the bean's file count and their length to its size. Directories add one
        // to its folder count unless depth is 0, then are descended into through visitFile. For ad
        // folder /a holding dir /a/b (seen at depth 0) and /a/b/c (seen at depth 1), the folder
        // count ends at 1. Entries that are neither a file nor a directory change nothing.
        private void visitBean(String root, int depth, File file, boolean cacheScan, JunkScanManager.ScanListener listener, CleanAdBean ad) {
            // The ad's title replaces the folder name that scanDirectory gave currentItem, so the
            // folder bean carries the ad's name.
            if(JunkScanManager.this.currentItem != null) {
                JunkScanManager.this.currentItem.setTitle(ad.getTitle());
            }

            if(file.isFile()) {
                ad.setFileCount(ad.getFileCount() + 1);
                ad.setSize(ad.getSize() + file.length());
                JunkScanManager.this.accumulateFileSize(file);
            } else if(file.isDirectory()) {
                if(depth != 0) {
                    ad.setFolderCount(ad.getFolderCount() + 1);
                }

                JunkScanManager.this.visitFile(root, depth, file, cacheScan, listener, ad);
            }

        }

        // With a null bean the entry is ignored, so a walk with no bean only lists directories.
        public void visit(String root, int depth, File file, boolean cacheScan, Object bean) {
            if(bean != null) {
                this.visitBean(root, depth, file, cacheScan, this, (CleanAdBean)bean);
            }

        }
    };

    /**
     * Called only from getInstance, so the context, store and ScanMaster are fetched once per
     * process.
     */
    private JunkScanManager() {
        this.context = SecurityApplication.getAppContext();
        this.dataStore = AppComponents.getInstance().getAppStore();
        this.taskController = ScanMaster.getInstance();
    }

    /**
     * 获取扫描器实例。
     */
    public static synchronized JunkScanManager getInstance() {
        // The method is synchronized, so two threads calling at once still share one instance.
        if (instance == null) {
            instance = new JunkScanManager();
        }
        return instance;
    }

    /**
     * 把当前扫描的目录的文件大小累加到当前目录统计大小中。
     *
     * @param file 文件。
     */
    private void accumulateFileSize(File file) {
        // Plain string prefix test: /sd/ad/x.log counts toward a current folder of /sd/ad, while a
        // file outside that path leaves its size unchanged.
        if (file.getPath().startsWith(this.currentItem.getPath())) {
            this.currentItem.setSize(this.currentItem.getSize() + file.length());
        }
    }

    /**
     * 扫描广告文件夹。
     *
     * @param root 广告所在的根目录。
     */
    private void scanCachePath(String root) {
        long startTime = System.currentTimeMillis();
        // Ad beans for this root are requested with the paths from getExcludedPaths passed along;
        // each returned bean is then walked on disk.
        ArrayList list = CleanAdManager.getInstance(this.context).filterAds(root, this.getExcludedPaths());
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            CleanAdBean bean = (CleanAdBean) iterator.next();
            String path = bean.getPath();
            // Every found ad starts out checked and expanded.
            bean.setChecked(true);
            bean.setExpanded(true);
            // Lower-cased so the later lookup in scanDirectory ignores letter case.
            this.cachePaths.add(path.toLowerCase());
            File file = new File(path);
            // Depth 0 with cacheScan true means the depth limit in scanDirectory never stops an ad
            // walk.
            this.scanDirectory(root, file, 0, true, this.scanListener, bean);
        }

        // Beans are added only after their counts and sizes were filled in by the walk.
        this.results.addAll(list);
        Logger.info("JunkScanManager", "\u83b7\u53d6\u5e7f\u544a - \u8017\u65f6 \uff1a" + (System.currentTimeMillis() - startTime));
    }

    /**
     * 访问目录。
     *
     * @param root             根目录。
     * @param depth            扫描深度。
     * @param file             要访问的目录。
     * @param isCacheFile      是否缓存文件。
     * @param scanListener     扫描访问者。
     * @param cleanAdGroupBean 要访问的广告目录。
     */
    private void visitFile(String root, int depth, File file, boolean isCacheFile, JunkScanManager.ScanListener scanListener, Object cleanAdGroupBean) {
        try {
            File[] files = file.listFiles();
            // currentItem points at this directory before descending, so it keeps this directory
            // even when scanDirectory returns early on a null listing.
            this.currentItem = new CleanBigFolderBean();
            this.currentItem.setPath(file.getPath());
            this.currentItem.setTitle(FileChecker.getFileName(file.getPath()));
            this.currentItem.setSize(0L);
            this.currentItem.setFolder(true);
            this.scanDirectory(root, file, depth + 1, isCacheFile, scanListener, cleanAdGroupBean);
        } catch (StackOverflowError error) {
            Logger.error("JunkScanManager", "StackOverflowError : " + file.getPath());
        }

    }

    /**
     * 根据大小对结果进行排序。
     *
     * @param results 要排序的结果。
     */
    private void sortResults(ArrayList results) {
        // Sorts each group's children and then the groups themselves, largest size first.
        int size = results.size();

        for (int i = 0; i < size; ++i) {
            CleanGroupBean group = (CleanGroupBean) results.get(i);
            ArrayList list = group.getChildren();
            if (!list.isEmpty()) {
                Collections.sort(list, this.sizeComparator);
            }
        }

        Collections.sort(results, this.sizeComparator);
    }

    private void clearList(List list) {
        // Null-tolerant, so callers need not check before clearing.
        if (list != null) {
            list.clear();
        }

    }


    /**
     * 扫描文件夹并返回结果。
     *
     * @param root             根目录。
     * @param file             要扫描的目录。
     * @param depth            扫描深度。
     * @param cacheScan        是否扫描广告。
     * @param scanListener     扫描访问者。
     * @param cleanAdGroupBean 广告说明bean。
     */
    @SuppressLint("SdCardPath")
    private boolean scanDirectory(String root, File file, int depth, boolean cacheScan, JunkScanManager.ScanListener scanListener, Object cleanAdGroupBean) {
        // Non-cache walks stop listing below depth 4, while cache walks have no limit. Depth 0
        // lists the ad folder itself, and each visitFile adds one, so a non-cache folder at depth
        // 5 is not opened.
        if (depth <= 4 || cacheScan) {

            try {
                File[] files = file.listFiles();
                // A null listing (an unreadable entry or a non-directory) counts as done, not as
                // stopped.
                if (files == null) {
                    return true;
                }

                if (depth == 1 && !cacheScan && !file.getPath().equals(this.rootPath)) {
                    this.rootPath = file.getPath();
                }

                this.currentItem = new CleanBigFolderBean();
                this.currentItem.setPath(file.getPath());
                this.currentItem.setTitle(FileChecker.getFileName(file.getPath()));
                this.currentItem.setSize(0L);
                this.currentItem.setFolder(true);
                // asList is backed by the array, so the sort reorders the listing in place. Files
                // must come first: descending into a subdirectory replaces currentItem, and
                // accumulateFileSize would then drop this directory's own files because they fail
                // the prefix test.
                List fileList = Arrays.asList(files);
                Collections.sort(fileList, this.fileComparator);
                Iterator iterator = fileList.iterator();

                while (iterator.hasNext()) {
                    File file1 = (File) iterator.next();
                    // Checked before each entry; a stop request ends the walk at once and reports
                    // false.
                    if (this.taskController.isStopped()) {
                        return false;
                    }
                    // An entry is skipped in two cases: it is ScanPaths.EXCLUDED_DIR directly
                    // under the storage root at depth 0, or this is a non-cache walk and the
                    // directory being listed is a known ad folder.
                    if ((depth != 0 || !file.getPath().equals(root) || !file1.getPath().equals(ScanPaths.EXCLUDED_DIR)) && (cacheScan || !this.cachePaths.contains(file.getPath().toLowerCase()))) {
                        scanListener.visit(root, depth, file1, cacheScan, cleanAdGroupBean);
                    }
                }
            } catch (Exception e) {
                // Any other failure is printed and the walk still reports true.
                e.printStackTrace();
            }
        }

        return true;
    }


    private void clearResults() {
        this.results.clear();
    }

    /**
     * 开始扫描缓存。
     */
    private void startScan() {
        Logger.info("JunkScanManager", "executeScanTask!");
        Logger.warn("JunkScanManager", "\u771f\u6b63\u5f00\u59cbJunkFile\u626b\u63cf");
        // Results are emptied on the caller's thread before the task is queued on BackgroundTask's
        // shared pool.
        this.clearResults();
        (new JunkScanManager.ScanTask()).executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * 开始激动人心的扫描啦
     */
    private void doScan() {
        // Without this clear, ad folders from an earlier scan would still filter the new one.
        this.cachePaths.clear();
        this.clearList(this.results);
        // With storage not mounted, nothing is scanned and no ScanEvent or size is posted.
        if (StorageUtils.isMounted()) {
            Set directories = FileSetHelper.getStorageDirs(this.context);
            Iterator iterator = directories.iterator();

            while (iterator.hasNext()) {
                String directory = (String) iterator.next();
                File file = new File(directory);
                if (file.exists()) {
                    Logger.info("JunkScanManager", "SD\u5361\u8def\u5f84\uff1a" + file.getPath() + "\u3002\u5f00\u59cb\u5e94\u7528\u7f13\u5b58\u8def\u5f84\u626b\u63cf!");

                    scanCachePath(directory);
                }
            }

            this.sortResults(this.results);
            long totalSize = 0L;

            // The loop header does the summing: after the body fetches a bean, the update clause
            // adds its size, so beans of 3000 and 5000 bytes give 8000.
            CleanAdBean bean;
            // The total is held in a long, so totals above about 2 GB are kept whole.
            for (Iterator resultIterator = this.results.iterator(); resultIterator.hasNext(); totalSize = bean.getSize() + totalSize) {
                bean = (CleanAdBean) resultIterator.next();
            }
            // Posted from the pool thread that runs doScan.
            SecurityApplication.getEventBus().post(new ScanEvent(2, totalSize, 0));
            ScanMaster.getInstance().getProcessResult().adJunkSize = totalSize;
        }
    }


    /**
     * Each item from getConfigItems is cast to CleanIgnoreAdBean, so every stored item must be of
     * that type; the result is the ignore set passed to filterAds.
     */
    private HashSet getExcludedPaths() {
        HashSet path = new HashSet();
        List items = this.getConfigItems();
        Iterator iterator = items.iterator();

        while (iterator.hasNext()) {
            CleanBean item = (CleanBean) iterator.next();
            path.add(((CleanIgnoreAdBean) item).getPath());
        }

        return path;
    }

    /**
     * 请求扫描
     */
    public void requestScan() {
        Logger.warn("JunkScanManager", "\u8bf7\u6c42JunkFile\u626b\u63cf");
        // Only the flag guards this call; it is set later, in onPreExecute.
        if (!this.scanning) {
            Logger.warn("JunkScanManager", "\u5f00\u59cbJunkFile\u626b\u63cf");
            this.startScan();
        }

    }

    public List getConfigItems() {
        return this.dataStore.getAppList();
    }

    public void deleteJunk() {
        // Removes beans from the front one at a time, so results ends empty, and deletes every
        // folder in each bean's path set. The current time is then saved under
        // key_junk_protect_last_junk_time.
        for (int count = this.results.size(); 0 < count; --count) {
            CleanGroupBean bean = (CleanGroupBean) this.results.remove(0);
            HashSet pathSet = bean.getPathSet();
            Iterator iterator = pathSet.iterator();

            while (iterator.hasNext()) {
                String s = (String) iterator.next();
                Logger.debug("JunkScanManager", "Delete folder " + s);

                FileChecker.deleteDirectory(s);
            }
        }
        AppComponents.getInstance().getConfigManager().putLong("key_junk_protect_last_junk_time", System.currentTimeMillis());
    }

    /**
     * Called by scanDirectory once for each child entry it keeps; bean is handed through unchanged
     * from the caller.
     */
    interface ScanListener {
        void visit(String root, int depth, File file, boolean cacheScan, Object bean);
    }

    /**
     * Files compare lower than directories, and two of the same kind compare equal.
     * Collections.sort is stable, so within each kind the listFiles order is kept.
     */
    class FileOrderComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return this.compareFiles((File) o1, (File) o2);
        }

        public int compareFiles(File f1, File f2) {
            boolean dir1 = f1.isDirectory();
            boolean dir2 = f2.isDirectory();
            return dir2 && !dir1 ? -1 : (dir1 && !dir2 ? 1 : 0);
        }
    }


    /**
     * Descending by size: items of 10 and 4 give -1, so the 10 is sorted first; equal sizes give
     * 0.
     */
    class SizeOrderComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return this.compareItems((CleanItemBean) o1, (CleanItemBean) o2);
        }

        public int compareItems(CleanItemBean item1, CleanItemBean item2) {
            return item1.getSize() > item2.getSize() ? -1 : (item1 == item2 || item1.getSize() == item2.getSize() ? 0 : 1);
        }
    }


    class ScanTask extends BackgroundTask<Void, Void, Void> {
        private long startTime;

        private ScanTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The start time feeds the duration sent to ScanMaster.setScanTime when the task ends.
            this.startTime = System.currentTimeMillis();
            Logger.debug("JunkScanManager", "\u5f02\u6b65\u626b\u63cf\u7ebf\u7a0b\u51c6\u5907\u5f00\u59cb");
            // Set here, not in requestScan, so the flag turns on only once the task begins.
            JunkScanManager.this.scanning = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Logger.debug("JunkScanManager", "\u5f02\u6b65\u626b\u63cf\u7ebf\u7a0b\u540e\u53f0\u4efb\u52a1\u5f00\u59cb");
            JunkScanManager.this.doScan();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // The flag is cleared before refreshAds and the timing report, so a new requestScan is
            // accepted from here on.
            JunkScanManager.this.scanning = false;
            CleanAdManager.getInstance(JunkScanManager.this.context).refreshAds();
            long diffTime = System.currentTimeMillis() - this.startTime;
            ScanMaster.getInstance().setScanTime(2, diffTime);
        }
    }

}
