/*
 * Turns the ad bundles delivered in an AdListWrapper event into AdHolder objects. createAd picks
 * one filled source per bundle in a fixed priority order and copies it into a holder, together
 * with a state code, a slot taken from the ad's hashCode and the shared AdInfo response. The event
 * handler builds a fresh list of holders and tags each with the entrance as its priority. It then
 * hands the first holder and the full list to whichever listeners are set, while createAndCache
 * keeps the most recent Facebook native ad in the nativeAd field.
 */
package unnamed;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.ArrayList;
import java.util.List;

public class AdAdapter
{
	/**
	 * Entrance this adapter answers to; wrappers that do not match it are ignored, and every
	 * holder built gets it as priority.
	 */
	private int entrance;
	/**
	 * Holders from the latest non-empty event, replaced rather than appended on each event.
	 */
	private List adsList;
	private AdLoadedListener listener;
	private AdsLoadedListener listsListener;
	/**
	 * Last Facebook ad seen by createAndCache, overwritten by each holder in state 1.
	 */
	NativeAd nativeAd;

	/**
	 * Only the first true check wins, so a bundle carrying several ad objects becomes a holder for
	 * one of them; with none present the holder comes back with no setter called.
	 */
	public static AdHolder createAd(AdBundle b, AdInfo r)
	{
		AdHolder holder = new AdHolder();
		// 是否加载融合了Facebook sdk的广告
		if(b.hasFacebookAd())
		{
				fillFbAd(holder, b, r);
		}
		// 是否加载融合了Pub Native
		else if(b.hasSource())
		{
				fillPubNativeAd(holder, b, r);
		}
		// 是否加载融合了appCenterSDK
		else if(b.hasNetwork())
		{
				fillAppCenterAd(holder, b, r);
		}
		// 是否加载融合了Admob
		else if(b.hasInstallAd())
		{
				fillAdmobInstallAd(holder, b, r);
		}
		// 是否加载融合了Admob
		else if(b.hasContentAd())
		{
				fillAdmobContentAd(holder, b, r);
		}
		// 是否加载融合了其他
		else if(b.hasAdItem())
		{
				fillOtherAd(holder, b, r);
		}
		Logger.debug("AdAdapter", getAdTypeName(b) + " 广告加载成功!");
		return holder;
	}
	
	/**
	 * Bundles holding only an adItem, or nothing, get "Unknown type".
	 */
	public static String getAdTypeName(AdBundle b)
	{
		String type = "Unknown type";
		if(b.hasNetwork())
		{
			type = "App Center";
		}
		else if(b.hasFacebookAd())
		{
			type = "FB Native";
		}
		else if(b.hasSource())
		{
			type = "Pub Native";
		}
		else if(b.hasInstallAd())
		{
			type = "Admob Native Install";
		}
		else if(b.hasContentAd())
		{
			type = "Admob Native Content";
		}
		return type;
	}

	private static void fillFbAd(AdHolder holder, AdBundle b, AdInfo r)
	{
		holder.setState(1);
		NativeAd ad = b.facebookAd;
		holder.setFacebookAd(ad);
		// The slot is the ad's hashCode, the same value AdDataManager.onAdClicked puts in its
		// AdClickEvent along with a matching type code.
		holder.setSlot(ad.hashCode());
		holder.setResponse(r);
	}
	
	private AdHolder createAndCache(AdBundle b, AdInfo r)
	{
		AdHolder h = createAd(b, r);
		if(h.isStateOne())
		{
			nativeAd = h.getFacebookAd();
		}
		return h;
	}
	
	
	private static void fillAdmobInstallAd(AdHolder holder, AdBundle b, AdInfo r)
	{
		holder.setState(4);
		NativeAppInstallAd adbAd = b.installAd;
		holder.setInstallAd(adbAd);
		holder.setSlot(adbAd.hashCode());
		holder.setResponse(r);
	}
	
	private static void fillAdmobContentAd(AdHolder holder, AdBundle b, AdInfo r)
	{
		holder.setState(5);
		NativeContentAd adbAd = b.contentAd;
		holder.setContentAd(adbAd);
		holder.setSlot(adbAd.hashCode());
		holder.setResponse(r);
	}
	
	private static void fillOtherAd(AdHolder holder, AdBundle b, AdInfo r)
	{
		holder.setState(7);
		holder.setAdItem(b.adItem);
		holder.setResponse(r);
	}
	
	private static void fillAppCenterAd(AdHolder holder, AdBundle b, AdInfo r)
	{
		OfflineAd net = b.network;
		holder.setState(2);
		holder.setNetwork(net);
		holder.setSlot(net.hashCode());
		holder.setResponse(r);
	}

	private static void fillPubNativeAd(AdHolder holder, AdBundle b, AdInfo r)
	{
		SourceAd source = b.source;
		holder.setState(3);
		holder.setSlot(b.source.hashCode());
		holder.setSource(source);
	}

	public AdAdapter()
	{
	}

	// 接收广告数据事件并组装广告对象
	public void onEventMainThread(AdListWrapper w)
	{
		if (! w.hasCode(entrance))
			return;
		AdInfo response = w.getResponse();
		List l = w.getAds();
		// Copying into a typed list assumes every element is an AdBundle.
		ArrayList<AdBundle> wrappers = new ArrayList<AdBundle>();
		wrappers.addAll(l);
		if(wrappers.isEmpty())
		{
			Logger.debug("AdAdapter", "收到广告数据事件 数据为空!");
		}
		else
		{
			Logger.debug("AdAdapter", "收到广告数据事件!");
			adsList = new ArrayList();
			for(int i = 0; i < wrappers.size(); i++)
			{
				Logger.debug("AdAdapter", "遍历组装数据...");
				AdHolder holder = createAndCache(wrappers.get(i), response);
				holder.setPriority(entrance);
				adsList.add(holder);
			}
			// This branch only runs with a non-empty list, so get(0) always has an element.
			if(listener != null)
				listener.onAdLoaded((AdHolder) adsList.get(0));

			if(listsListener != null)
				listsListener.onAdsLoaded(adsList);
		}
	}

	public static interface AdsLoadedListener
	{

		public abstract void onAdsLoaded(List list);
	}

	public static interface AdLoadedListener
	{

		public abstract void onAdLoaded(AdHolder holder);
	}
}
