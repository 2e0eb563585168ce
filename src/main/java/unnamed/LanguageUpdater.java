/*
 * Watches connectivity broadcasts and, when the network is up and the last recorded check is old
 * enough, refreshes installed language packages. The constructor registers the receiver, so
 * updates can start as soon as an instance exists. A successful package-list request is followed
 * by reading the stored language JSON, parsing it into language entries, and comparing each entry
 * against its local file. A download is requested when a local file's MD5 differs from the listed
 * one, or when the current language has no file.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class LanguageUpdater {

    private Context context;
    private LanguageManager languageLoader;
    private ConnectivityReceiver connectivityReceiver;
    private ConfigManager preferences;

    public LanguageUpdater(Context context) {
        this.context = context;
        AppComponents systemInfoManager = AppComponents.getInstance();
        this.preferences = systemInfoManager.getConfigManager();
        this.languageLoader = systemInfoManager.getLanguageManager();

        connectivityReceiver = new ConnectivityReceiver();
        // Each constructed instance registers its own receiver on the given context, so every
        // connectivity-change broadcast reaches onReceive.
        context.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Both conditions must hold; isUpdateDue only reads the stored time, defaulting to 0
            // so a never-checked install is always due.
            if (NetworkUtil.isNetworkAvailable(context) && LanguageUpdater.this.isUpdateDue()) {
                languageLoader.requestPackageList(new ResultCallback<Void, Boolean>() {
                    @Override
                    public void onResult(final Void ignored, final Boolean success) {

                        // The stored JSON is read only after the list request reports success, and
                        // an empty or null result skips parsing entirely.
                        if (success) {
                            String json = LanguageFiles.loadLanguagesData(LanguageUpdater.this.context);
                            if (!TextUtils.isEmpty(json)) {
                                LinkedHashMap languageMap = LanguageParser.parseLanguages(LanguageUpdater.this.context, json);
                                // LinkedHashMap keeps insertion order, so languages are checked in
                                // the order the parser produced them.
                                updateLanguages(new ArrayList(languageMap.values()));
                            }
                        }
                    }
                });
            }
        }
    }

    // An update check is due once every 8 hours
    private boolean isUpdateDue() {
        long lastCheckTime = this.preferences.getLong("key_language_update_check_time", 0L);
        return System.currentTimeMillis() - lastCheckTime > 28800000L;
    }

    private void updateLanguages(ArrayList languages) {
        String currentLanguage = AppComponents.getInstance().getLanguageManager().getCurrentLanguage();
        Iterator languageIterator = languages.iterator();

        while (languageIterator.hasNext()) {
            LanguageBean language = (LanguageBean) languageIterator.next();
            String localeKey = language.getLocaleKey();
            File languageFile = LanguageFiles.getLanguageFile(this.context, localeKey);
            // Existing files are checked for every language; missing ones are downloaded only for
            // the current language.
            if (languageFile.exists()) {
                String md5 = FileHasher.computeMd5(languageFile);
                // An empty hash means hashing failed, and no download is requested; a matching
                // hash means the file is current.
                if (!TextUtils.isEmpty(md5) && !md5.equals(language.getMd5())) {
                    this.languageLoader.downloadPackage(localeKey, language.getDownloadUrl());
                }
            } else if (localeKey.equals(currentLanguage)) {
                this.languageLoader.downloadPackage(localeKey, language.getDownloadUrl());
            }
        }

    }
}
