/*
 * Maps language data to app-private files. The language list JSON lives in languages.data under
 * the files directory, and each downloaded pack lives in the lngres directory as
 * language_<localeCode>.lsr. Saving and loading the list go through FileUtils, and a pack counts
 * as downloaded only when its path exists and is a regular file.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class LanguageFiles {

	public static File getLanguagesFile(Context context) {
		File file = new File(context.getFilesDir(), "languages.data");
		return file;
	}

	/**
	 * For example, "en_US" gives language_en_US.lsr.
	 */
	public static String getLanguageFileName(String localeCode) {
		return "language_" + localeCode + ".lsr";
	}

	public static void saveLanguagesData(Context context, String languagesData) {
		String path = getLanguagesFile(context).getPath();
		// getBytes() with no argument encodes in the platform default charset.
		FileUtils.saveToFile(languagesData.getBytes(), path);
	}

	public static String loadLanguagesData(Context context) {
		File file = new File(context.getFilesDir(), "languages.data");
		String filePath = file.getPath();
		String json = FileUtils.readFileToString(filePath);
		return json;
	}

	public static String getLanguageFilePath(Context context, String localeCode) {
		File languageFile = getLanguageFile(context, localeCode);
		return languageFile.getPath();
	}

	public static File getLanguageDir(Context context) {
		// getDir creates the directory when it does not exist yet.
		File file = context.getDir("lngres", Context.MODE_PRIVATE);
		return file;
	}

	public static File getLanguageFile(Context context, String localeCode) {
		File file = new File(getLanguageDir(context), getLanguageFileName(localeCode));
		return file;
	}

	public static boolean isLanguageDownloaded(Context context, String localeCode) {
		File languageFile = new File(getLanguageDir(context), getLanguageFileName(localeCode));
		return languageFile.exists() && languageFile.isFile();
	}
}
