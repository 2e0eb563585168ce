/*
 * Runs the privacy scan: clears earlier results in ScanMaster, then, in the background step,
 * counts browser history and search history as each setting allows and adds one result per kind
 * found. It posts a ScanCountEvent with the history total, then the post-execute step adds
 * clipboard texts when enabled, records elapsed time since onPreExecute under scan type 1, and
 * posts a ScanEvent with the total count and the number of history kinds found. The counters are
 * fields because they carry from one step to the next, and every stage checks ScanMaster.isStopped
 * so a stopped scan ends without its final events.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elrevex.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.List;

public class PrivacyScanTask extends BackgroundTask<Void, Void, Void> {

  private Context context;

  /**
   * Total items found; the background step sets the history part and the post-execute step adds
   * the clipboard count.
   */
  private int privacyCount;
  /**
   * Counts only the history kinds found (0 to 2); clipboard data never raises it.
   */
  private int foundTypeCount;

  private long startTime;

  public PrivacyScanTask() {
   context = SecurityApplication.getAppContext();
  }

  @Override
  protected Void doInBackground(Void... paramVarArgs) {
    // Reset on every run so a reused task does not carry counts over.
    privacyCount = 0;
    foundTypeCount = 0;

    int browserCount = 0;
    int historyCount = 0;

    AppSettings settings = AppComponents.getInstance().getSettings();
    AppComponents.getInstance().getConfigManager();

    BrowserHistoryReader reader = BrowserHistoryReader.getInstance();

    // 先清空缓存的结果
    ScanMaster scanMaster = ScanMaster.getInstance();
    // Results are cleared before scanning, so ScanMaster ends up holding only this run's findings.
    scanMaster.removeScanResults();

    BrowserUtils.isChromeInstalled(context);

    if (settings.isBrowserHistoryEnabled()) {
      // 扫描浏览痕迹
      if (scanMaster.isStopped()) {
        return null;
      }

      // The flag chooses browsing entries here and search entries below, from the same reader.
      List<BrowserEntry> historyItems = reader.loadEntries(context, false);
      browserCount = historyItems.size();

      Log.d("PrivacyScanTask", "扫描隐私，发现浏览痕迹: " + browserCount);

      if (browserCount > 0) {
        BrowserHistoryScanResult browserHistoryScanResult = new BrowserHistoryScanResult();
        browserHistoryScanResult.count = browserCount;

        scanMaster.addResult(browserHistoryScanResult);
      }
    }

    if (settings.isSearchHistoryEnabled()) {
      // 扫描搜索痕迹
      if (scanMaster.isStopped()) {
        return null;
      }

      List<BrowserEntry> historyItems = reader.loadEntries(context, true);
      historyCount = historyItems.size();

      if (historyCount > 0) {

        // 最多取前10个search content展示
        List<String> summaryList = new ArrayList<>();
        final int MAX_COUNT = 10;
        // Collects the first ten non-empty titles and stops; with 15 entries of which 3 have blank
        // titles, it takes titles until ten are gathered, while the reported count stays 15.
        for (int i = 0; i < historyCount; ++i) {
          BrowserEntry entry = historyItems.get(i);
          if (!TextUtils.isEmpty(entry.title)) {
            summaryList.add(entry.title);

            if (summaryList.size() >= MAX_COUNT) {
              break;
            }
          }
        }

        SearchHistoryScanResult searchHistoryScanResult = new SearchHistoryScanResult();
        searchHistoryScanResult.count = historyCount;
        searchHistoryScanResult.content = TextUtils.join(", ", summaryList);

        scanMaster.addResult(searchHistoryScanResult);

        Log.d("PrivacyScanTask", "扫描隐私，发现搜索记录痕迹: " + historyCount);
      }
    }

    privacyCount = browserCount + historyCount;

    // Each kind adds to foundTypeCount only when it had entries, so one run yields 0, 1 or 2.
    if (browserCount > 0) {
      foundTypeCount++;
    }
    if (historyCount > 0) {
      foundTypeCount++;
    }

    // 第一次扫描
    ConfigManager configManager = AppComponents.getInstance().getConfigManager();
    // The flag is cleared before reporting, so the first-scan statistic goes out at most once per
    // install; entrance carries the search count and tab the browser count.
    if (configManager.getBoolean("key_first_time_scan_browser", true)) {
      configManager.putBoolean("key_first_time_scan_browser", false);

      Statistics101Bean bean = new Statistics101Bean();
      bean.operateId = "exa_bro_scan";
      bean.entrance = String.valueOf(historyCount);
      bean.tab = String.valueOf(browserCount);

      StatisticsReporter.report(bean);
    }

    SecurityApplication.getEventBus()
        .post(new ScanCountEvent(privacyCount));

    return null;
  }

  @Override
  protected void onPreExecute() {
    startTime = System.currentTimeMillis();
  }

  @Override
  protected void onPostExecute(Void aVoid) {

    ScanMaster scanMaster = ScanMaster.getInstance();
    if (scanMaster.isStopped()) {
      return;
    }

    // Unlike the history results, the clipboard result is added even when no text is found; its
    // count goes into privacyCount but not into foundTypeCount.
    if (AppComponents.getInstance().getSettings().isClipboardContentEnabled()) {
      Log.d("PrivacyScanTask", "扫描隐私, 发现剪贴板数据");

      ClipboardScanner clipboardScanner = ClipboardScanner.getInstance();
      int clipboardCount = clipboardScanner.scanClipboard(context);
      privacyCount += clipboardCount;

      ClipboardScanResult clipboardScanResult = new ClipboardScanResult();
      clipboardScanResult.items = clipboardScanner.getClipboardTexts(context);

      ScanMaster.getInstance().addResult(clipboardScanResult);
    }

    // Uses startTime from onPreExecute, so the time covers both the background and the
    // post-execute steps.
    scanMaster.setScanTime(1, System.currentTimeMillis() - startTime);

    SecurityApplication.getEventBus().post(new ScanEvent(1,
        privacyCount, foundTypeCount));

    Log.d("PrivacyScanTask", "扫描隐私结束...");
  }
}
