package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.WindowManager;

/**
 * What the display APIs of this Android version offer, for ScreenUtils.
 */
public final class DisplayFlags {
    /** Display.getSize exists (API 13). */
    public static final boolean hasSizeApi = Build.VERSION.SDK_INT >= 13;
    /** Display.getRealSize exists (API 17), so the real screen size is known. */
    public static final boolean useRealSize = Build.VERSION.SDK_INT >= 17;

    private DisplayFlags() {
    }

    /** Honeycomb tablets name the status bar height status_bar_height_large. */
    public static boolean useLargeStatusBarField() {
        return Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 13;
    }

    public static boolean isFullscreen(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        int flags = ((Activity) context).getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** A device without a hardware back key shows a navigation bar. */
    public static boolean hasNavBar() {
        return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
