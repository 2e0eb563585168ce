/*
 * Fetches ads from the ad server and turns the JSON reply into AdItem objects. requestAds builds a
 * GET URL with device and slot parameters, attaches a signed header, and queues it on the shared
 * Volley queue. On success the reply's ads array is parsed, each item is wrapped in an AdBundle,
 * and an AdLoadEvent is posted through SecurityApplication. Parse and network failures post the
 * same event with a null list, while a reply with no ads posts an empty list, so listeners can
 * tell the two apart.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elrevex.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告物料项
 */
public class AdItem {

	public final static String TAG = AdItem.class.getSimpleName();

	// 广告物料属性
	private int adType;
	/**
	 * Fields are set only by parseAd; missing string keys become empty strings through optString,
	 * and missing or empty URL arrays stay null.
	 */
	private String packageName;
	private String iconUrl;
	private String backgroundUrl;
	private String[] impressionUrls;
	private String[] clickUrls;
	private String[] downloadUrls;
	private String[] installUrls;
	private String clickUrl;
	private String title;
	private String description;
	private String buttonText;
	private String jumpUrl;

	public String getIconUrl() {
		return iconUrl;
	}
	
	public String getBackgroundUrl() {
		return backgroundUrl;
	}
	
	public String[] getImpressionUrls() {
		return impressionUrls;
	}
	
	public String[] getClickUrls() {
		return clickUrls;
	}
	
	public String getClickUrl() {
		return clickUrl;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getButtonText() {
		return buttonText;
	}
	
	/**
	 * adNetwork is sent as the adn parameter and requestType is not sent at all; both are echoed
	 * in the AdLoadEvent so listeners can match the reply to its request.
	 */
	public static void requestAds(final int requestType, final int adNetwork, String pos) {
		StringRequest stringRequest = new StringRequest(buildRequestUrl(pos, adNetwork),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// A reply with no ads array or an empty one gives an empty list here,
							// not null.
							List wrappers = AdItem.wrapAds(parseResponse(response));
							SecurityApplication.postEvent(new AdLoadEvent(requestType, adNetwork, wrappers));
							Logger.debug(TAG, "wrappers.size: " + wrappers.size());
						} catch (JSONException e) {
							e.printStackTrace();
							SecurityApplication.postEvent(new AdLoadEvent(requestType, adNetwork, null));
							Logger.debug(TAG, "JSONException");
						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						SecurityApplication.postEvent(new AdLoadEvent(requestType, adNetwork, null));
						Logger.debug(TAG, "volleyError: " + volleyError.getMessage());
					}
				}) {
			// Volley calls this when it performs the request, so the sign header uses the time of
			// sending, not the time requestAds ran.
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("X-CM-SIGN", AdItem.buildSign());
				headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.1.1; en-us; MI 2 Build/JRO03L) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
				return headers;
			}
		};
		ImageLoadUtil.requestQueue.add(stringRequest);
	}

	private static AdItem[] parseResponse(String response) throws JSONException {
		// Throws JSONException when the reply is not a JSON object, which onResponse turns into a
		// failure event.
		JSONObject object = new JSONObject(response);
		String status = object.optString("status");
		int code = object.optInt("code");
		String message = object.optString("message");
		return AdItem.parseAds(object.optJSONArray("ads"));
	}

	private static AdItem[] parseAds(JSONArray jsonAds) {
		AdItem[] ads = null;
		// Returns null for a missing or empty array; wrapAds maps null to an empty list.
		if (null != jsonAds && jsonAds.length() != 0) {
			ads = new AdItem[jsonAds.length()];
			for (int index = 0; index < jsonAds.length(); index++) {
				ads[index] = parseAd(jsonAds.optJSONObject(index));
			}
		}
		return ads;
	}

	private static AdItem parseAd(JSONObject jsonAd) {
		// 解析基本属性
		AdItem ad = new AdItem();
		ad.adType = jsonAd.optInt("adtype");
		ad.packageName = jsonAd.optString("pkg");
		ad.iconUrl = jsonAd.optString("icon");
		ad.backgroundUrl = jsonAd.optString("background");

		// 解析url属性
		JSONArray jsonImpressionUrls = jsonAd.optJSONArray("impr_tracking_url");
		JSONArray jsonClickUrls = jsonAd.optJSONArray("click_tracking_url");
		JSONArray jsonDownloadUrls = jsonAd.optJSONArray("download_tracking_url");
		JSONArray jsonInstallUrls = jsonAd.optJSONArray("install_tracking_url");
		ad.impressionUrls = parseUrls(jsonImpressionUrls);
		ad.clickUrls = parseUrls(jsonClickUrls);
		ad.downloadUrls = parseUrls(jsonDownloadUrls);
		ad.installUrls = parseUrls(jsonInstallUrls);

		// 解析其它属性
		ad.clickUrl = jsonAd.optString("click_url");
		ad.title = jsonAd.optString("title");
		ad.description = jsonAd.optString("desc");

		// 解析行为相关属性
		ad.jumpUrl = jsonAd.optString("jump");
		ad.buttonText = jsonAd.optString("button");

		return ad;
	}

	/**
	 * Keeps the JSON order and returns null, not an empty array, when the input is missing or
	 * empty.
	 */
	private static String[] parseUrls(JSONArray jsonUrls) {
		String[] urls = null;
		if (null != jsonUrls && jsonUrls.length() > 0) {
			urls = new String[jsonUrls.length()];
			for (int index = 0; index < jsonUrls.length(); index++) {
				urls[index] = jsonUrls.optString(index);
			}
		}
		return urls;
	}

	private static List wrapAds(AdItem[] ads) {
		List wrappers;
		if (null != ads) {
			wrappers = new ArrayList();
			for (AdItem ad : ads) {
				AdBundle wrapper = new AdBundle();
				wrapper.adItem = ad;
				wrappers.add(wrapper);
			}
		} else {
			// Collections.emptyList is immutable, so listeners must not add to the list they
			// receive.
			wrappers = Collections.emptyList();
		}
		return wrappers;
	}
	
	public static String getBaseHost() {
		// AppInfoUtil decides on each call which host is used, so successive requests can go to
		// different hosts if its answer changes.
		return AppInfoUtil.usePrimaryHost(SecurityApplication.getAppContext()) ? getPrimaryHost() : getSecondaryHost();
	}
	
	public static String getSecondaryHost() {
		return "rtb.adkmob.com/b/";
	}

	public static String getPrimaryHost() {
		return "rtb.mobad.ijinshan.com/b/";
	}
	
	/**
	 * Example with slot 123, network 2 and a 1080 by 1920 screen: the query contains slotid=123,
	 * resolution=1080*1920 and adn=2, and timestamp is the current time in whole seconds.
	 */
	public static String buildRequestUrl(String slotId, int adNetwork) {
		Context context = SecurityApplication.getAppContext();
		StringBuffer url = new StringBuffer("http://");
		url.append(getBaseHost()).append("?")
			.append("version=1.0")
			.append("&publisherid=").append("YOUR_PUBLISHER_ID")
			.append("&app_id=").append("YOUR_APP_ID")
			.append("&slotid=").append(slotId)
			.append("&lang=").append(AppComponents.getInstance().getLanguageManager().getCurrentLanguage())
			.append("&timestamp=").append( System.currentTimeMillis()/1000 )
			.append("&platform=android")
			.append("&osv=").append( DeviceCapabilities.getSdkVersion() )
			.append("&resolution=").append( context.getResources().getDisplayMetrics().widthPixels )
			.append("*").append( context.getResources().getDisplayMetrics().heightPixels )
			.append("&dpi=").append( ScreenUtils.densityDpi )
			.append("&gaid=").append(  AdLoader.getInstance().getAdvertisingId() )
			.append("&adn=").append(String.valueOf(adNetwork))
			.append("&format=json");
		
		return url.toString();
	}

	/**
	 * 
	 * 签名：将密钥与时间戳相连后取哈希
	 * 
	 * @return 签名
	 */
	public static String buildSign() {
		// Whole seconds, matching the timestamp parameter in the URL; for example 1234567890123 ms
		// gives 1234567890, and the hash input is the secret followed by those digits.
		long timestamp = System.currentTimeMillis() / 1000;
		String secretCode = "YOUR_SIGN_SECRET";
		return HashUtils.md5(secretCode + timestamp);
	}
}
