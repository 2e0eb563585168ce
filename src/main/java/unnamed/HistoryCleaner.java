/*
 * Clears browsing history from the stock browser and, when installed, Chrome, then reports
 * completion. run is the entry point. It clears stock history with a provider delete plus a
 * reflective Browser.clearHistory call queued to the main thread. It clears Chrome by deleting
 * unbookmarked rows and zeroing visits on bookmarks. It then notifies the optional listener and
 * posts ScanCode(0) on the event bus.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Browser;
import android.util.Log;

import com.elrevex.security.application.SecurityApplication;

import java.lang.reflect.Method;

public class HistoryCleaner implements Runnable {
    private Context context;
    private ContentResolver resolver;
    private Uri browserBookmarksUri;
    private Uri chromeBookmarksUri;
    private ScanCallbacks.ScanCallback listener;

    public HistoryCleaner(Context context) {
        // Only the application context is kept; the resolver comes from the context passed in.
        this.context = context.getApplicationContext();
        resolver = context.getContentResolver();
        browserBookmarksUri = Uri.parse("content://browser/bookmarks");
        chromeBookmarksUri = Uri.parse("content://com.android.chrome.browser/bookmarks");
    }

    public void clearChromeHistory() {
        try {
            // Rows with bookmark 0 are history only and are deleted. The next delete removes only
            // visited history rows, so visited bookmarks are kept for the later update.
            int removed = resolver.delete(chromeBookmarksUri, "bookmark = ?", new String[]{"0"});
            resolver.delete(chromeBookmarksUri, "bookmark = ? and visits > ?", new String[]{"0", "0"});
            ContentValues values = new ContentValues();
            values.put("visits", 0);
            // Bookmarks survive and only their visit counts are reset. The logged total adds the
            // rows removed by the first delete and the bookmarks reset here.
            removed += resolver.update(chromeBookmarksUri, values, "bookmark = ? and visits > ?", new String[]{"1", "0"});

            Log.d(">>> browser cleaner", "clear chrome history:" + removed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(ScanCallbacks.ScanCallback listener) {
        this.listener = listener;
    }

    public void clearDefaultHistory() {
        try {
            // Deletes stock rows that are not bookmarks and have been visited; bookmarked rows are
            // left as they are.
            resolver.delete(browserBookmarksUri, "bookmark = ? and visits > ?", new String[]{"0", "0"});
            Log.d(">>> browser cleaner", "clear default browser SQL");
        } catch (Exception e) {
            e.printStackTrace();

            Log.e(">>> browser cleaner", "clearHistory error!");
        }

        // The reflective call is queued to the main thread, so it can finish after run has already
        // reported completion. Where Browser has no clearHistory method, getMethod throws and only
        // the trace is printed.
        SecurityApplication.postToMain(new Runnable() {

            @Override
            public void run() {
                try {
                    Method clearHistory = Browser.class.getMethod("clearHistory", ContentResolver.class);
                    clearHistory.setAccessible(true);
                    clearHistory.invoke(Browser.class, resolver);
                    Log.d(">>> browser cleaner", "clear default browser history reflection ok");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d(">>> browser cleaner", "clear history finished");
            }
        });
    }

    @Override
    public void run() {
        clearDefaultHistory();
        if (BrowserUtils.isChromeInstalled(context)) {
            clearChromeHistory();
        }
        
        // The listener is optional and must be set through setListener before run; without it only
        // the bus event is posted.
        if (null != listener) {
            listener.onCountChanged(3, 0);
        }
        SecurityApplication.getEventBus().post(new ScanCode(0));
    }
}
