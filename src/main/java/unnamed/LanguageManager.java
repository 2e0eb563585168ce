/*
 * Keeps the catalogue of language packs in one map keyed by locale code: built-in packs come from
 * a resource array and downloaded packs from a saved JSON list. It also serves translated strings
 * from whichever pack is active. onStop fills the map, resolves the saved or system locale and
 * loads it. A built-in pack only changes the locale of LanguageResources, while a downloaded pack
 * is parsed from an XML file into the translations map that getStringById and getStringArrayById
 * read. Network work goes through one Volley queue, and results reach the app as event-bus events
 * and optional ResultCallbacks.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.LocaleValue.ValueType;

public class LanguageManager extends StartStopController {

    private static final String TAG = "LanguageManager";

    /**
     * Name to LocaleValue entries from the last downloaded pack that parsed to a non-empty map;
     * switching to a built-in pack leaves it untouched, and it is only ever cleared right before a
     * successful replacement.
     */
    private final HashMap translations = new HashMap();
    /**
     * Locale key (such as "en_US" or "pt") to LanguageBean; insertion order puts built-in packs
     * first, in resource-array order, then packs found only in the downloaded list, and
     * getPackageList returns them in this order.
     */
    private final LinkedHashMap packages = new LinkedHashMap();
    private final Context context;

    /**
     * Used as the fallback when neither the saved nor the system locale names an installed pack;
     * it changes only when setCurrentLanguage finds the requested pack.
     */
    private String currentLanguage = "en_US";
    private LanguageResources resources;

    private RequestQueue requestQueue;
    private Response.Listener packageListListener;
    private PackageListErrorListener packageListErrorListener;


    /**
     * One instance is shared by every list request and holds no callback, so a failed request
     * posts only an HttpResponse event and never reaches a ResultCallback passed to
     * requestPackageList.
     */
    class PackageListErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Stays -1 with a null message when the error carries no network response, such as a
            // timeout, which lets subscribers tell it apart from an HTTP status failure.
            int code = -1;
            String response = null;
            if (error != null && error.networkResponse != null) {
                code = error.networkResponse.statusCode;
                response = error.getMessage();
            }
            postEvent(new HttpResponse(code, response));
        }
    }

    /**
     * fetchPackageList reuses one instance with no callback, while requestPackageList builds one
     * per call that reports success with a null result once the map is refreshed.
     */
    class PackageListListener implements Response.Listener {

        private ResultCallback callback;


        public PackageListListener() {
        }

        public PackageListListener(ResultCallback callback) {
            this.callback = callback;
        }

        public void handleResponse(String response) {

            // Records the time of this successful check before the body is saved and parsed.
            AppComponents.getInstance().getConfigManager().putLong(
                    "key_language_update_check_time", System.currentTimeMillis());

            Logger.debug(TAG, "[requestlangPackages] - " + response);

            // The body must be stored first because loadDownloadedPackages reads the list back
            // from storage, not from this response.
            LanguageFiles.saveLanguagesData(context, response);

            loadDownloadedPackages();

            // The posted list is new, but it holds the same live LanguageBean objects as the map.
            postEvent(new HttpResponse(200, new ArrayList(packages
                    .values())));

            if (callback != null) {
                callback.onResult(null, true);
            }
        }

        @Override
        public void onResponse(Object response) {
            handleResponse((String) response);
        }
    }

    class DownloadErrorListener implements Response.ErrorListener {

        private String localeKey;
        private ResultCallback callback;

        public DownloadErrorListener(String localeKey, ResultCallback callback) {
            super();
            this.localeKey = localeKey;
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            int code = -1;
            String response = null;
            if (error != null && error.networkResponse != null) {
                code = error.networkResponse.statusCode;
                response = error.getMessage();
            }
            // The pack is no longer "downloading"; the empty path tells listeners it failed.
            LanguageBean pkg = (LanguageBean) packages.get(localeKey);
            if (pkg != null) {
                pkg.setStatus(0);
            }
            postEvent(new DownloadResult(code, response, localeKey, ""));

            if (callback != null) {
                callback.onResult(null, false);
            }
        }
    }

    /**
     * Receives the response string, logged and posted as the saved file path; an empty path is
     * ignored, so neither the installed flag, the event nor the callback fires for it.
     */
    class DownloadListener implements Response.Listener {

        private String localeKey;
        private ResultCallback callback;

        public DownloadListener(String localeKey, ResultCallback callback) {
            super();
            this.localeKey = localeKey;
            this.callback = callback;
        }

        public void handleResponse(String path) {
            Logger.debug(TAG, "[downloadLanguagePackage] path - " + path);
            if (!TextUtils.isEmpty(path)) {
                LanguageBean pkg = (LanguageBean) packages.get(localeKey);
                if (pkg != null) {
                    // Marking the entry installed lets onStop and the tip dialog treat this pack
                    // as loadable without downloading it again.
                    pkg.setInstalled(true);
                }
                postEvent(new DownloadResult(200, localeKey, path));

                if (callback != null) {
                    callback.onResult(null, true);
                }
            }
        }

        @Override
        public void onResponse(Object response) {
            handleResponse((String) response);
        }
    }

    /**
     * Uses the US locale for case changes so device casing rules cannot alter codes: ("EN", "us")
     * gives "en_US", ("zh", "") gives "zh", and an empty language throws IllegalArgumentException.
     */
    public static String buildLocaleCode(String languageCode, String countryCode) {
        if (TextUtils.isEmpty(languageCode)) {
            throw new IllegalArgumentException("languageCode can't not be EMPTY!");
        }
        StringBuffer sb = new StringBuffer();
        sb.append(languageCode.toLowerCase(Locale.US));
        if (!TextUtils.isEmpty(countryCode)) {
            sb.append("_");
            sb.append(countryCode.toUpperCase(Locale.US));
        }
        return sb.toString();
    }

    /**
     * 解析语言包
     */
    public static Map parseLanguageFile(Context context, String localeFilePath) {
        // Stays empty when the path is empty or fails FileChecker; on any parse or I/O exception
        // the entries read so far are kept, so a damaged file yields a partial map instead of an
        // error.
        Map map = new HashMap();
        if (!TextUtils.isEmpty(localeFilePath) && FileChecker.isValidFile(localeFilePath)) {
            try {
                FileInputStream stream = new FileInputStream(localeFilePath);
                XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
                int type = pullParser.getEventType();
                pullParser.setInput(stream, "utf-8");
                do {
                    switch (type) {
                        case XmlPullParser.START_TAG: {
                            String tag = pullParser.getName();
                            // parseStringArray consumes everything up to the matching end tag, and
                            // this loop's next() resumes after it.
                            if ("string-array".equals(tag)) {
                                parseStringArray(map, pullParser);
                            } else if ("string".equals(tag)) {
                                String key = pullParser.getAttributeValue(null, "name");
                                LocaleValue value = new LocaleValue();
                                value.type = ValueType.STRING;
                                value.value = pullParser.nextText();
                                if (Logger.enabled) {
                                    Logger.debug(TAG, "解析" + key + "-" + value.value);
                                }
                                // A string with empty text is dropped, so lookups for it miss and
                                // return null; a repeated name keeps the last value in the file.
                                if (!TextUtils.isEmpty(value.value)) {
                                    map.put(key, value);
                                }
                            }
                            break;
                        }
                    }
                } while ((type = pullParser.next()) != XmlPullParser.END_DOCUMENT);

            } catch (Exception e) {

                if (Logger.enabled) {
                    Logger.debug(TAG, "解析出错: " + e.toString());

                    StackTraceElement[] arr = e.getStackTrace();
                    for (StackTraceElement item : arr) {
                        Logger.debug(TAG, item.toString());
                    }
                }
            }
        }
        return map;
    }

    private void postEvent(Object event) {
        SecurityApplication.getEventBus().post(event);
    }

    /**
     * 设置正在使用的pkg
     */
    private void setCurrentLanguage(String langCode, boolean saveIt) {

        // - reset old pkg
        LanguageBean oldPkg = findPackage(currentLanguage);
        // The old pack is reset even when the new code is unknown; in that case currentLanguage
        // keeps its old value but its pack is no longer marked 1.
        if (oldPkg != null) {
            oldPkg.setStatus(0);
        }

        // - set new pkg
        LanguageBean pkg = findPackage(langCode);
        if (pkg != null) {
            currentLanguage = langCode;

            pkg.setStatus(1);
        }

        // The requested code is saved whether or not a pack was found for it.
        if (saveIt) {
            AppComponents.getInstance().getSettings().saveLanguage(langCode);
        }
    }

    private void loadLanguage(String language, boolean notifyChange, boolean saveIt) {
        // An empty or unknown language changes nothing: no status change, no save and no event.
        if (!TextUtils.isEmpty(language)) {

            LanguageBean pkg = findPackage(language);
            if (pkg != null) {
                if (pkg.isInternal()) {
                    // findPackage may have matched a language-only key, but the locale is split
                    // from the requested code, not from the pack's key.
                    String[] arr = LanguageParser.splitLocale(language);
                    resources.setLocale(arr[0], arr[1]);

                } else {
                    Map lang = parseLanguageFile(context, LanguageFiles.getLanguageFilePath
                            (context, language));
                    if (Logger.enabled) {
                        Logger.debug(TAG, "======= 语言解析完毕 ======");
                        Iterator i = lang.keySet().iterator();
                        while (i.hasNext()) {
                            String key = (String) i.next();
                            Logger.debug(TAG, key + " - " + lang.get(key));
                        }
                        Logger.debug(TAG, "=========================");
                    }
                    // If the file yields no entries, the previous translations stay in place, yet
                    // the pack below still becomes current.
                    if (lang != null && !lang.isEmpty()) {
                        translations.clear();
                        translations.putAll(lang);
                        resources.setLocale("en", "US");
                    }
                }

                setCurrentLanguage(language, saveIt);

                if (notifyChange) {
                    // Only switchLanguage and reapplyCurrent ask for this event; loading at
                    // startup stays silent.
                    postEvent(new StringHolder(language));
                }
            }
        }
    }

    /**
     * Expects the parser on a string-array start tag and appends each item's text in order,
     * including empty text, until the closing string-array tag. There it stores the array under
     * its name attribute and returns to parseLanguageFile; an array without a name attribute is
     * discarded.
     */
    private static void parseStringArray(Map map, XmlPullParser pullParser) throws IOException,
            XmlPullParserException {
        int type = pullParser.getEventType();
        String tagName = null;
        String name = null;
        LocaleValue value = null;
        do {
            switch (type) {
                case XmlPullParser.START_TAG: {
                    tagName = pullParser.getName();
                    if ("string-array".equals(tagName)) {
                        name = pullParser.getAttributeValue(null, "name");
                        value = new LocaleValue();
                        value.type = ValueType.STRING_ARRAY;
                    } else if ("item".equals(tagName)) {
                        if (value != null) {
                            value.addItem(pullParser.nextText());
                        }
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    if ("string-array".equals(pullParser.getName())) {
                        if (name != null && value != null) {
                            map.put(name, value);
                        }
                        return;
                    }
                    break;
                }
            }
        } while ((type = pullParser.next()) != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Lookups use the resource entry name, so an entry in a downloaded file must carry the app's
     * resource name, e.g. R.string.common_cancel maps to "common_cancel".
     */
    private String getResourceName(int resId) {
        return context.getResources().getResourceEntryName(resId);
    }

    /**
     * Returns null when the name is missing or holds an array. A hit is trimmed and each backslash
     * followed by n becomes a real newline, so the text a\nb renders on two lines.
     */
    private String lookupString(String name) {
        String v = null;
        LocaleValue value = (LocaleValue) translations.get(name);
        if (value != null && value.type == ValueType.STRING) {
            if (Logger.enabled)
                Logger.debug(TAG, "||" + currentLanguage + "||资源[" + name + "] - 命中.");
            v = value.value.trim();
            v = v.replace("\\n", "\n");
        } else {
            if (Logger.enabled)
                Logger.debug(TAG, "||" + currentLanguage + "||资源[" + name + "] - 未命中.");
        }
        return v;
    }

    /**
     * Null both for a miss and for an array without items, since getItems returns null when empty.
     */
    private String[] lookupStringArray(String name) {
        LocaleValue value = (LocaleValue) translations.get(name);
        if (value != null && value.type == ValueType.STRING_ARRAY) {
            return value.getItems();
        }
        return null;
    }

    private void loadBuiltInPackages() {

        // - load raw packages
        String[] raw = context.getResources().getStringArray(R.array.built_in_languages);
        // Each entry is display name, '#', locale; entries without exactly one '#' are skipped,
        // and the locale text is stored as the key exactly as written, e.g. "English#en_US" under
        // "en_US".
        for (String item : raw) {
            String[] arr = item.split("#");
            if (arr.length != 2 || arr[1] == null)
                continue;

            LanguageBean pkg = new LanguageBean();
            pkg.setDisplayName(arr[0]);

            String[] emArr = LanguageParser.splitLocale(arr[1]);
            pkg.setLanguageCode(emArr[0]);
            pkg.setCountryCode(emArr[1]);
            pkg.setInternal(true);

            packages.put(arr[1], pkg);
        }
    }

    private void loadDownloadedPackages() {

        // - load actual packages
        String languagesJson = LanguageFiles.loadLanguagesData(context);
        if (!TextUtils.isEmpty(languagesJson)) {
            Map remotes = LanguageParser.parseLanguages(context, languagesJson);
            Iterator i = remotes.values().iterator();
            while (i.hasNext()) {
                LanguageBean pkg = (LanguageBean) i.next();

                String localeKey = pkg.getLocaleKey();
                // Installed means the pack file is already on disk, checked again for every entry
                // on each reload.
                pkg.setInstalled(LanguageFiles.isLanguageDownloaded(context, localeKey));

                LanguageBean pkg0 = (LanguageBean) packages.get(localeKey);
                // A remote pack for a built-in locale is merged into the existing bean, keeping
                // its map position. It stops being internal, so isPackageReady turns false for it
                // and loadLanguage reads its downloaded file instead.
                if (pkg0 != null) {
                    // 合并
                    pkg0.copyFrom(pkg);
                    pkg0.setInternal(false);

                } else {
                    packages.put(localeKey, pkg);
                }
            }
        }
    }

    /**
     * Marks the current pack 1 and every other pack 0, except packs reporting a download in
     * progress, which keep their status.
     */
    private void refreshPackageStates() {
        if (!TextUtils.isEmpty(currentLanguage)) {
            LanguageBean current = findPackage(currentLanguage);
            Iterator i = packages.values().iterator();
            while (i.hasNext()) {
                LanguageBean pkg = (LanguageBean) i.next();
                if (pkg == current) {
                    pkg.setStatus(1);

                } else {
                    if (!pkg.isDownloading()) {
                        pkg.setStatus(0);
                    }
                }
            }
        }
    }

    // ====================== public ===================

    public LanguageManager(Context context) {
        // The application context is held instead of the caller's, so this long-lived manager and
        // its Volley queue do not keep an Activity alive.
        this.context = context.getApplicationContext();
        this.resources = new LanguageResources(this.context.getResources(), this);
        requestQueue = Volley.newRequestQueue(this.context);
        packageListListener = new PackageListListener();
        packageListErrorListener = new PackageListErrorListener();
    }

    public String getStringById(int resId) {
        return lookupString(getResourceName(resId));
    }

    @Override
    public void onPrepare() {

    }

    /**
     * Packs must be loaded before the saved language can be resolved. A language taken from the
     * system locale is saved only if it loads, but the fallback always saves. E.g. a fresh de_DE
     * device with no "de_DE" or "de" pack reloads "en_US" and saves it, if that pack exists.
     */
    @Override
    public void onStop() {
        // - load packages
        loadBuiltInPackages();
        loadDownloadedPackages();

        // set current
        String currentLang = AppComponents.getInstance().getSettings().getSavedLanguage();
        boolean change = false;
        if (TextUtils.isEmpty(currentLang)) {
            currentLang = getSystemLocale();
            change = true;
        }

        // Java reports Indonesian with the legacy code "in", so "in_ID" is mapped to "id_ID"
        // before lookup.
        if (currentLang.equals("in_ID")) {
            currentLang = "id_ID";
        }

        LanguageBean pkg = findPackage(currentLang);
        // A saved or system language whose pack is missing or not installed is replaced by
        // currentLanguage.
        if (pkg != null && pkg.isInstalled()) {
            loadLanguage(currentLang, false, change);

        } else {
            loadLanguage(currentLanguage, false, true);
        }
    }

    /**
     * Sends the same request as fetchPackageList, but with a fresh listener carrying the callback,
     * which fires only on success.
     */
    public void requestPackageList(ResultCallback callback) {
        String url = PackageListUrl.buildPackagesUrl(context);
        Logger.debug(TAG, "[requestPackageList] url - " + url);

        StringRequest req = new StringRequest(url, new PackageListListener(callback),
                packageListErrorListener);
        requestQueue.add(req);
    }

    public void switchLanguage(String locale) {
        loadLanguage(locale, true, true);
    }

    public void downloadPackage(final String downloadLocale, final String url, final ResultCallback
            callback) {

        // Without a connection, only a toast is shown and the callback is never called, so
        // downloadAndSwitch shows no failure toast in that case.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.getInstance().showMessage(com.elrevex.security.R.string.error_in_connection);

        } else {
            // The download writes to the same path that loadLanguage later parses for this locale.
            String savePath = LanguageFiles.getLanguageFilePath(context, downloadLocale);
            DownloadRequest req = new DownloadRequest(url, savePath, new DownloadListener
                    (downloadLocale, callback), new DownloadErrorListener(downloadLocale,
                    callback));
            requestQueue.add(req);
        }
    }

    public void downloadPackage(final String downloadLocale, final String url) {
        // 无回调的下载方法
        downloadPackage(downloadLocale, url, null);
    }

    /**
     * True only for built-in packs not overridden by the downloaded list, so an installed
     * downloaded pack returns false; through findPackage, "pt_BR" can be answered by a "pt" entry.
     */
    public boolean isPackageReady(String language) {
        LanguageBean pkg = findPackage(language);
        return pkg != null && pkg.isInternal();
    }

    public String[] getStringArrayById(int resId) {
        return lookupStringArray(getResourceName(resId));
    }

    /**
     * Tries the exact key, then only the part before the first underscore: "pt_BR" falls back to
     * "pt", but "pt" never matches "pt_BR".
     */
    public LanguageBean findPackage(String language) {
        LanguageBean pkg = (LanguageBean) packages.get(language);
        return pkg == null && language.contains("_") ? (LanguageBean) packages.get(language
                .split("_")[0]) : pkg;
    }

    @Override
    public void onBegin() {
        SecurityApplication.postEvent(new LanguageReadyEvent());
    }

    public void downloadAndSwitch(final String localeKey, final String downloadUrl) {
        downloadPackage(localeKey, downloadUrl, new ResultCallback<Void, Boolean>() {

            @Override
            public void onResult(Void result, Boolean success) {
                if (success) {
                    switchLanguage(localeKey);

                } else {
                    ToastUtil.getInstance().showMessage(
                            com.elrevex.security.R.string.fail_to_download_the_language);
                }
            }
        });
    }

    public ArrayList getPackageList() {
        // Statuses are refreshed first so the returned list agrees with currentLanguage.
        refreshPackageStates();
        return new ArrayList(packages.values());
    }

    public boolean isCurrentDownloaded() {
        return isPackageReady(currentLanguage);
    }

    public LanguageResources getLanguageResources() {
        return resources;
    }

    /**
     * Unlike buildLocaleCode, this always adds the underscore, so a default Locale without a
     * country gives "en_", which only matches through findPackage's language fallback.
     */
    public String getSystemLocale() {
        Locale loc = Locale.getDefault();

        StringBuffer sb = new StringBuffer();
        sb.append(loc.getLanguage().toLowerCase(Locale.US));
        sb.append("_");
        sb.append(loc.getCountry().toUpperCase(Locale.US));

        return sb.toString();
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * The shared listener carries no callback, so success is reported only through the
     * HttpResponse event.
     */
    public void fetchPackageList() {
        String url = PackageListUrl.buildPackagesUrl(context);
        Logger.debug(TAG, "[requestPackageList] url - " + url);

        StringRequest req = new StringRequest(url, packageListListener, packageListErrorListener);
        requestQueue.add(req);
    }

    /**
     * Reloads and re-saves the current language and posts the change event again.
     */
    public void reapplyCurrent() {
        switchLanguage(currentLanguage);
    }
}
