// Stand-in for the NativeMob ad SDK (com.nativemob.client): only the members the app calls. It
// has no ad worker to run and shows no ads: an interstitial request finds no ad.
package com.nativemob.client;

import android.app.Activity;
import android.content.Context;

public class NativeAPI {
    /**
     * True when the SDK runs in its own host app (never here).
     */
    public static boolean NativeMobi = false;

    public static boolean isWorkerRunning(Context context) {
        return false;
    }

    public static void stopWorker(Context context) {
    }

    public static void setup(Context context) {
    }

    public static void startSDK(Context context) {
    }

    /**
     * No ad: nothing is shown.
     */
    public static boolean showAdaptiveInterstitial(Activity activity) {
        return false;
    }
}
