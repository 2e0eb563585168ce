/*
 * Clears saved search queries from the stock browser and, when installed, Chrome, then reports
 * completion. run calls clearSearches, which queues a provider delete to the main thread and calls
 * Browser.clearSearches by reflection. It then deletes every Chrome search row, notifies the
 * optional listener and posts ScanCode(1).
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Browser;
import android.util.Log;

import com.elrevex.security.application.SecurityApplication;

import java.lang.reflect.Method;

public class SearchCleaner implements Runnable {
    private Context context;
    private ContentResolver resolver;
    private Uri browserSearchesUri;
    private Uri chromeSearchesUri;
    private ScanCallbacks.ScanCallback listener;

    public SearchCleaner(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
        browserSearchesUri = Uri.parse("content://browser/searches");
        chromeSearchesUri = Uri.parse("content://com.android.chrome.browser/searches");
    }

    public void clearChromeSearches() {
        try {
            // A null selection deletes every row in Chrome's searches table; failures are only
            // printed.
            int count = resolver.delete(chromeSearchesUri, null, null);
            Log.d(">>> browser cleaner", "clear search count " + count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(ScanCallbacks.ScanCallback listener) {
        this.listener = listener;
    }

    public void clearSearches() {
        //先用 SQL
        SecurityApplication.postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    resolver.delete(browserSearchesUri, null, null);
                    Log.d(">>> browser cleaner", "clearSearch sql ok");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(">>> browser cleaner", "clearSearch error!");
                }
            }
        });

        try {
            // Where Browser has no clearSearches method, getMethod throws and only the trace is
            // printed; the log line after it still runs.
            Method clearHistory = Browser.class.getMethod("clearSearches", ContentResolver.class);
            clearHistory.setAccessible(true);
            clearHistory.invoke(Browser.class, resolver);
            Log.d(">>> browser cleaner", "clearSearch reflection ok");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(">>> browser cleaner", "clear search");
    }

    @Override
    public void run() {
        clearSearches();
        if (BrowserUtils.isChromeInstalled(context)) {
            clearChromeSearches();
        }

        // The listener is optional; without setListener only the bus event is posted.
        if (null != listener) {
            listener.onCountChanged(4, 0);
        }
        SecurityApplication.getEventBus().post(new ScanCode(1));
    }
}
