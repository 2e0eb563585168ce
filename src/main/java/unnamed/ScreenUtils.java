/*
 * Caches display values in static fields. init reads the density values, the app-area size, the
 * full physical size (through reflection on getRealSize) and the touch slop. It then derives the
 * nav bar sizes and, once, the status bar height. The size getters return the real size or the
 * app-area size depending on DisplayFlags.useRealSize. Until init runs, density stays 1 and the
 * sizes stay 0, so dpToPx and the getters depend on init having been called.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScreenUtils {
    public static int densityDpi;
    public static float density = 1.0F;
    public static int screenWidth;
    public static int screenHeight;
    public static float scaledDensity;
    
    private static int realWidth;
    private static int realHeight;

    private static int navBarWidth;
    private static int navBarHeight;

    /**
     * -1 means the value is not computed yet; afterwards it is 0 or more, so later init calls keep
     * it.
     */
    public static int statusBarHeight = -1;
    public static int orientation;
    /**
     * This 15 px default is used until ViewConfiguration has been read.
     */
    public static int touchSlop = 15;
    
    private static Point screenSize = new Point();
    private static Class displayClass = null;
    private static Method getRealSizeMethod = null;
    private static Method getMethod = null;
    
    public static int getOrientation() {
        // An app width larger than the app height is taken as landscape, whichever side the nav
        // bar takes.
        return screenWidth > screenHeight ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values: density
        // 2.625 times 10 dp is 26.25, plus 0.5 gives 26.75, which becomes 26.
        return (int) (density * dp + 0.5f);
    }

    @SuppressLint("NewApi")
	public static void init(Context context) {
        if(context == null || context.getResources() == null) {
            return;
        }
        
		DisplayMetrics localDisplayMetrics = context.getResources().getDisplayMetrics();
		density = localDisplayMetrics.density;
		scaledDensity = localDisplayMetrics.scaledDensity;
		densityDpi = localDisplayMetrics.densityDpi;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (DisplayFlags.hasSizeApi) {
			display.getSize(screenSize);
			screenWidth = screenSize.x;
			screenHeight = screenSize.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
        try {
            Class display_class = Class.forName("android.view.Display");
            Point realSize = new Point();
            Method mGetRealSize = display_class.getMethod("getRealSize", new Class[] {Point.class});     
            mGetRealSize.invoke(display, realSize);
            realWidth = realSize.x;
            realHeight = realSize.y;
        } catch(Throwable e) {
            realWidth = screenWidth;
            realHeight = screenHeight;
        }

        try{
        	ViewConfiguration configuration = ViewConfiguration.get(context);
        	if(configuration != null){
        		touchSlop = configuration.getScaledTouchSlop();
            }
        }catch(Throwable e){
        	e.printStackTrace();
        }
        
        computeNavBar(context);
        if (statusBarHeight < 0)
            initStatusBarHeight(context);
    }

    @SuppressLint("NewApi")
	public static void setViewAlpha(View v, float alpha) {
		// Below API 11 the background's alpha is set instead, on a 0 to 255 scale, so 0.5 becomes
		// 127.
		if (Build.VERSION.SDK_INT >= 11)
			v.setAlpha(alpha);
		else
			v.getBackground().setAlpha((int)(alpha * 255));
    }

    public static int getScreenWidth() {
    	if (DisplayFlags.useRealSize) {
    		return realWidth;
    	} else {
    		return screenWidth;
    	}
    }

    public static void computeNavBar(Context context) {
        // Nav bar sizes are the real size minus the app area: a real size of 1080x2340 with an app
        // area of 1080x2210 gives a height of 130 and a width of 0.
        navBarWidth = realWidth - screenWidth;
        navBarHeight = realHeight - screenHeight;
        orientation = getOrientation();
    }

    public static int getScreenHeight() {
    	if (DisplayFlags.useRealSize) {
    		return realHeight;
    	} else {
    		return screenHeight;
    	}
    }

	private static void initStatusBarHeight(final Context context) {
		Field field = null;
		Object obj = null;
		try {
            Class clazz = Class.forName("com.android.internal.R$dimen");
            obj = clazz.newInstance();
			// The large status bar field is tried first when the flag asks for it; otherwise, or
			// if that field is missing, the normal field is used.
			if (DisplayFlags.useLargeStatusBarField()) {
				try {
					field = clazz.getField("status_bar_height_large");
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			if (field == null) {
				field = clazz.getField("status_bar_height");
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		if (field != null && obj != null) {
			try {
				// The static field holds a resource id, which is resolved to a pixel size.
				int id = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(id);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		// The value is corrected afterwards. In fullscreen, a height above 25 dp becomes 0.
		// Otherwise, a height of 0 or less, or above 50 dp, becomes 25 dp. At density 3 these
		// limits are 75 px and 150 px, so a reading of 200 px outside fullscreen becomes 75.
		if (DisplayFlags.isFullscreen(context)
				&& statusBarHeight > dpToPx(25f)) {
			// fullscreen的时候，可以移去StatusBar的padding
			statusBarHeight = 0;
		} else if (statusBarHeight <= 0 
				|| statusBarHeight > dpToPx(50)) {
			statusBarHeight = dpToPx(25);
		}
	}

	public static int getNavBarHeight() {
		// A nav bar height is reported only when real sizes are in use and the device has a nav
		// bar; otherwise it is 0.
		if (DisplayFlags.useRealSize && DisplayFlags.hasNavBar()) {
			return navBarHeight;
		}
		return 0;
	}
}
