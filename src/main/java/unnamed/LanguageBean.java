/*
 * Holds one language-pack entry: its language and country codes, display name, download URL,
 * checksum string, and installed, internal and status flags. An internal entry is forced to
 * installed, and later setInstalled calls leave it unchanged. Status 1 reads as in use and 2 as
 * downloading. getLocaleKey joins the two codes through LanguageManager into the key that
 * LanguageParser uses for its map.
 */
package unnamed;

public class LanguageBean {

	private String displayName;

	private String languageCode;

	private String countryCode;

	private boolean installed;

	private boolean internal;

	private int status;

	private String downloadUrl;

	private String md5;

	public String getDisplayName() {
		return displayName;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Copies only the downloadable details and the installed flag, which it writes directly even
	 * on an internal entry. Codes, internal flag and status stay as they were, so the locale key
	 * does not change.
	 */
	public void copyFrom(LanguageBean languageBean) {
		this.displayName = languageBean.displayName;
		this.downloadUrl = languageBean.downloadUrl;
		this.md5 = languageBean.md5;
		this.installed =languageBean.installed;
	}


	public void setInstalled(boolean installed) {
		if (!this.internal) {
			this.installed = installed;
		}
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	/**
	 * Setting internal to false leaves installed as it was.
	 */
	public void setInternal(boolean internal) {
		this.internal = internal;
		if (internal) {
			installed = true;
		}
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public boolean isInternal() {
		return internal;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public boolean isInUse() {
		return status == 1;
	}

	public boolean isDownloading() {
		return status == 2;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getMd5() {
		return md5;
	}

	public String getLocaleKey() {
		return LanguageManager.buildLocaleCode(languageCode, countryCode);
	}

	@Override
	public String toString() {
		return "LanguageBean [mDisplayName=" + displayName + ", mLanguageCode=" + languageCode
				+ ", mCountryCode=" + countryCode + ", mIsInstalled=" + installed + ", mIsInternal="
				+ internal + ", mIsInUsed=" + isInUse() + ", mIsDownloading="
				+ isDownloading() + ", mDownloadUrl=" + downloadUrl + ", mMd5=" + md5 + "]";
	}
}
