package unnamed;

import android.content.res.Resources;

/**
 * Uses the language manager's strings first, falling back to app resources when it returns null.
 */
public class TextResolver {

	private Resources resources;

	private LanguageManager textSource;

	public TextResolver(Resources resources, LanguageManager languageManager) {
		this.resources = resources;
		this.textSource = languageManager;
	}

	public CharSequence getText(int id) {
		CharSequence str;
		//load from other language file
		if (!textSource.isCurrentDownloaded()) {
			str = textSource.getStringById(id);
			if (str != null) {
				return str;
			}
		}

		//load from default resources
		return resources.getText(id);
	}

	public CharSequence[] getTextArray(int id) {
		CharSequence[] strings;

		//load from other language file
		if (!textSource.isCurrentDownloaded()) {
			strings = textSource.getStringArrayById(id);
			if (strings != null) {
				return strings;
			}
		}

		//load from default resources
		return resources.getTextArray(id);
	}

	public String[] getStringArray(int id) {
		String[] strings;

		//load from other language file
		if (!textSource.isCurrentDownloaded()) {
			// getStringArrayById is used for String[] too, so it must return a String[] here.
			strings = textSource.getStringArrayById(id);
			if (strings != null) {
				return strings;
			}
		}

		//load from default resources
		return resources.getStringArray(id);
	}
}
