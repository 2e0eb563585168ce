package unnamed;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

/**
 * Holds one overlay window for the locker view and tracks whether that view is currently attached,
 * so show and hide can be called repeatedly.
 */
public class OverlayWindow {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private boolean shown = false;

    public OverlayWindow(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = android.R.color.system_neutral1_300;

        // Forcing non-fullscreen keeps the status bar visible above the overlay when full screen
        // is not allowed.
        if (!PlatformConfig.isFullScreenAllowed()) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        }
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        // Falls back to the overlay window type when toast windows are unavailable; from Android 8
        // only TYPE_APPLICATION_OVERLAY is accepted for it.
        if (!PlatformConfig.toastWindowAvailable) {
            layoutParams.type = android.os.Build.VERSION.SDK_INT >= 26
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.packageName = context.getPackageName();

    }

    /**
     * A view that is already attached is removed first, because adding the same view twice makes
     * the window manager throw. Dim starts at full, 1.0, on every show.
     */
    public void show(View view) {
        if (shown) {
            hide(view);
        }
        try {
            view.requestLayout();
            layoutParams.dimAmount = 1.0f;
            windowManager.addView(view, layoutParams);
            shown = true;
        } catch (Exception e) {
            shown = false;
            e.printStackTrace();
        }
    }

    /**
     * Changes only the dim level of an attached view. Errors, such as a view not being attached,
     * are logged and ignored.
     */
    public void updateDimAmount(View view, float amount) {
        try {
            layoutParams.dimAmount = amount;
            windowManager.updateViewLayout(view, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide(View view) {
        try {
            windowManager.removeView(view);
            shown = false;
        } catch (Exception e) {
            shown = true;
            e.printStackTrace();
        }
    }
}
