/*
 * Decides whether to offer switching the app to the device's system language and prepares the text
 * for that offer. start skips the offer when the system language was already offered or already
 * prefixes the current language. Otherwise it looks for a matching pack, fetching the package list
 * first when none is stored and a connection exists. checkTip stores a TipBean and posts
 * TipShowEvent, whose handler builds the dialog through buildTipDialog. recordTipShown remembers
 * the language so start skips that same language later.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LanguageTipper {

    /**
     * Carries what buildTipDialog needs: the offered pack, the tip text map, the full system
     * locale key and its language part, which serves as the fallback key.
     */
    public static class TipBean {

        private Map strings;
        private LanguageBean language;
        private String fallbackKey;
        private String localeKey;


        public TipBean(LanguageBean language, Map strings, String localeKey, String fallbackKey) {

            this.language = language;
            this.strings = strings;
            this.localeKey = localeKey;
            this.fallbackKey = fallbackKey;
        }

        public LanguageBean getLanguage() {
            return language;
        }
    }

    private TipBean tipBean;
    private boolean tipPending = false;

    /**
     * Dialog texts keyed by a locale prefix joined directly to a resource name, e.g. "pt" plus
     * "clean_dialog_title". Prefixes are a bare language or a full locale such as "vi_VN", and
     * each tip_language_support text has one %s for the pack's display name.
     */
    private Map tipStrings = new HashMap() {

        {
            put("enclean_dialog_title", "Cautions");
            put("entip_language_support", "GO Security supports %s, apply now?");
            put("enfloat_dialog_ok", "OK");
            put("idclean_dialog_title", "Perhatian");
            put("idtip_language_support", "GO Security Mendukung %s, daftar sekarang?");
            put("idfloat_dialog_ok", "OK");
            put("inclean_dialog_title", "Perhatian");
            put("intip_language_support", "GO Security Mendukung %s, daftar sekarang?");
            put("infloat_dialog_ok", "OK");
            put("ruclean_dialog_title", "Предупреждения");
            put("rutip_language_support", "GO Security Поддержка %s, применить сейчас?");
            put("rufloat_dialog_ok", "OK");
            put("thclean_dialog_title", "ข้อควรระวัง");
            put("thtip_language_support", "GO Security สนับสนุน %s, ติดตั้งเลย?");
            put("thfloat_dialog_ok", "ตกลง");
            put("trclean_dialog_title", "Uyarılar");
            put("trtip_language_support", "GO Security Destek %s, şimdi uygula?");
            put("trfloat_dialog_ok", "TAMAM");
            put("vi_VNclean_dialog_title", "Chú ý");
            put("vi_VNtip_language_support", "GO Security hỗ trợ %s, áp dụng ngay?");
            put("vi_VNfloat_dialog_ok", "Đồng ý");
            put("arclean_dialog_title", "ملاحظة");
            put("artip_language_support", "GO Security يدعم %s, التطبيق الآن؟ ؟");
            put("arfloat_dialog_ok", "تماما");
            put("zh_CNclean_dialog_title", "注意");
            put("zh_CNtip_language_support", "GO Security支持%s,你是否愿意切换该语言显示?");
            put("zh_CNfloat_dialog_ok", "确定");
            put("zhclean_dialog_title", "注意");
            put("zhtip_language_support", "GO Security支持%s, 你是否願意切換該語言顯示?");
            put("zhfloat_dialog_ok", "確定");
            put("jaclean_dialog_title", "注意");
            put("jatip_language_support", "GO Security Support %s,、適用しますか？");
            put("jafloat_dialog_ok", "OK");
            put("pl_PLclean_dialog_title", "Ostrzeżenia");
            put("pl_PLtip_language_support", "GO Security Wsparcie %s, zastosuj teraz?");
            put("pl_PLfloat_dialog_ok", "OK");
            put("ptclean_dialog_title", "Precauções");
            put("pttip_language_support", "GO Security Suporte %s, candidatar-se agora?");
            put("ptfloat_dialog_ok", "OK");
        }
    };

    public static ConfirmDialog buildTipDialog(final Activity context, LanguageTipper.TipBean tipBean) {

        LanguageManager langManager = AppComponents.getInstance().getLanguageManager();

        Map strings = tipBean.strings;
        String localeKey = tipBean.localeKey;
        final LanguageBean language = tipBean.language;
        String fallbackKey = tipBean.fallbackKey;

        String title, message, ok;
        // Lookup goes full system locale, then its language, then app resources: for "pt_BR" no
        // "pt_BR" entry exists, so the "pt" texts are used. Only the title key picks the branch,
        // and the other two texts come from the same prefix.
        if (strings.containsKey(localeKey + "clean_dialog_title")) {
            title = (String) strings.get(localeKey + "clean_dialog_title");
            message = String.format((String) strings.get(localeKey + "tip_language_support"),
                    language.getDisplayName());
            ok = (String) strings.get(localeKey + "float_dialog_ok");

        } else if (strings.containsKey(fallbackKey + "clean_dialog_title")) {
            title = (String) strings.get(fallbackKey + "clean_dialog_title");
            message = String.format((String) strings.get(fallbackKey + "tip_language_support"),
                    language.getDisplayName());
            ok = (String) strings.get(fallbackKey + "float_dialog_ok");

        } else {
            title = context.getString(R.string.clean_dialog_title);
            message = context.getString(R.string.tip_language_support,
                    language.getDisplayName());
            ok = context.getString(R.string.float_dialog_ok);
        }

        final LanguageManager manager = langManager;

        ConfirmStyle1Dialog confirmStyle1Dialog = new ConfirmStyle1Dialog(context);
        confirmStyle1Dialog.setTitleText(title);
        confirmStyle1Dialog.setMessage1Text(message);
        confirmStyle1Dialog.setConfirmText(ok);
        confirmStyle1Dialog.setCancelText(context.getString(R.string.common_cancel));
        confirmStyle1Dialog.setResultListener(new ConfirmDialog.ResultListener() {

            @Override
            public void onResult(boolean confirmByUser) {
                // Cancel does nothing. On confirm, an installed pack is switched to at once;
                // otherwise it is downloaded first, and the switch happens only after a successful
                // download.
                if (confirmByUser) {
                    StatisticsReporter.reportLegacyDefault("lan_swt_con");

                    if (language.isInstalled()) {
                        manager.switchLanguage(language.getLocaleKey());
                    } else {
                        // 下载+切换
                        manager.downloadAndSwitch(language.getLocaleKey(), language.getDownloadUrl());
                    }
                }
            }
        });

        return confirmStyle1Dialog;
    }

    /**
     * localeKey is the full system locale; findPackage already tries its language part, so the
     * scan below runs only when neither form is a map key.
     */
    private void checkTip(LanguageManager langManager, Activity activity, String localeKey) {
        tipPending = false;

        LanguageBean firstPkg = langManager.findPackage(localeKey);

        String[] arr = LanguageParser.splitLocale(localeKey);
        String lang = arr[0];

        // 当前语言找不到对应pkg
        if (!TextUtils.isEmpty(localeKey) && !TextUtils.isEmpty(lang) && firstPkg == null) {

            // Treats "in" and "id" as one language, so a system "in_ID" matches a pack whose
            // language code is "id".
            String lang1 = lang.equals("in")? "id" : "";
            // The first pack in map order with a matching language wins, which puts built-in packs
            // ahead of downloaded ones.
            ArrayList pkgs = langManager.getPackageList();
            for (int i = 0; i < pkgs.size(); i++) {
                if (lang.equals(((LanguageBean) pkgs.get(i)).getLanguageCode()) || lang1.equals(
                        ((LanguageBean) pkgs.get(i)).getLanguageCode())) {
                    firstPkg = (LanguageBean) pkgs.get(i);
                    break;
                }
            }
        }

        Logger.debug("LanguageTipper", "mLanguageTipsBean: " + tipBean);

        // When nothing matches, no TipBean is stored and no event is posted, so no dialog appears.
        if (firstPkg != null) {
            tipBean = new TipBean(firstPkg, tipStrings, localeKey, lang);
            SecurityApplication.postEvent(new TipShowEvent());
        }
    }

    /**
     * Stores only the language part, e.g. "pt" for "pt_BR", so start skips the tip for every
     * locale of that language until the system language changes.
     */
    public static void recordTipShown() {
        LanguageManager langMgr = AppComponents.getInstance().getLanguageManager();
        AppComponents.getInstance().getConfigManager().putString("key_language_apply_tip",
                langMgr.getSystemLocale().split("_")[0]);

        Statistics101Bean s101Bean = Statistics101Bean.create();
        s101Bean.operateId = "lan_tip_swt";
        StatisticsReporter.report(s101Bean);
    }


    public TipBean getTipBean() {
        return tipBean;
    }

    public void stop() {

    }

    /**
     * E.g. system "zh_TW" with current "zh_CN" gives lang "zh", which the current language starts
     * with, so there is no tip; system "de_DE" with current "en_US" goes on to checkTip.
     */
    public void start(final Activity activity) {
        tipPending = true;

        final LanguageManager langManager = AppComponents.getInstance().getLanguageManager();

        final String systemLanguage = langManager.getSystemLocale();
        String lang = systemLanguage.split("_")[0]; //系统语言

        // 语言提示是否已经提示过
        String defValue = AppComponents.getInstance().getConfigManager().getString(
                "key_language_apply_tip", "");

        Logger.debug("LanguageTipper", "lang: " + lang + ", defValue: " + defValue);

        if (defValue.equals(lang)) { // 已经提示过
            tipPending = false;
            Logger.debug("LanguageTipper", "defValue.equals(lang) ");

        } else if (langManager.getCurrentLanguage().startsWith(lang)) { // 语言一致
            tipPending = false;

        } else { // Selected language is different from system language
            Logger.debug("LanguageTipper", "语言不一致");
            // 先获取包列表再决定是否弹框
            if (!LanguageFiles.getLanguagesFile(activity).exists() && NetworkUtil.isNetworkAvailable(
                    activity)) {
                Logger.debug("LanguageTipper", "等待列表加载完毕再检查");
                langManager.requestPackageList(new ResultCallback<Void, Boolean>() {

                    @Override
                    public void onResult(Void result, Boolean success) {
                        checkTip(langManager, activity, systemLanguage);
                    }
                });

            } else {
                Logger.debug("LanguageTipper", "直接检查");
                checkTip(langManager, activity, systemLanguage);
            }

        }
    }
}
