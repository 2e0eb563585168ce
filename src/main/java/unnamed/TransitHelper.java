/*
 * Packs a navigation target into a Bundle, sends it as a GuardService command intent, and later
 * unpacks that Bundle in startDestination to open the matching screen. buildIntent turns a numeric
 * code into a target name through DestinationMapper. packDestination writes the four keys that
 * startDestination reads back. startDestination then dispatches on the name: a fixed activity, the
 * app lock flow, a URL, or a class loaded by name. Unknown names, including the empty name from an
 * unmapped code, open nothing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elrevex.security.MainActivity;
import com.elrevex.security.PremiumActivity;
import com.elrevex.security.function.applock.activity.AppLockActivity;
import com.elrevex.security.function.applock.activity.AppLockPreActivity;
import com.elrevex.security.notification.NotificationManagerActivity;
import com.elrevex.security.scan.FullDiskScanActivity;
import com.elrevex.security.service.GuardService;
import com.elrevex.security.wifi.WifiScanActivity;

public class TransitHelper {
    public static Intent buildIntent(Context context, int destCode, int entry, String url) {
        return buildIntent(context, destCode, entry, url, null);
    }

    public static Intent buildIntent(Context context, int destCode, int entry, String url, Bundle extra) {
        return buildServiceIntent(context, DestinationMapper.nameForCode(destCode), entry, url, extra);
    }

    public static Intent buildServiceIntent(Context context, String dest, int entry, String url, Bundle extra) {
        Bundle bundle = packDestination(context, dest, entry, url, extra);
        // Hands command number 3 and the packed bundle to GuardService.
        return GuardService.newCommandIntent(context, 3, bundle);
    }

    /**
     * Logs and returns null instead of throwing when the class cannot be found.
     */
    private static Class loadClass(String className){
        Class cls = null;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Logger.debug("TransitHelper", "ClassNotFoundException: " + className + " e:" + e.getMessage());
        }
        return cls;
    }
    public static void startDestination(final Context context, Bundle extraBundle) {
        String dest = extraBundle.getString("dest_intent_key");
        int entry = extraBundle.getInt("dest_intent_entry_key", -1);
        String url = extraBundle.getString("dest_intent_url");
        Bundle realExtras = extraBundle.getBundle("dest_intent_extra");

        // Entry is -1 when the key is absent. The value -2 sends a click statistic whose tab is
        // the "id" string from the extras.
        if (entry == -2) {
            Statistics101Bean bean = new Statistics101Bean();
            bean.operateId = "wec_not_cli";
            if (realExtras != null) {
                bean.tab = realExtras.getString("id");
            }
            StatisticsReporter.report(bean);
        }

        Intent intent = null;
        if ("MainActivity".equals(dest)) {
            intent = new Intent(context, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity to the front and closes the activities
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if ("FullDiskScanActivity".equals(dest)) {
            intent = new Intent(context, FullDiskScanActivity.class);
        } else if ("WifiScanActivity".equals(dest)) {
            intent = new Intent(context, WifiScanActivity.class);
        } else if ("NotificationManagerActivity".equals(dest)) {
            intent = new Intent(context, NotificationManagerActivity.class);
        } else if ("PremiumActivity".equals(dest)) {
            intent = new Intent(context, PremiumActivity.class);
        } else if("AppLockActivity".equals(dest)){
            // Turns app lock on if needed, then waits for the asynchronous password check. With a
            // password, the lock screen opens for this app; without one, the setup screen starts
            // in a new task.
            if(!AppLockManager.getInstance().isEnabled()){
                AppLockManager.getInstance().setEnabled(true);
            }
            AppLockManager.getInstance().checkPasswordExists(new AppLockCallback() {
                @Override
                public void onResult(boolean confirmed) {
                    AppLockActivity.showIntruderOnCreate = false;
                    if(confirmed){
                        AppLockCache.getInstance().launchLock(context.getPackageName());
                    }else{
                        Intent intent = AppLockPreActivity.createIntent(context);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
            // Returns early because the callback starts its own activity.
            return;
        } else if ("WebUrl".equals(dest)) {
            // intent stays null on this branch, so nothing more is started below.
            SystemUtils.openViaStoreOrUrl(context, url, url);
        } else if ("FutureDecideActivity".equals(dest)) {
            // url holds the class name, optionally followed by '#' and an entry
            final String className;
            // Example: "com.x.Foo#2" loads com.x.Foo and sets the second-tab extra. "com.x.Foo#"
            // splits into one part, so the extra is not set. A null url throws in split.
            String[] splitResult = splitTarget(url);
            className = splitResult[0].trim();
            Class clazz = loadClass(className);
            if (clazz != null) {
                intent = new Intent(context,clazz);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            }else{
                Logger.debug("TransitHelper","获取反射类失败");
            }
            if(splitResult.length > 1 && intent != null){
                intent.putExtra("extra_key_is_need_show_second_tab",true);
            }
        }

        if (intent != null) {
            // NEW_TASK is required because context may not be an Activity, and Android needs this
            // flag to start an activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static Bundle packDestination(Context context, String dest, int entry, String url, Bundle extra) {
        Bundle extraBundle = new Bundle();
        extraBundle.putString("dest_intent_key", dest);
        extraBundle.putInt("dest_intent_entry_key", entry);
        extraBundle.putString("dest_intent_url", url);
        extraBundle.putBundle("dest_intent_extra", extra);
        return extraBundle;
    }

    /**
     * String.split treats "#" as a regex with no special meaning and drops trailing empty parts.
     */
    private static String[] splitTarget(String target) {
        String targetSeperator = "#";
        String[] splitResult = target.split(targetSeperator);
        if (splitResult.length > 0) {
            Logger.debug("TransitHelper", "className: " + splitResult[0]);
        }
        if (splitResult.length > 1) {
            Logger.debug("TransitHelper", "entry: " + splitResult[1]);
        }
        return splitResult;
    }


    public static class DestinationMapper {
        /**
         * Codes 1 to 8 map to names; any other code gives "", which startDestination ignores.
         */
        public static String nameForCode(int destCode) {
            String dest = "";
            if (destCode == 1) {
                dest = "MainActivity";
            } else if (destCode == 2) {
                dest = "FullDiskScanActivity";
            } else if (destCode == 3) {
                dest = "WifiScanActivity";
            } else if (destCode == 4) {
                dest = "AppLockActivity";
            } else if (destCode == 5) {
                dest = "NotificationManagerActivity";
            } else if (destCode == 6) {
                dest = "PremiumActivity";
            } else if (destCode == 7) {
                dest = "FutureDecideActivity";
            } else if (destCode == 8) {
                dest = "WebUrl";
            }
            return dest;
        }
    }

    public static class ExtraBundleBuilder {
        private Bundle mExtras = null;
        /**
         * Creates the Bundle on first use and returns that same Bundle each time, so repeated
         * calls add to one Bundle.
         */
        public Bundle put(String key, String value) {
            if (mExtras == null) {
                mExtras = new Bundle();
            }
            mExtras.putString(key, value);
            return mExtras;
        }
    }

}
