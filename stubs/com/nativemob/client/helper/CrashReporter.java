// Stand-in for the NativeMob ad SDK's crash reporter: the SDK's own crash upload is not part of
// this build, so it reports nothing; the app's crashes go through ErrorReporter/CrashHandler.
package com.nativemob.client.helper;

import android.app.Application;

public class CrashReporter {
    public static void report(Application application) {
    }
}
