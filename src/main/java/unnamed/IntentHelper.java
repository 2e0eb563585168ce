package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

/**
 * Looks at the intents that ad clicks start: a Google Play web link is opened in the Play Store
 * app when it is installed (with a short "opening Google Play" tip), else a market:// link that no
 * app can open is turned into its web page, with a tip that Google Play is missing.
 */
public final class IntentHelper {
    private static final String PLAY_PACKAGE = "com.android.vending";
    private static final String PLAY_WEB = "https://play.google.com/store/apps/";

    private IntentHelper() {
    }

    public static void handleIntent(Context context, Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        Uri uri = intent.getData();
        String url = uri.toString();
        boolean playInstalled = isInstalled(context, PLAY_PACKAGE);
        if (playInstalled && (url.startsWith(PLAY_WEB) || url.startsWith("http://play.google.com/store/apps/"))) {
            intent.setData(Uri.parse("market://" + url.substring(url.indexOf("/store/apps/") + "/store/apps/".length())));
            intent.setPackage(PLAY_PACKAGE);
            Toast.makeText(context, AppResources.String.ad_jump_tips, Toast.LENGTH_SHORT).show();
        } else if (!playInstalled && "market".equals(uri.getScheme())) {
            intent.setData(Uri.parse(PLAY_WEB + url.substring("market://".length())));
            Toast.makeText(context, AppResources.String.no_googlemarket_tip, Toast.LENGTH_SHORT).show();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
