/*
 * Turns the language list JSON, an array of objects with lang, name, url and token fields, into
 * LanguageBean entries keyed by locale key in insertion order. Array items that are not objects or
 * have an empty lang are skipped. A later entry with the same key replaces the earlier value but
 * keeps its position. A parse failure is printed and returns whatever was added before it,
 * possibly an empty map.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageParser {

	public static LinkedHashMap parseLanguages(Context context, String languageData) {
		LinkedHashMap languages = new LinkedHashMap();
		try {
			JSONArray jsonArray = new JSONArray(languageData);
			int length = jsonArray.length();
			JSONObject jsonObject;
			LanguageBean languageBean;
			for (int i = 0; i < length; i++) {
				jsonObject = jsonArray.optJSONObject(i);
				languageBean = parseLanguage(context, jsonObject);
				if (languageBean != null) {
					languages.put(languageBean.getLocaleKey(), languageBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return languages;
	}

	private static LanguageBean parseLanguage(Context context, JSONObject jsonObject) {
		LanguageBean language = null;
		if (jsonObject != null) {
			String lang = jsonObject.optString("lang");
			if (!TextUtils.isEmpty(lang)) {
				language = new LanguageBean();
				String[] strings = splitLocale(lang);
				language.setLanguageCode(strings[0]);
				language.setCountryCode(strings[1]);
				language.setInternal(false);
				// Installed state comes from whether the pack file for the raw lang string exists
				// on disk, not from the JSON.
				boolean isInstalled = LanguageFiles.isLanguageDownloaded(context, lang);
				language.setInstalled(isInstalled);
				language.setDisplayName(jsonObject.optString("name"));
				language.setDownloadUrl(jsonObject.optString("url"));
				language.setMd5(jsonObject.optString("token"));
			}
		}
		return language;
	}

	/**
	 * Splits on underscore: "en_US" gives [en, US] and "en" gives [en, ""]. Any other part count,
	 * such as "zh_Hans_CN" (three) or "en_" (one), leaves both entries null.
	 */
	public static String[] splitLocale(String languageCode) {
		String[] strings = new String[2];
		if (languageCode.contains("_")) {
			String[] languageArray = null;
			try {
				languageArray = languageCode.split("_");
			} catch (Exception e) {
				if (Logger.enabled) {
					e.printStackTrace();
				}
			}

			if (languageArray != null && languageArray.length == 2) {
				strings[0] = languageArray[0];
				strings[1] = languageArray[1];
			}
		} else {
			strings[0] = languageCode;
			strings[1] = "";
		}
		return strings;
	}
}
