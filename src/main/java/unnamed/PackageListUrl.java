package unnamed;

import android.content.Context;

public class PackageListUrl {

	/**
	 * Address of the language-pack server; a run on this machine points it at a local server.
	 */
	public static String serverAddress = "http://i18n.langserver.example";

	public static String buildPackagesUrl(Context context) {
		// Placeholders are filled from app info; the result is the package list request URL.
		String url = serverAddress + "/api/v1/{product_id}/{channel}/{version_code}/packages";
		String packageUrl = UrlTemplate.from(url).set("product_id", AppInfo.getProductId())
				.set("channel", AppInfo.getChannel(context))
				.set("version_code", AppInfo.getVersionCode(context)).build().toString();
		return packageUrl;
	}
}
