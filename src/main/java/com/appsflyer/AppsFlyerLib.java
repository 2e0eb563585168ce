/*
 * Collects device, app and install details into a parameter map, signs it and posts it as a
 * URL-encoded body to tracking endpoints, and hands attribution data to a registered conversion
 * listener. The public track calls schedule TrackingEventTask on a new single-thread executor; it
 * runs sendTrackingWithEvent, which builds the map and runs TrackingRequestSender, which calls
 * sendRequest and then postToServer. A post that fails with an IOException is stored in
 * RequestCache, and CachedRequestResender sends the stored posts again after a later fresh request
 * succeeds. State is shared through static fields, the AppsFlyerProperties singleton and the
 * "appsflyer-data" shared preferences. As a BroadcastReceiver, the class also stores install
 * referrers, switches monitoring on or off and reports package removal.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppsFlyerProperties;
import unnamed.AttributionNotFoundException;
import unnamed.CachedListener;
import unnamed.CachedRequest;
import unnamed.ConversionListener;
import unnamed.DebugLog;
import unnamed.EventLog;
import unnamed.HashUtils;
import unnamed.RequestCache;
import unnamed.UidResolver;
import unnamed.UninstallRequestTask;

/**
 * Instances are only needed as the registered receiver for onReceive; every other entry point is
 * static, so all state below is shared by every thread that tracks an event.
 */
public class AppsFlyerLib extends BroadcastReceiver {

	/**
	 * Default log tag; buildSdkTag derives per-request tags that start with the same text.
	 */
	private static final String TAG = "AppsFlyer_3.0";

	/**
	 * Millisecond time at which the last resend run started. It begins at 0, so the first resend
	 * is never held back by the 15 second gap in scheduleCacheResend.
	 */
	private static long lastResendTime;

	/**
	 * Provider queried by queryAttributionId; its "aid" column is sent with each tracking request
	 * under the key "fb".
	 */
	public static final Uri attributionIdUri = Uri
			.parse("content://com.facebook.katana.provider.AttributionIdProvider");

	/**
	 * Top-level JSON keys that parseAttributionData drops before the data reaches a listener.
	 */
	private static final List ignoredKeys = Arrays.asList("is_cache");

	/**
	 * When null, postToServer never starts an attribution fetch and no success, error or deep-link
	 * callback is made.
	 */
	private static ConversionListener conversionListener = null;

	private static CachedListener cachedListener = null;

	/**
	 * Set while CachedRequestResender runs; it makes a second run return at once and stops
	 * scheduleCacheResend from queuing another run.
	 */
	private static boolean isResending = false;

	/**
	 * Non-null while a resend is queued or running; CachedRequestResender shuts it down and clears
	 * it at the end of a full run, so the next successful send can queue a new one.
	 */
	private static ScheduledExecutorService resendExecutor = null;

	private static long launchTime = System.currentTimeMillis();

	/**
	 * @return The stored AppsFlyer user ID, or null if none was stored.
	 */
	public static String getAppUserId() {
		// sendTrackingWithEvent sends this value as "appUserId" when it is present.
		return getStoredValue("AppUserId");
	}

	/**
	 * Returns the "aid" value from the first row, or null when the provider is missing (query
	 * gives no cursor), has no rows, or reading the column throws. The cursor is closed on every
	 * path, and a failure while closing is ignored.
	 */
	public static String queryAttributionId(ContentResolver contentResolver) {
		String[] projection = { "aid" };
		String attributionId = null;
		Cursor cursor = contentResolver.query(attributionIdUri, projection,
				null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				attributionId = cursor.getString(cursor.getColumnIndex("aid"));
			}
		} catch (Exception e) {
			Log.w(TAG, "Could not collect cursor attribution", e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return attributionId;
	}

	/**
	 * storeValue writes to the same AppsFlyerProperties singleton, so a value set there is read
	 * back here.
	 */
	public static String getStoredValue(String key) {
		return AppsFlyerProperties.getInstance().getString(key);
	}

	/**
	 * Returns the stored first launch date, storing it on the first launch.
	 */
	private static String getFirstInstallDate(SimpleDateFormat sdf,
			Context context) {
		// The date is worked out once and stored under "appsFlyerFirstInstall".
		// sendTrackingWithEvent calls this before TrackingRequestSender writes "appsFlyerCount",
		// so on the very first launch isFirstLaunch is still true and the current time is used.
		SharedPreferences sp = context.getSharedPreferences("appsflyer-data",
				Context.MODE_PRIVATE);
		String result = sp.getString("appsFlyerFirstInstall", null);
		if (result == null) {
			if (isFirstLaunch(context)) {
				if (shouldLog(context)) {
					Log.d(TAG, "AppsFlyer: first launch detected");
				}
				result = sdf.format(new Date());
			} else {
				result = "";
			}
			savePref(context, "appsFlyerFirstInstall", result);
		}
		if (shouldLog(context)) {
			Log.i(TAG, "AppsFlyer: first launch date: " + result);
		}
		return result;
	}

	/**
	 * Constructs query string parameters from map.
	 * 
	 */
	public static String buildQueryString(Map params)
			throws UnsupportedEncodingException {
		// Keys are appended as they are and only values are URL-encoded as UTF-8; a null value
		// becomes empty. For {a: "x y", b: null} the result is "a=x+y&b=", with pairs in the map's
		// own iteration order. Keys and values must be Strings or the casts throw
		// ClassCastException.
		StringBuilder queryStringBuilder = new StringBuilder();
		Iterator iter = params.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			String value = (String) params.get(key);
			String encValue = value == null ? "" : URLEncoder.encode(value,
					"UTF-8");
			if (queryStringBuilder.length() > 0) {
				queryStringBuilder.append('&');
			}
			queryStringBuilder.append(key).append('=').append(encValue);
		}
		return queryStringBuilder.toString();
	}

	/**
	 * Call this method in Activity's onResume. Currently it only logs the
	 * call.
	 */
	public static void onActivityResume(Activity activity) {
		// Only writes a log line; no tracking state is touched.
		if (shouldLog(activity.getApplicationContext())) {
			Log.i(TAG, "onActivityResume called");
		}
	}

	/**
	 * Call this method once after activity's onCreate method in order to
	 * track the app launch.
	 */
	public static void startTracking(Context context) {

		// A null key makes sendTrackingWithEvent fall back to the stored "AppsFlyerKey", and a
		// null event name marks the request as a launch. The send runs on a background thread, so
		// the log line below usually appears before any network work.
		trackEvent(context, (String) null);

		if (shouldLog(context)) {
			Log.i(TAG, "Start tracking package: " + context.getPackageName());
		}
	}

	/**
	 * A null listener is ignored, so once a listener is set it can only be replaced, never
	 * cleared, through this method; the context is not used.
	 */
	public static void setConversionListener(Context context,
			ConversionListener conversionListener) {
		if (conversionListener != null) {
			AppsFlyerLib.conversionListener = conversionListener;
		}
	}

	@Deprecated
	public static void trackEvent(Context context, String afKey) {

		trackEventWithValue(context, afKey, null, null);
	}

	@Deprecated
	public static void trackEventWithValue(Context context, String afKey,
			String eventName, String eventValue) {

		// The pattern takes an optional minus sign, digits and an optional fractional part: "12.5"
		// and "-3" match, while "1e3", ".5" and "12." do not. A match only adds a log line; the
		// value is sent unchanged.
		if (eventName != null && eventValue != null
				&& eventValue.matches("-?\\d+(\\.\\d+)?")) {
			Log.i(TAG, "AppsFLyer: numeric value '" + eventValue
					+ "' for event '" + eventName
					+ "' will be categorized as a revenue event.");
		}
		// A null referrer becomes "" because sendTrackingWithEvent calls length() on it.
		String referrer = AppsFlyerProperties.getInstance().getReferrer(
				context);
		if (referrer == null)
			referrer = "";
		// usePost false selects the plain event endpoint and leaves out "af_events_api".
		sendTrackingInBackground(context, afKey, eventName, eventValue,
				referrer, false);
	}

	public static void trackEventWithParams(Context context, String eventName,
			Map eventValue) {
		// A null map is sent as the JSON text "{}".
		if (eventValue == null) {
			eventValue = new HashMap();
		}
		JSONObject customJson = new JSONObject(eventValue);
		String referrer = AppsFlyerProperties.getInstance().getReferrer(
				context);
		if (referrer == null)
			referrer = "";
		// The map becomes a JSON string passed as the event value, and usePost true selects the
		// events endpoint and adds "af_events_api"=1.
		sendTrackingInBackground(context, null, eventName,
				customJson.toString(), referrer, true);
	}

	private static void addDeviceIds(Context context, Map params) {
		// With device tracking disabled only the flag is added; neither IMEI nor Android ID is
		// read or sent.
		if (AppsFlyerProperties.getInstance().getBoolean(
				"deviceTrackingDisabled", false)) {
			params.put("deviceTrackingDisabled", "true");
		} else {
			SharedPreferences sp = context.getSharedPreferences(
					"appsflyer-data", Context.MODE_PRIVATE);
			boolean collectIMEI = AppsFlyerProperties.getInstance().getBoolean(
					"collectIMEI", true);
			String imeiCached = sp.getString("imeiCached", null);

			if (collectIMEI) {
				try {
					TelephonyManager teleMgr = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					// looked up reflectively on the runtime class
					String imei = (String) teleMgr.getClass().getMethod(
							"getDeviceId").invoke(teleMgr);
					// The first non-null IMEI is stored once and never overwritten; when the live
					// read gives null, the stored one is sent instead. With nothing live and
					// nothing stored, no "imei" key is added.
					if (imei != null) {
						if (imeiCached == null) {
							savePref(context, "imeiCached", imei);
						}
					} else {
						imei = imeiCached;
					}
					if (imei != null) {
						params.put("imei", imei);
					}
				} catch (Exception e) {
					// Any exception, for example a denied permission or a missing method, only
					// logs and leaves "imei" out.
					Log.i(TAG, "WARNING:READ_PHONE_STATE is missing");
				}
			}
			boolean collectAndroidID = AppsFlyerProperties.getInstance()
					.getBoolean("collectAndroidId", true);
			String androidIdCached = sp.getString("androidIdCached", null);
			if (collectAndroidID) {
				try {
					String android_id = Secure.getString(
							context.getContentResolver(),
							Secure.ANDROID_ID);
					// Unlike the IMEI, the Android ID cache is rewritten on every non-null read,
					// so the latest value is the one kept and sent.
					if (android_id != null) {
						savePref(context, "androidIdCached", android_id);
						androidIdCached = android_id;
					}
					if (androidIdCached != null) {
						params.put("android_id", androidIdCached);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Runs from onReceive for a removed package that had its data removed. It gathers the package
	 * names, uid, advertising ID and device IDs, then hands the map and URL to
	 * UninstallRequestTask.
	 */
	private void sendUninstallRequest(String packageName, Context context) {

		String urlString = "https://track.appsflyer.com/api/v3/uninstall?buildnumber=3.0";
		if (shouldLog(context)) {
			Log.i(TAG, "Calling server for uninstall url: " + urlString);
		}
		Map params = new HashMap();
		params.put("packageName", packageName);
		params.put("senderPackageName", context.getPackageName());
		params.put("uid", getUid(context));
		SharedPreferences sp = context.getSharedPreferences("appsflyer-data",
				Context.MODE_PRIVATE);
		String androidIdCached = sp.getString("androidIdCached", null);
		// The cached Android ID goes in first; addDeviceIds below overwrites it with a live one
		// when collection is on and succeeds.
		if (androidIdCached != null) {
			params.put("android_id", androidIdCached);
		}
		addAdvertisingId(context, params);
		addDeviceIds(context, params);
		UninstallRequestTask uninstallTask = new UninstallRequestTask(context);
		uninstallTask.params = params;
		uninstallTask.execute(urlString);
	}

	protected static void storeValue(String key, String value) {
		AppsFlyerProperties.getInstance().set(key, value);
	}

	private static void logToDebugger(String messageString, String msg,
			Context context) {
		// Only records anything when the host package is "com.appsflyer"; in any other app this is
		// a no-op.
		if (context != null && "com.appsflyer".equals(context.getPackageName())) {
			EventLog.getInstance().addEntry(messageString + msg);
		}
	}

	/**
	 * Posts one body and then acts on the reply. On status 200 it either drops the cached copy
	 * (for a resend) or marks the first success and queues a resend of the cache (for a fresh
	 * request). It then either starts an attribution fetch or hands already cached conversion data
	 * to the listener. The weak reference must still hold a context, since shared preferences are
	 * read from it.
	 */
	private static void postToServer(URL urlObject, String params,
			String afKey, WeakReference ctxReference,
			String cachedRequestTimestamp, String sdkTag, boolean cachedListener)
			throws IOException {

		HttpURLConnection connection = null;
		Context context = (Context) ctxReference.get();
		OutputStreamWriter wr = null;
		try {
			connection = (HttpURLConnection) urlObject.openConnection();
			connection.setRequestMethod("POST");
			// The length comes from the platform default charset, which is also what the writer
			// below uses, so the header matches the bytes written.
			connection.setRequestProperty("Content-Length",
					"" + params.getBytes().length);
			connection.setRequestProperty("Connection", "close");
			connection.setConnectTimeout(10000);

			connection.setDoOutput(true);

			try {
				wr = new java.io.OutputStreamWriter(connection
						.getOutputStream());

				wr.write(params);
			} finally {
				if (wr != null) {
					wr.close();
				}
			}

			// A non-200 status does not throw, so TrackingRequestSender treats such a request as
			// done and does not cache it.
			int responseCode = connection.getResponseCode();
			if (shouldLog(context)) {
				Log.i(sdkTag, "response code: " + responseCode);
			}

			sendMonitorBroadcast(context, sdkTag, "SERVER_RESPONSE_CODE",
					Integer.toString(responseCode));

			logToDebugger("response from server. status=",
					Integer.toString(responseCode), context);

			SharedPreferences sp = context.getSharedPreferences(
					"appsflyer-data", Context.MODE_PRIVATE);

			if (responseCode == 200) {
				// A resend carries the timestamp that keys its cache entry; removing it here means
				// a request that reached the server is not sent again.
				if (cachedRequestTimestamp != null) {
					RequestCache.getInstance().removeCachedRequest(
							cachedRequestTimestamp, context);
				}

				// Only a fresh request with a live context marks "sentSuccessfully", which makes
				// later requests send isFirstCall=false, and asks for the cache to be resent.
				// Resent requests never queue another resend.
				if (ctxReference.get() != null && cachedRequestTimestamp == null) {
					savePref(context, "sentSuccessfully", "true");
					scheduleCacheResend(context);
				}
			}

			// Counts 4xx failures of the attribution fetch; InstallDataFetcher raises it and
			// resets it on success, and sendTrackingWithEvent resets it when the version code
			// grows.
			int appsflyerConversionDataRequestRetries = sp.getInt(
					"appsflyerConversionDataRequestRetries", 0);

			long cacheExpiration = sp.getLong(
					"appsflyerConversionDataCacheExpiration", 0);

			// drop the cached attribution data once it has expired
			if (cacheExpiration != 0) {
				// The expiry value is the time a non-cached attribution reply arrived. Once more
				// milliseconds than the constant have passed, the stored attribution and its time
				// are cleared, which lets the fetch below run again. Writing null removes the key.
				if ((System.currentTimeMillis() - cacheExpiration) > 889032704) {
					savePref(context, "attributionId", null);
					saveLongPref(context,
							"appsflyerConversionDataCacheExpiration", 0);
				}
			}

			// The fetch runs only when no attribution is stored, a key is known, the caller's flag
			// is true, a listener exists and the retry count is at most 5. A count of 5 still
			// fetches; after one more 4xx it becomes 6 and fetching stops until the counter is
			// reset.
			if (sp.getString("attributionId", null) == null && afKey != null
					&& cachedListener && conversionListener != null
					&& appsflyerConversionDataRequestRetries <= 5) {
				ScheduledExecutorService e = Executors
						.newSingleThreadScheduledExecutor();
				// The fetcher gets its own executor and shuts it down when it finishes; the 10 ms
				// delay just moves the work off this thread.
				e.schedule(new InstallDataFetcher(context.getApplicationContext(), afKey, e),
								10, TimeUnit.MILLISECONDS);
			} else {
				if (afKey == null) {
					Log.w(sdkTag, "AppsFlyer dev key is missing.");
				} else if (cachedListener && conversionListener != null
						&& sp.getString("attributionId", null) != null
						&& incrementIntPref(context, "appsFlyerCount", false) > 1) {

					try {
						Map conversionData = getConversionData(context);
						if (conversionData != null) {
							conversionListener.onSuccess(conversionData);
						}
					} catch (AttributionNotFoundException ex) {
						// ignore conversionData
					}
					// Leaving early still runs the finally block, so the connection is always
					// disconnected.
					return;
				}
			}


		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Reads an int preference and optionally increments and stores it.
	 * Example: incrementIntPref(context, "appsflyerConversionDataRequestRetries",
	 * true)
	 */
	private static int incrementIntPref(Context context, String key,
			boolean increment) {
		// A missing key counts as 0. With increment true the new value is written with commit, so
		// the next read on any thread sees it. For a stored 2 the call returns 3 and stores 3;
		// with increment false it returns 2 and writes nothing.
		SharedPreferences sp = context.getSharedPreferences("appsflyer-data",
				Context.MODE_PRIVATE);

		int prefVal = sp.getInt(key, 0);
		if (increment) {
			prefVal = prefVal + 1;
			Editor editor = sp.edit();
			editor.putInt(key, prefVal);
			editor.commit();
		}
		return prefVal;

	}


	private static long getTimePassedSinceLastLaunch(Context context,
			boolean shouldUpdate) {
		SharedPreferences sp = context.getSharedPreferences("appsflyer-data",
				Context.MODE_PRIVATE);

		// Zero means no launch time has been stored yet.
		long oldTime = sp.getLong("AppsFlyerTimePassedSincePrevLaunch", 0);

		Editor editor = sp.edit();
		long difference = 0;
		long now = System.currentTimeMillis();

		if (oldTime > 0) {
			difference = now - oldTime;
		} else {
			// Integer division below turns this -1 ms into 0, so with no stored time the result is
			// 0, the same as for a call less than a second after the previous one.
			difference = -1;
		}
		// With shouldUpdate set the current time is stored, so the next call measures from this
		// one; TrackingRequestSender passes true for every request, in-app events included.
		if (shouldUpdate) {
			saveLongPref(context, "AppsFlyerTimePassedSincePrevLaunch", now);
		}

		// return in seconds
		return difference / 1000;

	}

	/**
	 * Returns the conversion data parsed from the referrer or from the cached
	 * attribution data.
	 */
	public static Map getConversionData(Context context)
			throws AttributionNotFoundException {
		Map conversionDataMap;
		SharedPreferences sp = context.getSharedPreferences("appsflyer-data",
				Context.MODE_PRIVATE);

		String referrer = AppsFlyerProperties.getInstance().getReferrer(
				context);

		// A non-empty referrer containing "af_tranid" always wins over stored server attribution.
		// Otherwise the stored JSON is parsed; if neither exists, AttributionNotFoundException is
		// thrown. Stored JSON that does not parse yields null instead of throwing.
		if (referrer != null && referrer.length() > 0
				&& referrer.contains("af_tranid")) {
			conversionDataMap = parseQueryString(context, referrer);
		} else {
			String string = sp.getString("attributionId", null);
			if (string != null && string.length() > 0) {
				conversionDataMap = parseAttributionData(string);
			} else {
				throw new AttributionNotFoundException();
			}
		}
		return conversionDataMap;
	}

	public static void onActivityPause(Activity activity) {
		// Only writes a log line; no tracking state is touched.
		if (shouldLog(activity.getApplicationContext())) {
			Log.i(TAG, "onActivityPause called");
		}
	}

	private static void saveIntPref(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences("appsflyer-data",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(key, value);
		// apply writes in the background and updates the in-memory values at once; commit writes
		// synchronously. Either way a following read in this process sees the new value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	/**
	 * Same write pattern as saveIntPref, for long values.
	 */
	private static void saveLongPref(Context context, String key, long value) {
		SharedPreferences sp = context.getSharedPreferences("appsflyer-data",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong(key, value);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	/**
	 * Same write pattern as saveIntPref. A null value removes the key, which the contains() checks
	 * in getCachedChannel, getInstallStore and getPreInstallName depend on.
	 */
	private static void savePref(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences("appsflyer-data",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}

	}

	private static void sendMonitorBroadcast(Context context,
			String eventIdentifier, String message, String value) {

		// Nothing is sent unless "shouldMonitor" was turned on, which onReceive does when a
		// broadcast carries a "shouldMonitor" extra.
		if (AppsFlyerProperties.getInstance().getBoolean(  "shouldMonitor", false)) {
			Intent intent = new Intent("com.appsflyer.MonitorBroadcast");
			// only the monitoring app receives this broadcast
			intent.setPackage("com.appsflyer.nightvision");
			intent.putExtra("message", message);
			intent.putExtra("value", value);
			// The "packageName" extra always carries the literal "true", not a package name.
			intent.putExtra("packageName", "true");
			intent.putExtra("pid", new Integer(android.os.Process.myPid()));
			intent.putExtra(
					"eventIdentifier",
					eventIdentifier);
			intent.putExtra("sdk", "3.3.0");
			context.sendBroadcast(intent);
		}
	}

	private static void sendTrackingInBackground(Context context,
			String afKey, String eventName, String eventValue,
			String referrer, boolean usePost) {
		// Each call makes its own single-thread executor, which TrackingEventTask shuts down after
		// its one run. Separate events therefore run on separate threads with no ordering between
		// them.
		ScheduledExecutorService e = Executors.newSingleThreadScheduledExecutor();
		e.schedule(new TrackingEventTask(context, afKey, eventName, eventValue, referrer, usePost, e), 5, TimeUnit.MILLISECONDS);
	}

	private static void addAdvertisingId(Context context, Map params) {
		try {
			// Loading the class by name sends a missing library down the ClassNotFoundException
			// path, which only logs and adds no advertiser keys.
			Class clazz = Class
					.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient
					.getAdvertisingIdInfo(context);
			String advertiserId = adInfo.getId();
			params.put("advertiserId", advertiserId);
			// The flag is the inverse of limit-ad-tracking: when tracking is limited,
			// "advertiserIdEnabled" is "false".
			String isTrackingEnabled = Boolean.toString(!adInfo
					.isLimitAdTrackingEnabled());
			params.put("advertiserIdEnabled", isTrackingEnabled);
			// Keeping the last good values in properties lets the catch block below send them when
			// a later read fails.
			AppsFlyerProperties.getInstance().set("advertiserId", advertiserId);
			AppsFlyerProperties.getInstance().set("advertiserIdEnabled",
					isTrackingEnabled);
		} catch (ClassNotFoundException e) {
			if (shouldLog(context)) {
				Log.i(TAG, "WARNING:Google Play services SDK jar is missing.");
			}
		} catch (Exception e) {

			// fall back to the saved advertiser id
			String advertiserId = AppsFlyerProperties.getInstance().getString(
					"advertiserId");
			if (advertiserId != null) {
				params.put("advertiserId", advertiserId);
			}

			// get saved advertiser_id enabled
			String advertiserIdEnabled = AppsFlyerProperties.getInstance()
					.getString("advertiserIdEnabled");

			if (advertiserIdEnabled != null) {
				params.put("advertiserIdEnabled", advertiserIdEnabled);
			}

			if (e.getLocalizedMessage() != null) {
				Log.i(TAG, e.getLocalizedMessage());
			} else {
				Log.i(TAG, e.toString());
			}
			logToDebugger("Could not fetch advertiser id: ",
					e.getLocalizedMessage(), context);
		}
	}

	public static void setAppsFlyerKey(String af_key) {
		// The stored key is used when a track call passes no key, and CachedRequestResender reads
		// it for resent requests.
		AppsFlyerLib.storeValue("AppsFlyerKey", af_key);
		DebugLog.setKey(af_key);
	}

	/**
	 * Tries to send cached request (from previous launches)
	 * 
	 *
	 */
	static class CachedRequestResender implements Runnable {
		/**
		 * Only a weak reference is held, so a queued resend does not keep the context alive.
		 */
		private WeakReference contextRef = null;

		public CachedRequestResender(Context context) {
			contextRef = new WeakReference(context);
		}

		public void run() {

			// A run that returns here does not update lastResendTime or touch resendExecutor.
			if (isResending) {
				return;
			}

			// The time is recorded before the work starts, so scheduleCacheResend counts its 15
			// seconds from the start of this run.
			lastResendTime = System.currentTimeMillis();

			if (contextRef == null) {
				return;
			}

			isResending = true;

			try {
				String afKey = AppsFlyerLib.getStoredValue("AppsFlyerKey");

				synchronized (contextRef) {
					RequestCache rc = RequestCache.getInstance();
					List cachedRequests = rc.getCachedRequests((Context) contextRef
							.get());
					Iterator iterator = cachedRequests.iterator();
					while (iterator.hasNext()) {
						CachedRequest cr = (CachedRequest) iterator.next();
						if (shouldLog((Context) contextRef.get())) {
							Log.i(TAG, "resending request: " + cr.getUrl());
						}

						try {
							long now = System.currentTimeMillis();
							// The cache timestamp is a base-10 millisecond string. A request
							// cached at 1000000 and resent at 1090000 gets timeincache=90
							// appended.
							long then = Long
									.parseLong(cr.getTimestamp(), 10);
							long timeInCache = (now - then) / 1000;
							// Passing the timestamp lets postToServer remove the entry on status
							// 200; the false flag keeps resends from starting an attribution
							// fetch.
							AppsFlyerLib.sendRequest(
									cr.getUrl() + "&isCachedRequest=true&timeincache="
											+  Long.toString(timeInCache), cr.getPostData(),
									afKey, contextRef, cr.getTimestamp(), TAG, false);
						} catch (Exception e) {
							// A failed resend is only logged, so its entry stays in the cache for
							// the next run.
							Log.i(TAG, "Failed to resend cached request");
						}
					}
				}
			}  catch (Exception ex) {
				Log.e(TAG, "failed to check cache.");
			} finally {
				isResending = false;
			}
			// Clearing the executor lets the next successful fresh request queue a new resend run.
			resendExecutor.shutdown();
			resendExecutor = null;
		}

	}

	/**
	 * Logs and broadcasts the full body, clears the properties session when the flag is set, then
	 * posts. An IOException is rethrown so TrackingRequestSender can cache the request, unless
	 * "useHttpFallback" is on; in that case the same body is posted once more with "https:"
	 * replaced by "http:", and a second failure is thrown from that call.
	 */
	private static void sendRequest(String url, String params, String afKey,
			WeakReference ctxReference, String cachedRequestTimestamp, String sdkTag,
			boolean cachedListener) throws IOException {

		URL urlObject = new URL(url);

		if (shouldLog((Context) ctxReference.get())) {
			Log.i(sdkTag, "url: " + urlObject.toString());
		}

		logToDebugger("call server.", "\n" + urlObject.toString() + "\nPOST:"
				+ params, (Context) ctxReference.get());

		if (shouldLog((Context) ctxReference.get())) {
			DebugLog.print("data: " + params);
		}
		AppsFlyerLib.sendMonitorBroadcast((Context) ctxReference.get(),
				sdkTag, "EVENT_DATA", params);
		if (cachedListener) {
			// The session is cleared before the post is attempted, so it is cleared even when the
			// post then fails.
			AppsFlyerProperties.getInstance().clearSession();
		}
		try {
			postToServer(urlObject, params, afKey, ctxReference,
					cachedRequestTimestamp, sdkTag, cachedListener);
		} catch (IOException e) {
			if (!AppsFlyerProperties.getInstance().getBoolean(
					"useHttpFallback", false)) {
				Log.i(sdkTag, "failed to send requeset to server. "
						+ e.getLocalizedMessage());
				AppsFlyerLib.sendMonitorBroadcast((Context) ctxReference.get(),
						sdkTag, "ERROR", e.getLocalizedMessage());
				throw e;
			}
			logToDebugger("https failed: " + e.getLocalizedMessage(), "",
					(Context) ctxReference.get());
			url = url.replace("https:", "http:");

			postToServer(new URL(url), params, afKey, ctxReference,
					cachedRequestTimestamp, sdkTag, cachedListener);
		}
	}

	/**
	 * Fetches the attribution data from the server and caches it.
	 */
	abstract static class AttributionFetcher implements Runnable {

		/**
		 * Weak, so a fetch still waiting on the network does not keep the context alive.
		 */
		protected WeakReference contextRef = null;

		private String afKey;

		private ScheduledExecutorService executor;

		/**
		 * Shared by all fetchers and counts runs in progress. A run calls onSuccess only while the
		 * count is at most 1; a run that overlaps another sees 2 and skips the callback.
		 */
		private static AtomicInteger activeRequests = new AtomicInteger(0);

		public AttributionFetcher(Context context, String afKey,
				ScheduledExecutorService executor) {
			contextRef = new WeakReference(context);
			this.afKey = afKey;
			this.executor = executor;
		}

		public void run() {
			// An empty or null key ends the run before it is counted, so nothing reaches the
			// listener.
			if (afKey == null || afKey.length() == 0) {
				return;
			}

			BufferedReader reader = null;
			InputStreamReader responseReader = null;

			activeRequests.incrementAndGet();

			HttpURLConnection connection = null;
			try {
				Context context = (Context) contextRef.get();
				if (context == null) {
					return;
				}

				long before = System.currentTimeMillis();
				String channel = AppsFlyerLib.getChannel(context);
				// The channel is pinned to the first one ever stored and appended to the package
				// name with a dash: package "com.x" with channel "beta" gives a path ending in
				// "com.x-beta" followed by the devkey and device_id query.
				channel = AppsFlyerLib.getCachedChannel(context, channel);
				if (channel != null) {
					channel = "-" + channel;
				} else {
					channel = "";
				}

				StringBuilder urlStringBuilder = new StringBuilder(
						getBaseUrl()).append(
						context.getPackageName()).append(channel).append(
						"?devkey=").append(afKey).append("&device_id=")
						.append(AppsFlyerLib.getUid(context));

				if (AppsFlyerLib.shouldLog(context)) {
					DebugLog.print("Calling server for attribution url: " + urlStringBuilder.toString());
				}

				URL url = new URL(urlStringBuilder.toString());

				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(10000);
				connection.setRequestProperty("Connection", "close");
				// Only the connect phase has a 10 second limit set here.
				connection.connect();

				if (connection.getResponseCode() == 200) {
					long after = System.currentTimeMillis();

					// The timing is stored in whole seconds: a 1500 ms call stores 1.
					saveLongPref(context,
							"appsflyerGetConversionDataTiming",
							(after - before) / 1000);

					StringBuilder sb = new StringBuilder();
					InputStream reponseStream = null;
					try {
						reponseStream = connection.getInputStream();

						responseReader = new InputStreamReader(reponseStream);
						reader = new BufferedReader(responseReader);
						String line = null;
						while ((line = reader.readLine()) != null) {
							// Each line gets a trailing newline, so the stored text ends with
							// '\n'; the JSON parser accepts that.
							sb.append(line).append('\n');
						}
					} finally {

						if (reader != null) {
							reader.close();
						}

						if (responseReader != null) {
							responseReader.close();
						}

					}
					if (AppsFlyerLib.shouldLog(context)) {
						DebugLog.print("Attribution data: " + sb.toString());
					}
					if (sb.length() > 0 && context != null) {
						Map conversionData = parseAttributionData(sb.toString());
						String cached = (String) conversionData.get("iscache");
						// Only a reply with "iscache" equal to "false" stamps the time used by the
						// expiry check in postToServer; other replies leave that check switched
						// off.
						if (cached != null && "false".equals(cached)) {
							saveLongPref( context, "appsflyerConversionDataCacheExpiration", System.currentTimeMillis());
						}

						// The raw reply text is stored, not the parsed map; getConversionData and
						// sendTrackingWithEvent read it back from "attributionId".
						AppsFlyerLib.savePref(context, "attributionId",
								sb.toString());

						if (shouldLog(context)) {
							Log.d(TAG, "iscache=" + cached
									+ " caching conversion data");
						}

						if (conversionListener != null
								&& activeRequests.intValue() <= 1) {
							try {
								// getConversionData is tried first, so a referrer holding
								// "af_tranid" replaces the server data. If it throws, the map
								// parsed just above is delivered instead.
								conversionData = getConversionData(context);
							} catch (AttributionNotFoundException e) {
								// ignore - conversionData already holds the
								// parsed attribution info
							}
							onSuccess(conversionData);
						}
					}
				} else {
					// A non-200 status goes to onError with its code; InstallDataFetcher counts
					// only 4xx codes as retries.
					if (conversionListener != null) {
						onError("Error connection to server: "
								+ connection.getResponseCode(), connection
								.getResponseCode());
					}
					if (AppsFlyerLib.shouldLog(context)) {
						DebugLog.print("AttributionIdFetcher response code: "
								+ connection.getResponseCode() + "  url: " + urlStringBuilder);
					}
				}

			} catch (Throwable t) {
				if (conversionListener != null) {
					// Any throwable reaches onError with code 0, which InstallDataFetcher never
					// counts as a retry.
					onError(t.getMessage(), 0);
				}
				Log.e(TAG, t.getMessage(), t);
			} finally {
				// Decrements on every path after the increment, including the early return for a
				// lost context.
				activeRequests.decrementAndGet();
				if (connection != null) {
					connection.disconnect();
				}
			}
			// Reached after the try or catch ends normally; the early return for a lost context
			// skips this call.
			executor.shutdown();

		}

		/**
		 * Called only while a conversion listener is set; responseCode is the HTTP status, or 0
		 * for an exception.
		 */
		protected abstract void onError(String errorMessage, int responseCode);

		/**
		 * Called with the parsed conversion data, only while a listener is set and no other fetch
		 * is running.
		 */
		protected abstract void onSuccess(Map conversionDataMap);

		/**
		 * Base URL of the attribution endpoint.
		 */
		public abstract String getBaseUrl();

	}

	/*
	 * Sends request for enriched install data requests
	 */
	static class InstallDataFetcher extends AttributionFetcher {
		/**
		 * The executor passed in is the one this fetcher was scheduled on; run shuts it down.
		 */
		public InstallDataFetcher(Context context, String afKey,
				ScheduledExecutorService executor) {
			super(context, afKey, executor);
		}

		@Override
		public String getBaseUrl() {
			return "https://api.appsflyer.com/install_data/v3/";
		}

		@Override
		protected void onError(String message, int responseCode) {
			// The listener is not checked here; AttributionFetcher calls this only after checking
			// that one is set.
			conversionListener.onError(message);
			// Only 4xx replies raise the retry counter. A count of 3 becomes 4 after a 404, while
			// a 500 or an exception leaves it at 3.
			if ((responseCode >= 400) && (responseCode < 500)) {
				SharedPreferences prefs = ((Context) contextRef.get())
						.getSharedPreferences("appsflyer-data",
								Context.MODE_PRIVATE);
				int retries = prefs.getInt(
						"appsflyerConversionDataRequestRetries", 0);

				saveIntPref((Context) contextRef.get(),
						"appsflyerConversionDataRequestRetries", retries + 1);
			}
		}

		@Override
		protected void onSuccess(Map conversionDataMap) {
			// A success resets the retry counter to 0, so a later expiry of the cached data can
			// fetch again with all retries.
			conversionListener.onSuccess(conversionDataMap);
			SharedPreferences prefs = ((Context) contextRef.get())
					.getSharedPreferences("appsflyer-data",
							Context.MODE_PRIVATE);
			saveIntPref((Context) contextRef.get(),
					"appsflyerConversionDataRequestRetries", 0);
		}

	}

	private static void addPlatformExtension(Context context, Map params) {
		try {
			// The class is only probed: found means "android_unity", ClassNotFoundException means
			// "android_native", and any other exception leaves the key out.
			Class clazz = Class.forName("com.unity3d.player.UnityPlayer");
			params.put("platformextension", "android_unity");
		} catch (ClassNotFoundException e) {
			params.put("platformextension", "android_native");
		} catch (Exception e) {

		}
	}

	public static boolean isPreInstalledApp(Context context) {
		boolean preInstalled = false;

		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 0);

			// An app installed on the system image has FLAG_SYSTEM set and counts as preinstalled;
			// a failed lookup gives false.
			if ((ai.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) {
				preInstalled = true;
			}
		} catch (NameNotFoundException e) {
			Log.e(TAG, "Could not check if app is pre installed", e);
		}
		return preInstalled;
	}

	public static String getUid(Context context) {
		// Every uid in requests, including the device_id of the attribution fetch, comes from this
		// call.
		return UidResolver.resolve(context);
	}

	private static String getCachedChannel(Context context, String channel) {
		SharedPreferences sp = context.getSharedPreferences("appsflyer-data",
				Context.MODE_PRIVATE);
		// The first stored channel wins: after "a" is stored, a later call with "b" still returns
		// "a", and sendTrackingWithEvent reports "b" as "af_latestchannel".
		if (sp.contains("CACHED_CHANNEL")) {
			channel = sp.getString("CACHED_CHANNEL",null);
		} else {
			// Storing null removes the key, so while no channel exists nothing is pinned and the
			// first non-null channel becomes the kept one.
			savePref(context, "CACHED_CHANNEL", channel);
		}
		return channel;
	}

	private static Map parseAttributionData(String sb) {
		Map conversionDataMap = new HashMap();
		try {
			JSONObject e = new JSONObject(sb);

			Iterator keys = e.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();

				if (!ignoredKeys.contains(key)) {
					// getString turns numbers and booleans into their text form, so every value in
					// the map is a String.
					Object val = e.getString(key);
					conversionDataMap.put(key, val);
				}
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
			// Invalid JSON gives null rather than an empty map.
			conversionDataMap = null;
		}
		return conversionDataMap;
	}

	private static boolean shouldLog(Context context) {
		// The context argument is not used; only the properties log flag decides.
		return !AppsFlyerProperties.getInstance().isLogDisabled();
	}

	/**
	 * Checks if the application is running for the first time
	 */
	private static boolean isFirstLaunch(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);

		// "appsFlyerCount" is written only when a launch request increments it, so this stays true
		// until the first launch request has been built, however many in-app events came before
		// it.
		if (prefs.contains("appsFlyerCount") == false) {
			return true;
		} else {
			return false;
		}
	}

	private static String getInstallStore(Context context) {
		String result = null;

		SharedPreferences prefs = context.getSharedPreferences(
				"appsflyer-data", Context.MODE_PRIVATE);

		// A present key returns its stored value without checking the manifest again.
		if (prefs.contains("INSTALL_STORE")) {
			result = prefs.getString("INSTALL_STORE", null);
		} else {
			// The manifest store is captured only on first launch; on any other call the result is
			// null.
			if (isFirstLaunch(context)) {
				result = getStoreFromManifest(context);
			}
			// Storing null removes the key, so when no store was captured this branch runs on each
			// call and, no longer being the first launch, returns null.
			savePref(context, "INSTALL_STORE", result);

		}
		return result;
	}

	private static String getStoreFromManifest(Context context) {
		String result = null;
		try {
			// Reads the "AF_STORE" meta-data on every call; non-string values such as numbers are
			// turned into text, and any failure gives null.
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null) {
				Bundle bundle = applicationInfo.metaData;
				if (bundle != null) {
					Object val = bundle.get("AF_STORE");
					if (val != null) {
						if (val instanceof String) {
							result = (String) val;
						} else {
							result = val.toString();
						}
					}
				}
			}
		} catch (Exception e) {
			if (shouldLog(context)) {
				Log.i(TAG, "Could not find AF_STORE value in the manifest", e);
			}
		}
		return result;
	}

	private static String getPreInstallName(Context context) {
		String result = null;

		SharedPreferences prefs = context.getSharedPreferences(
				"appsflyer-data", Context.MODE_PRIVATE);
		// Same capture rule as getInstallStore, for the "AF_PRE_INSTALL_NAME" meta-data: it is
		// read only on first launch, and a null result is not kept.
		if (prefs.contains("preInstallName")) {
			result = prefs.getString("preInstallName", null);
		} else {
			boolean isFirstLaunch = isFirstLaunch(context);
			Editor edit = prefs.edit();
			if (isFirstLaunch) {
				try {
					ApplicationInfo applicationInfo = context.getPackageManager()
							.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

					if (applicationInfo != null) {
						Bundle bundle = applicationInfo.metaData;
						if (bundle != null) {
							Object obj = bundle.get("AF_PRE_INSTALL_NAME");
							if (obj != null) {
								if (obj instanceof String) {
									result = (String) obj;
								} else {
									result = obj.toString();
								}
							}
						}
					}
				} catch (Exception e) {
					if (shouldLog(context)) {
						Log.i(TAG, "Could not find AF_PRE_INSTALL_NAME value in the manifest", e);
					}
				}
			}
			savePref(context, "preInstallName", result);

		}
		return result;
	}

	private static void scheduleCacheResend(Context context) {
		// no resend if the last one was less than 15 seconds ago
		if (!isResending
				&& (System.currentTimeMillis() - lastResendTime >= 15000)) {
			// A run already queued is not replaced; a new one starts one second after being
			// queued.
			if (resendExecutor == null) {
				resendExecutor = Executors.newSingleThreadScheduledExecutor();
				resendExecutor.schedule(new CachedRequestResender(context), 1,
						TimeUnit.SECONDS);
			}
		}
	}

	private static String getChannel(Context context) {
		// A "channel" value in properties takes precedence over the manifest "CHANNEL" meta-data;
		// a failed manifest read gives null.
		String channel = AppsFlyerProperties.getInstance().getString("channel");
		if (channel == null) {
			try {
				ApplicationInfo e = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (e != null) {
					Bundle aBundle = e.metaData;
					if (aBundle != null) {
						Object val = aBundle.get("CHANNEL");
						if (val != null) {
							if (val instanceof String) {
								channel = (String) val;
							} else {
								channel = val.toString();
							}
						}
					}
				}
			} catch (Exception e) {
				Log.i(TAG, "Could not load CHANNEL value", e);
			}
		}
		return channel;
	}

	private static String getNetworkType(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		String connectionType = null;
		// Wi-Fi that is connected or still connecting gives "WIFI", otherwise an active mobile
		// network gives "MOBILE", and anything else gives "unkown", sent exactly as spelled. A
		// failure here is caught by the caller and leaves "network" out.
		if (mWifi.isConnectedOrConnecting()) {
			connectionType = "WIFI";
		} else {
			NetworkInfo mobile = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (mobile != null && mobile.isConnectedOrConnecting()) {
				connectionType = "MOBILE";
			} else
				connectionType = "unkown";
		}

		return connectionType;
	}

	static class TrackingEventTask implements Runnable {

		/**
		 * Holds the context strongly until the task has run.
		 */
		private Context context;

		private String afKey;

		private String eventName;

		private String eventValue;

		private boolean usePost;

		private ExecutorService es;

		private String referrer;

		private TrackingEventTask(Context context, String afKey,
				String eventName, String eventValue,
				String referrer, boolean usePost, ExecutorService es) {
			this.context = context;
			this.afKey = afKey;
			this.eventName = eventName;
			this.eventValue = eventValue;
			this.referrer = referrer;
			this.usePost = usePost;
			this.es = es;
		}

		public void run() {
			// The whole request is built and sent on this executor's thread, and the executor is
			// then shut down so the thread ends.
			sendTrackingWithEvent(context, afKey, eventName,
					eventValue, referrer, usePost);
			es.shutdown();
		}
	}

	/**
	 * Sends a tracking request and caches it when sending fails.
	 */
	static class TrackingRequestSender implements Runnable {

		private String url;

		/**
		 * Filled by sendTrackingWithEvent; run adds counters, flags and the signature to it before
		 * sending.
		 */
		Map params;
		private WeakReference contextRef = null;
		boolean usePost;

		private TrackingRequestSender(String url, Map params,
				Context context, boolean usePost) {
			this.url = url;
			this.params = params;
			contextRef = new WeakReference(context);
			this.usePost = usePost;
		}

		/**
		 * Adds the referrer if missing, the launch and in-app counters, the time since the last
		 * request and isFirstCall, then signs and sends. An IOException leads to the request being
		 * cached; any other throwable is only logged.
		 */
		public void run() {
			IOException ioe = null;
			String sdkTag = buildSdkTag(params);
			String csBuilder = null;
			try {
				Context context = (Context) contextRef.get();
				boolean sentSuccessfully = false;
				if (context != null) {
					String prevEventValue = AppsFlyerProperties.getInstance()
							.getReferrer(context);
					// The stored referrer is added only when the map has none, for example when
					// the referrer arrived after the event was queued.
					if (prevEventValue != null
							&& prevEventValue.length() > 0
							&& params.get("referrer") == null) {
						params.put("referrer", prevEventValue);
					}

					SharedPreferences sp = context.getSharedPreferences(
							"appsflyer-data", Context.MODE_PRIVATE);
					sentSuccessfully = "true".equals(sp.getString(
							"sentSuccessfully", ""));
					// A request without an event name is a launch: it raises "appsFlyerCount" and
					// only reads the in-app count, and events do the reverse. With stored counts 3
					// and 7, a launch sends counter=4, iaecounter=7, and an event sends counter=3,
					// iaecounter=8.
					boolean newApp = params.get("eventName") == null;
					params.put("counter", Integer.toString(incrementIntPref(
							context, "appsFlyerCount", newApp)));
					params.put("iaecounter", Integer.toString(incrementIntPref(
							context, "appsFlyerInAppEventCount", !newApp)));
					params.put("timepassedsincelastlaunch", Long.toString(
							getTimePassedSinceLastLaunch(context, true)));
				}
				// isFirstCall stays true until some fresh request has received status 200, no
				// matter how many were attempted.
				params.put("isFirstCall", Boolean.toString(!sentSuccessfully));

				String afKey = (String) params.get("appsflyerKey");
				// Returning here sends nothing and caches nothing, although the counters above
				// have already been raised.
				if (afKey == null || afKey.length() == 0) {
					Log.d(sdkTag, "Not sending data yet, waiting for dev key");
					return;
				}
				// The signature is built from the map after all other keys are in it, so any key
				// added after this line is not covered by "af_v".
				String af_v = new HashUtils().buildSignature(params);
				params.put("af_v", af_v);

				csBuilder = AppsFlyerLib.buildQueryString(params);
				AppsFlyerLib.sendRequest(url, csBuilder, afKey, contextRef, null, sdkTag, 
						usePost && conversionListener != null);
				return;
			} catch (IOException e) {
				ioe = e;
			}catch (Throwable t) {
				Log.e(sdkTag, t.getMessage(), t);
				return;
			} 
			// A request is cached only when its body was built, so failures during signing or
			// encoding are not cached. URLs carrying the resend marker are not stored again.
			if (csBuilder != null && contextRef != null && !url.contains("&isCachedRequest=true&timeincache=")) {
				Log.e(sdkTag, ioe.getMessage(), ioe);
				RequestCache rc = RequestCache.getInstance();
				CachedRequest request = new CachedRequest(url, csBuilder, "3.0");
				rc.cacheRequest(request, (Context) contextRef.get());
			}

		}
	}

	private static String buildSdkTag(Map params) {
		// Example: af_timestamp "1234567890123" gives "AppsFlyer_3.0-567890123"; a timestamp
		// shorter than 5 characters leaves the plain tag.
		String sdkTag = "AppsFlyer_3.0";
		String timestamp = (String) params.get("af_timestamp");
		if (timestamp != null && timestamp.length() >= 5) {
			sdkTag+= "-" + timestamp.substring(4);
		}
		return sdkTag;
	}

	/**
	 * Parses a referrer query string into conversion data.
	 */
	private static Map parseQueryString(Context context, String referrer) {
		// Insertion order is kept, so keys come out in the order they appear in the referrer.
		Map result = new LinkedHashMap();
		String[] pramsArray = referrer.split("&");
		boolean isAgency = false;
		for (int i = 0; i < pramsArray.length; i++) {
			String pair = pramsArray[i];
			String key;
			int index = pair.indexOf("=");
			// Only an '=' after the first character splits the pair; "=x" and "flag" are used
			// whole as keys.
			if (index > 0) {
				key = pair.substring(0, index);
			} else {
				key = pair;
			}
			// Renaming happens only when the raw key is not already a map key. A repeated "c" is
			// renamed again and overwrites "campaign", so the last value wins; values are not
			// URL-decoded.
			if (!result.containsKey(key)) {
				if (key.equals("c")) {
					key = "campaign";
				} else if (key.equals("pid")) {
					key = "media_source";
				} else if (key.equals("af_prt")) {
					isAgency = true;
					key = "agency";
				}
				result.put(key, new String());
			}
			// "k=" and "k" both give a null value.
			String value = (index > 0 && pair.length() > index + 1) ? pair
					.substring(index + 1) : null;

			result.put(key, value);
		}

		try {
			// A missing install_time is filled in from the package's first install time, in
			// "yyyy-MM-dd HH:mm:ss" and the default time zone; a failed lookup only logs.
			if (!result.containsKey("install_time")) {
				long installTime = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).firstInstallTime;

				SimpleDateFormat sfd = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String installTimeStr = sfd.format(new Date(installTime));

				result.put("install_time", installTimeStr);
			}
		} catch (Exception e) {
			Log.w(TAG, "Could not fetch install time");
		}

		if (!result.containsKey("af_status")) {
			// Data parsed here is always marked "Non-organic" unless the referrer carries its own
			// "af_status".
			result.put("af_status", "Non-organic");
		}
		if (isAgency) {
			// With an agency present the media source is dropped. Example:
			// "pid=net&c=summer&af_prt=ag" gives campaign=summer, agency=ag, install_time and
			// af_status, with no media_source.
			result.remove("media_source");
		}
		return result;
	}

	private static void sendTrackingWithEvent(Context context, String afKey,
			String eventName, String eventValue, String referrer,
			boolean usePost) {
		Log.i(TAG, "AsendTrackingWithEvent from activity: "  + context.getClass().getName());
		// Marking the launch lets onReceive send a second launch when the referrer arrives later
		// in the same process.
		boolean isLaunch = eventName == null;
		if (isLaunch) {
			AppsFlyerProperties.getInstance().markLaunchCalled();
		}

		Map params = new HashMap();
		params.put("af_timestamp",
				Long.toString((new Date()).getTime()));

		String sdkTag = buildSdkTag(params);

		try {
			if (shouldLog(context)) {
				logToDebugger("collect data for server", "", context);
				Log.i(sdkTag, "******* sendTrackingWithEvent: "
						+ (isLaunch ? "Launch" : eventName));
				logToDebugger("********* sendTrackingWithEvent: ",
						(isLaunch ? "Launch" : eventName), context);
			}
			sendMonitorBroadcast(context, sdkTag, "EVENT_CREATED_WITH_NAME",
					(isLaunch ? "Launch" : eventName));
			RequestCache rc = RequestCache.getInstance();
			// The cache is set up before anything else, so it is ready whether this request
			// succeeds or ends up cached.
			rc.initialize(context);

			try {
				// The permission checks only log and broadcast; missing permissions never stop the
				// request, and any failure while checking is ignored.
				List requestedPermissions = Arrays
						.asList(context
								.getPackageManager()
								.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS)
								.requestedPermissions);

				if (!requestedPermissions
						.contains("android.permission.INTERNET")) {
					Log.w(TAG,
							"Permission android.permission.INTERNET is missing in the AndroidManifest.xml");
					sendMonitorBroadcast(context, null,
							"PERMISSION_INTERNET_MISSING", null);
				}
				if (!requestedPermissions
						.contains("android.permission.ACCESS_NETWORK_STATE")) {
					Log.w(TAG,
							"Permission android.permission.ACCESS_NETWORK_STATE is missing in the AndroidManifest.xml");
				} 
				if (!requestedPermissions
						.contains("android.permission.ACCESS_WIFI_STATE")) {
					Log.w(TAG,
							"Permission android.permission.ACCESS_WIFI_STATE is missing in the AndroidManifest.xml");
				}
			} catch (Exception e) {
			}

			StringBuilder sb = new StringBuilder();

			// Events sent with a parameter map use the events endpoint; launches and deprecated
			// events use the other one.
			sb.append(
					usePost ? "https://events.appsflyer.com/api/v3/androidevent?buildnumber=3.0&app_id="
							: "https://t.appsflyer.com/api/v3/androidevent?buildnumber=3.0&app_id=").append(
					context.getPackageName());

			if (usePost) {
				params.put("af_events_api", "1");
			}

			params.put("brand", Build.BRAND);
			params.put("device", Build.DEVICE);
			params.put("product", Build.PRODUCT);
			params.put("sdk", Integer.toString(Build.VERSION.SDK_INT));
			params.put("model", Build.MODEL);

			params.put("deviceType", Build.TYPE);

			String customData = getStoredValue("additionalCustomData");
			if (customData != null) {
				params.put("customData", customData);
			}

			try {
				String installerPackageName = context.getPackageManager()
						.getInstallerPackageName(context.getPackageName());
				if (installerPackageName != null) {
					params.put("installer_package", installerPackageName);
				}
			} catch (Exception e) {
			}

			String sdkExtension = AppsFlyerProperties.getInstance().getString(
					"sdkExtension");

			if (sdkExtension != null && sdkExtension.length() > 0) {
				params.put("sdkExtension", sdkExtension);
			}

			String latestChannel = getChannel(context);
			String channel = getCachedChannel(context, latestChannel);
			// The cached first channel is always sent as "channel". The current one goes in
			// "af_latestchannel" only when it differs, for example cached "a" and current "b", or
			// when nothing is cached yet but a current channel exists.
			if (channel != null) {
				params.put("channel", channel);
			}
			/**
			 * Report the current channel when it differs from the cached one
			 */

			if ((channel != null && !channel.equals(latestChannel))
					|| (channel == null && latestChannel != null)) {
				params.put("af_latestchannel", latestChannel);
			}

			String installStore = getInstallStore(context);
			if (installStore != null) {
				params.put("af_installstore", installStore.toLowerCase());
			}

			String preInstallName = getPreInstallName(context);
			if (preInstallName != null) {
				params.put("af_preinstall_name", preInstallName.toLowerCase());
			}

			String currentStore = getStoreFromManifest(context);
			if (currentStore != null) {
				params.put("af_currentstore", currentStore.toLowerCase());
			}

			// An explicit key wins; otherwise the key stored by setAppsFlyerKey is used.
			if (afKey == null || afKey.length() == 0) {
				afKey = AppsFlyerLib.getStoredValue("AppsFlyerKey");
			}
			if (afKey != null && afKey.length() > 0) {
				params.put("appsflyerKey", afKey);
				// "dkh" is the first 8 characters and is sent only for keys longer than 8, so an
				// 8-character key gets no "dkh".
				if (afKey.length() > 8) {
					params.put("dkh", afKey.substring(0, 8));
				}
			} else {
				Log.e(sdkTag,
						"AppsFlyer dev key is missing!!! Please use  AppsFlyerLib.setAppsFlyerKey(...) to set it. ");

				sendMonitorBroadcast(context, sdkTag, "DEV_KEY_MISSING", null);
				Log.e(sdkTag, "AppsFlyer will not track this event.");
				// Without any key nothing is sent or cached.
				return;
			}

			String appUserId = AppsFlyerLib.getAppUserId();
			if (appUserId != null) {
				params.put("appUserId", appUserId);
			}

			String[] emails = AppsFlyerProperties.getInstance().getStringArray(
					"userEmails");

			if (emails != null && emails.length > 0) {
				StringBuilder emailsBuilder = new StringBuilder();
				// The crypt type defaults to 1. Every address is encoded the same way and the key
				// name comes from that type: two addresses with type 2 give "md5_el_arr" holding
				// the two MD5 values joined by a comma.
				int emailsCryptType = AppsFlyerProperties.getInstance().getInt(
						"userEmailsCryptType", 1);
				String key = new String();
				for (String email : emails) {
					if (emailsBuilder.length() > 1) {
						emailsBuilder.append(',');
					}
					// 0-plain text, 1- SHA1, 2- MD5
					switch (emailsCryptType) {
					case 0:
						emailsBuilder.append(email);
						key = "plain_el_arr";
						break;
					case 2:
						emailsBuilder.append(HashUtils.md5(email));
						key = "md5_el_arr";
						break;
					case 1:
					default:
						emailsBuilder.append(HashUtils.sha1(email));
						key = "sha1_el_arr";
						break;
					}
				}
				params.put(key, emailsBuilder.toString());
			} else {
				// A single stored address is always sent as SHA-1, whatever the crypt type.
				String userEmail = getStoredValue("userEmail");
				if (userEmail != null) {
					params.put("sha1_el", HashUtils.sha1(userEmail));
				}
			}

			if (eventName != null) {
				params.put("eventName", eventName);
				// An event value is sent only together with an event name.
				if (eventValue != null) {
					params.put("eventValue", eventValue);
				}
			}

			if (getStoredValue("appid") != null) {
				params.put("appid", getStoredValue("appid"));
			}

			String currencyCode = AppsFlyerLib
					.getStoredValue("currencyCode");
			if (currencyCode != null) {
				// A code of the wrong length only logs a warning; it is still sent.
				if (currencyCode.length() != 3) {
					Log.w(TAG,
							"WARNING:currency code should be 3 characters!!! '"
									+ currencyCode
									+ "' is not a legal value.");
				}
				params.put("currency", currencyCode);
			}

			String isUpdate = getStoredValue("IS_UPDATE");
			if (isUpdate != null) {
				params.put("isUpdate", isUpdate);
			}

			params.put("af_preinstalled", Boolean.toString(isPreInstalledApp(context)));

			String attributionId = AppsFlyerLib
					.queryAttributionId(context.getContentResolver());
			if (attributionId != null) {
				params.put("fb", attributionId);
			}

			addDeviceIds(context, params);

			String uid = null;
			try {
				uid = getUid(context);
				if (uid != null) {
					params.put("uid", uid);
				}
			} catch (Exception ex) {
				Log.i(TAG, "ERROR:ERROR:could not get uid " + ex.getMessage());
			}

			try {
				params.put("lang", Locale.getDefault().getDisplayLanguage());
			} catch (Exception e) {
			}

			try {
				params.put("lang_code", Locale.getDefault().getLanguage());
			} catch (Exception e) {
			}

			try {
				params.put("country", Locale.getDefault().getCountry());
			} catch (Exception e) {
			}

			try {
				TelephonyManager teleMgr = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				params.put("operator", teleMgr.getSimOperatorName());
				params.put("carrier", teleMgr.getNetworkOperatorName());
			} catch (Exception e) {
			}

			try {
				params.put("network", getNetworkType(context));
			} catch (Throwable t) {
				Log.i(TAG, "checking network error " + t.getMessage());
			}

			addAdvertisingId(context, params);

			addPlatformExtension(context, params);

			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd_HHmmZ",
					Locale.US);

			// firstInstallTime only exists from API level 9, so older devices send no
			// "installDate".
			if (android.os.Build.VERSION.SDK_INT >= 9) {
				try {
					long installTime = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).firstInstallTime;

					params.put("installDate", fmt.format(new Date(installTime)));
				} catch (Exception e) {
				}
			}

			try {
				PackageInfo pInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);

				SharedPreferences sp = context.getSharedPreferences("appsflyer-data",
						Context.MODE_PRIVATE);

				int previousVersionCode = sp.getInt("versionCode", 0);

				int currentVersionCode = pInfo.versionCode;

				// The stored version code only moves up; a newer build resets the attribution
				// retry counter, so it gets up to six fetch attempts again.
				if (currentVersionCode > previousVersionCode) {
					saveIntPref(context, "appsflyerConversionDataRequestRetries", 0);
					saveIntPref(context, "versionCode", pInfo.versionCode);
				}

				params.put("app_version_code", Integer.toString(pInfo.versionCode));
				params.put("app_version_name", pInfo.versionName);

				long installTime = pInfo.firstInstallTime;
				long lastUpdateTime = pInfo.lastUpdateTime;

				params.put("date1", fmt.format(new Date(installTime)));
				params.put("date2", fmt.format(new Date(lastUpdateTime)));

				// Must run before TrackingRequestSender raises "appsFlyerCount", or a first launch
				// would store an empty date.
				params.put("firstLaunchDate", getFirstInstallDate(fmt, context));

			} catch (PackageManager.NameNotFoundException e) {
			} catch (NoSuchFieldError e) {
			}

			// The referrer here was normalised to non-null by the callers.
			if (referrer.length() > 0) {
				params.put("referrer", referrer);
			}
			SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", 0);
			String installAttributionString = prefs.getString("attributionId", null);
			if (installAttributionString != null
					&& installAttributionString.length() > 0) {
				// The raw stored attribution JSON goes with every request once it exists.
				params.put("installAttribution", installAttributionString);
			}

			// Only a launch made with an Activity is checked for a deep link, so the listener's
			// onDeepLink runs only on launches.
			if (isLaunch && context instanceof Activity) {
				Activity activity = (Activity) context;
				Intent intent = activity.getIntent();
				if (intent.getAction() == Intent.ACTION_VIEW) {
					Uri data = intent.getData();
					params.put("af_deeplink", data.toString());
					Map conversion = null;
					// Links with an "af_deeplink" query parameter are parsed like a referrer and
					// get path and scheme added; any other link is reported only as "link". The
					// result is saved as JSON under "deeplinkAttribution".
					if (data.getQueryParameter("af_deeplink") != null) {
						conversion = parseQueryString(context, data.getQuery().toString());
						if (data.getPath() != null) {
							conversion.put("path", data.getPath());
						}
						if (data.getScheme() != null) {
							conversion.put("scheme", data.getScheme());
						}
					} else {
						conversion = new HashMap();
						conversion.put("link", data.toString());
					}
					savePref(context, "deeplinkAttribution", new JSONObject(conversion)
							.toString());
					if (conversionListener != null) {
						conversionListener.onDeepLink(conversion);
					}
				}

			}
			System.out.println("AppsFlyerLib.sendTrackingWithEvent" );
			// The sender runs on this thread with the application context. isLaunch is passed as
			// its usePost, so only launch requests can start the attribution fetch in
			// postToServer.
			new TrackingRequestSender(sb.toString(), params, context.getApplicationContext(), isLaunch).run();
		} catch (Throwable t) {
			// Any failure while building the request is only logged; nothing is cached.
			Log.e(sdkTag, t.getLocalizedMessage(), t);
		}
	}

	public void onReceive(Context context, Intent intent) {
		// Three cases are checked in order: removal of a package together with its data sends an
		// uninstall request; an intent carrying "shouldMonitor" only switches monitoring; anything
		// else is treated as a referrer broadcast.
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			Log.i(TAG, "Received ACTION_PACKAGE_REMOVED intent");
			Bundle extras = intent.getExtras();
			if (extras.containsKey(Intent.EXTRA_DATA_REMOVED)
					&& extras.getBoolean(Intent.EXTRA_DATA_REMOVED)) {
				String packageName = intent.getDataString();

				Log.i(TAG, "Package removed");
				sendUninstallRequest(packageName, context);
				return;
			}
		}
		String shouldMonitor = intent.getStringExtra("shouldMonitor");
		// A monitoring intent never stores a referrer, even if it also carries one.
		if (shouldMonitor != null) {
			Log.i(TAG, "Turning on monitoring.");
			AppsFlyerProperties.getInstance().setBoolean(
					"shouldMonitor", shouldMonitor.equals("true"));

			sendMonitorBroadcast(context, null, "START_TRACKING",
					context.getPackageName());
			return;

		}
		if (shouldLog(context)) {
			Log.i(TAG, "****** onReceive called *******");
		}

		logToDebugger("******* onReceive: ", "", context);

		AppsFlyerProperties.getInstance().markReceiverCalled();

		String referrer = intent.getStringExtra("referrer");

		if (shouldLog(context)) {
			Log.i(TAG, "Play store referrer: " + referrer);
		}

		if (referrer != null) {

			logToDebugger("BroadcastReceiver got referrer: ", referrer, context);
			logToDebugger("onRecieve called. refferer=", referrer, context);
			// The referrer is kept both in preferences and in properties, where the track methods
			// read it.
			savePref(context, "referrer", referrer);
			AppsFlyerProperties.getInstance().setReferrer(referrer);

			// When a launch already ran in this process, a second launch request goes out carrying
			// the new referrer.
			if (AppsFlyerProperties.getInstance().isLaunchCalled()) {
				Log.i(TAG, "onReceive: isLaunchCalled");
				AppsFlyerLib.sendTrackingInBackground(context, null, null , null, referrer, false);
			}

		}

	}

}
