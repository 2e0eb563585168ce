/*
 * Static holder for the application context, asset manager and display metrics, plus resource
 * paths built once in the static initializer. Most paths are rooted at "res/"; layoutPath keeps
 * the "assets/res/" prefix. init must run before the context, assets or metrics fields are used.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.DisplayMetrics;

import java.util.List;

public final class ResourcePaths
{
	public static Context appContext;
	public static AssetManager assets;
	public static boolean initialized = false;
	public static DisplayMetrics displayMetrics;
	public static List resourceList;
	public static String resPathFormat = "assets/res/%s";
	private static boolean ready = false;

	public static final String resRoot;
	public static final String layoutPath;
	public static final String stringsPath;
	public static final String stringsZhPath;
	public static final String arrayPath;
	public static final String arrayZhPath;
	public static final String drawablePath;
	public static final String drawableHdpiPath;
	public static final String drawableXhdpiPath;
	public static final String drawableXxhdpiPath;
	
	static
	{
		// Cuts everything up to the first slash: "assets/res/%s" becomes "res/%s", so stringsPath
		// is "res/values/strings.xml".
		resRoot = "assets/res/%s".substring("assets/res/%s".indexOf("/",0) + 1);
		// Formats resPathFormat rather than resRoot, giving "assets/res/layout/".
		layoutPath = String.format(resPathFormat, "layout/");
		stringsPath = String.format(resRoot, "values/strings.xml");
		stringsZhPath = String.format(resRoot, "values-zh/strings.xml");
		arrayPath = String.format(resRoot, "values/array.xml");
		arrayZhPath = String.format(resRoot, "values-zh/array.xml");
		drawablePath = String.format(resRoot, "drawable/");
		drawableHdpiPath = String.format(resRoot, "drawable-hdpi/");
		drawableXhdpiPath = String.format(resRoot, "drawable-xhdpi/");
		drawableXxhdpiPath = String.format(resRoot, "drawable-xxhdpi/");
	}

	/**
	 * Entry point of the feedback module: binds it to the application's assets and screen.
	 */
	public static void init(Context context) {
		// Keeping only the application context avoids a static field holding a shorter-lived
		// context.
		appContext = context.getApplicationContext();
		assets = appContext.getAssets();
		displayMetrics = appContext.getResources().getDisplayMetrics();
	}
}
