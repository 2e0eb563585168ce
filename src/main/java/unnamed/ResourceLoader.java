/*
 * Downloads the images a parsed message needs and reports when they are all present.
 * prepareMessage starts one request per non-empty URL and records the URLs in pendingResources
 * under the message id. Each successful response stores its result in resourcePaths and removes
 * its URL from that set. When the set empties, the id is posted on the event bus as a MsgIdHolder.
 * isReady and getResourcePath let callers check progress and look up stored results.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elrevex.security.application.SecurityApplication;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 资源加载类
 */

public class ResourceLoader {

	private static ResourceLoader mInstance;

	/**
	 * Maps each URL to the string its request delivered.
	 */
	private HashMap resourcePaths;

	/**
	 * Maps a message id, boxed as Long, to the set of URLs still downloading; an id with no entry
	 * counts as ready.
	 */
	private HashMap pendingResources;

	private ResourceLoader() {
		resourcePaths = new HashMap();
		pendingResources = new HashMap();
	}

	public static ResourceLoader getInstance() {
		if (mInstance == null) {
			mInstance = new ResourceLoader();
		}
		return mInstance;
	}

	private void downloadResource(final String url, final long id) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		BitmapRequest request = new BitmapRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						resourcePaths.put(url, response);
						// With no pending entry, for example when a response arrives for an id
						// already cleared, readiness is posted at once.
						if (pendingResources.containsKey(id)) {
							HashSet urls = (HashSet) pendingResources.get(id);
							urls.remove(url);
							if (urls.isEmpty()) {
								pendingResources.remove(id);
								notifyResourcesReady(id);
							}
						} else {
							notifyResourcesReady(id);
						}
						Logger.info("Msg", "资源下载完成" + response);
					}
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

					// Failures only log, so the URL stays in the pending set and isReady keeps
					// returning false for that message.
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.info("Msg", "资源下载失败" + error.toString());
					}
				});
		ResourceDownloadQueue.getInstance(SecurityApplication.getAppContext()).addRequest(request);
	}

	private void notifyResourcesReady(long id) {
		Logger.info("Msg", "通知资源下载完成，消息Id: " + id);
		SecurityApplication.getEventBus().post(new MsgIdHolder(id));
	}

	public String getResourcePath(String url) {
		return (String) resourcePaths.get(url);
	}

	/**
	 * Types 1 and 2 fetch icon and banner, type 4 its material, and type 5 its icon; any other
	 * type starts nothing and is ready at once.
	 */
	public void prepareMessage(MsgBean msg) {
		switch (msg.getType()) {
		case 1: {
			NotifyMsgBean notifyMsgBean = (NotifyMsgBean) msg;
			NotifyMsgShowBean bean = notifyMsgBean.getShowBean();
			HashSet pendingUrls = new HashSet();
			String iconUrl = bean.getIconPath();
			if (!TextUtils.isEmpty(iconUrl)) {
				downloadResource(iconUrl, notifyMsgBean.getId());
				pendingUrls.add(iconUrl);
			}
			String bannerUrl = bean.getBannerPath();
			if (!TextUtils.isEmpty(bannerUrl)) {
				downloadResource(bannerUrl, notifyMsgBean.getId());
				pendingUrls.add(bannerUrl);
			}
			if (!pendingUrls.isEmpty()) {
				pendingResources.put(notifyMsgBean.getId(), pendingUrls);
			}
			break;
		}
		case 2: {
			DialogMsgBean dialogMsgBean = (DialogMsgBean) msg;
			DialogMsgShowBean bean = dialogMsgBean.getShowBean();
			HashSet pendingUrls = new HashSet();
			String iconUrl = bean.getIconPath();
			if (!TextUtils.isEmpty(iconUrl)) {
				downloadResource(iconUrl, dialogMsgBean.getId());
				pendingUrls.add(iconUrl);
			}
			String bannerUrl = bean.getBannerPath();
			if (!TextUtils.isEmpty(bannerUrl)) {
				downloadResource(bannerUrl, dialogMsgBean.getId());
				pendingUrls.add(bannerUrl);
			}
			if (!pendingUrls.isEmpty()) {
				pendingResources.put(dialogMsgBean.getId(), pendingUrls);
			}
			break;
		}

		case 4:
			ResChangeMsgBean replaceMsgBean = (ResChangeMsgBean) msg;
			ResChangeMsgShowBean bean = replaceMsgBean.getShowBean();
			HashSet pendingUrls = new HashSet();
			String resUrl = bean.getPath();
			if (!TextUtils.isEmpty(resUrl)) {
				downloadResource(resUrl, replaceMsgBean.getId());
				pendingUrls.add(resUrl);
			}
			if (!pendingUrls.isEmpty()) {
				pendingResources.put(replaceMsgBean.getId(), pendingUrls);
			}
			break;

		case 5:
			PublicityMsgBean publicityMsgBean = (PublicityMsgBean) msg;
			PublicityMsgShowBean showBean = publicityMsgBean.getShowBean();
			HashSet pendingUrlSet = new HashSet();
			String iconPath = showBean.getIconPath();
			if (!TextUtils.isEmpty(iconPath)) {
				downloadResource(iconPath, publicityMsgBean.getId());
				pendingUrlSet.add(iconPath);
			}
			if (!pendingUrlSet.isEmpty()) {
				pendingResources.put(publicityMsgBean.getId(), pendingUrlSet);
			}
			break;
		}
	}

	/**
	 * True when no URLs remain pending for the id; a message that needed no downloads is ready
	 * straight away.
	 */
	public boolean isReady(long id) {
		return !pendingResources.containsKey(id);
	}
}
