package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the ad-folder list of the junk scan from the ad database (through AdPathStore): one
 * CleanAdBean per stored path, titled in the device language, else English, else by folder name.
 */
public class CleanAdLoader {

    private static CleanAdLoader instance;

    private final AdPathStore cache;
    /**
     * Rows of ad_path_table at the last load; -1 before the first load.
     */
    private int loadedRows = -1;

    private CleanAdLoader(Context context) {
        cache = AdPathStore.getInstance(context);
    }

    public static synchronized CleanAdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new CleanAdLoader(context);
        }
        return instance;
    }

    public ArrayList loadAds() {
        ArrayList ads = new ArrayList();
        ArrayList paths = cache.getAdPaths();
        Map titles = cache.getTitleMap();
        loadedRows = countRows();
        if (paths == null) {
            return ads;
        }
        String lang = Locale.getDefault().getLanguage();
        for (Object item : paths) {
            CleanAdPathBean pathBean = (CleanAdPathBean) item;
            CleanAdBean ad = new CleanAdBean();
            ad.setDbKey(pathBean.getAdId());
            ad.setPath(pathBean.getPath());
            String title = titles == null ? null : (String) titles.get(pathBean.getAdId() + "#" + lang);
            if (TextUtils.isEmpty(title) && titles != null) {
                title = (String) titles.get(pathBean.getAdId() + "#en");
            }
            ad.setTitle(TextUtils.isEmpty(title) ? FileChecker.getFileName(pathBean.getPath()) : title);
            ads.add(ad);
        }
        return ads;
    }

    /**
     * True before the first load and whenever the stored paths changed in number since.
     */
    public boolean needsUpdate() {
        return loadedRows < 0 || countRows() != loadedRows;
    }

    private int countRows() {
        Cursor cursor = cache.query("ad_path_table", new String[]{"ad_id"}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
