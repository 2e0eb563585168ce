/*
 * Loads native ads per numeric entrance, caches them and publishes results on the application
 * event bus. loadAd and loadAdWithRefresh first throttle repeat requests, then either serve a
 * valid cache or map the entrance to an app ad id and dispatch a request through startLoadAds. The
 * request callback converts the returned AdInfo into AdBundle lists and stores them in an AdCache
 * per entrance. It then either publishes them as an AdListWrapper or posts a CachedAdEvent. The
 * per-entrance SparseArrays are shared by all these paths, and the bus handlers for load, delete
 * and update events read and change the same caches.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.elrevex.security.application.SecurityApplication;
import com.loopme.LoopMeBanner;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 广告数据管理类
 */
public class AdDataManager
{
	private String buyUserChannel;
	private Context context;
	private AppAdIdMapper adIdMapper;
	/**
	 * Entrance to AdCache; BoostAdCache for entrance 19, NormalAdCache for every other entrance.
	 */
	private SparseArray cachedAds = new SparseArray();
	/**
	 * Optional per-entrance throttle window in milliseconds, stored as Long; entrances without an
	 * entry use 3000 ms.
	 */
	private SparseArray cacheDurations = new SparseArray();
	/**
	 * Entrance to the time in milliseconds of its last dispatched request, written in
	 * startLoadAds.
	 */
	private SparseArray lastRequestTimes = new SparseArray();

	public AdDataManager(Context context)
	{
		this.context = context;
		adIdMapper = new AppAdIdMapper();
		// Registering here lets the onEventMainThread handlers below receive bus events.
		SecurityApplication.getEventBus().register(this);
		loadBuyUserChannel();
	}

	//加载渠道
	private void loadBuyUserChannel()
	{
		// Empty string when the config key is absent; it is sent with every request.
		buyUserChannel = AppComponents.getInstance().getConfigManager().getString("key_buy_user_channel","");
	}
	
	/**
	 * Callers pass null for filterType, which arrives as a null int[]; the 21 passed from the
	 * AdLoadEvent handler becomes a one-element filter.
	 */
	private void startLoadAds(final int newAppAdId, final int adNetwork, final int entrance, Context ctx, final boolean isRefresh,
							  final boolean refreshable, int... filterType)
	{
		Logger.info("AdDataManager", "entrance:" + entrance + "----->startLoadAdsFromAppSDK("+newAppAdId+","+adNetwork+","+entrance+",context,isRefresh,filter)");
		boolean isDebug = Logger.enabled;
		// Stays null when there are no filters, so the builder gets null rather than an empty
		// array.
		Integer[] finalFilterType = null;
		if(filterType != null &&filterType.length != 0)
		{
			finalFilterType = new Integer[filterType.length];
			for(int i = 0;i < filterType.length;i++)
			{
				finalFilterType[i] = new Integer(filterType[i]);
			}
		}
		int installDays = getInstallDays();
		AdLoader2.AdListener listener = new AdLoader2.AdListener()
		{
			@Override
			public void onAdFail(int loadType)
			{
				// Failures are handled on the main thread, where the entrance is answered with an
				// empty result.
				SecurityApplication.postToMain(new Runnable()
				{
					@Override
					public void run()
					{
						reportAndReload(loadType,entrance);
					}
				});
			}
			
			@Override
			public void onAdLoaded(Object ad)
			{
			}
			
			@Override
			public void onAdInfoLoaded(AdInfo info)
			{
			}
			
			@Override
			public void onAdInfoFinish(boolean success, final AdInfo info)
			{
				// Ads from a module that isCheetahModule accepts are requested through AdItem
				// directly in this callback, without posting, using only the first configured ad
				// id; with no ids nothing is requested or published.
				if(AdInfo.isCheetahModule(info.getModuleInfo()))
				{
					Logger.info("AdDataManager", "开始获取猎豹广告");
					final String[] runingAdsId = info.getModuleInfo().getAdIds();
					if(runingAdsId == null || runingAdsId.length < 1)
					{
						return;
					}
					String adId = null;
					if(0 < runingAdsId.length)
					{
						adId = runingAdsId[0];
					}
					AdItem.requestAds(entrance, adNetwork, adId.trim());
				}
				else
				{
					// All other results are cached and published on the main thread.
					SecurityApplication.postToMain(new Runnable()
					{
						@Override
						public void run()
						{
							handleLoadResult(success,info,entrance,isRefresh,refreshable);
						}
					});
				}
			}
			
			@Override
			public void onAdShowed(Object o)
			{
			}
			
			@Override
			public void onAdClicked(Object o)
			{
				AdDataManager.this.onAdClicked(entrance,o);
			}
		};
		// Falls back to the context given at construction when the caller passes null.
		Context context = ctx == null ? this.context : ctx;
		AdRequest.AdRequestBuilder builder = new AdRequest.AdRequestBuilder(context, newAppAdId, null, listener);
		builder.setNeedDownloadIcon(false);
		builder.setNeedDownloadBanner(false);
		builder.setNeedPreResolve(false);
		builder.setPreResolveBeforeShow(true);
		builder.setNeedDownloadIcon(false);
		builder.setDebug(isDebug);
		builder.setAdNetwork(adNetwork);
		builder.setFilterTypes(finalFilterType);
		builder.setRequestAdData(true);
		builder.setInstallDays(Integer.valueOf(installDays));
		builder.setBuyUserChannel(buyUserChannel);
		AdRequestDispatcher.dispatch(builder.build());
		// Recorded right after dispatch, so isRecentlyRequested rejects further calls for this
		// entrance within the throttle window, even before the response arrives.
		lastRequestTimes.put(entrance,System.currentTimeMillis());
		//报表
		Statistics101Bean s101 = Statistics101Bean.create();
		s101.operateId = "dis_can_req";
		s101.entrance = newAppAdId+"";
		StatisticsReporter.report(s101);

		// Entrance 19 also reports an extra operation.
		if(entrance == 19)
		{
			StatisticsReporter.reportOperation("cha_adr_req");
		}
	}
	// 处理点击回调
	private void onAdClicked(int entrance, Object ad)
	{
		// Type codes 1, 5 and 4 match the state codes AdAdapter gives Facebook, content and
		// install holders, and hashCode matches the holder slot; any other ad type posts no click
		// event.
		if(ad instanceof NativeAd)
		{
			Logger.info("AdDataManager", "被点击的是FBNativeAd");
			SecurityApplication.getEventBus().post(new AdClickEvent(1, entrance, ad.hashCode()));
		}
		else if(ad instanceof NativeContentAd)
		{
			Logger.info("AdDataManager", "被点击的是NativeContentAd");
			SecurityApplication.getEventBus().post(new AdClickEvent(5, entrance, ad.hashCode()));
		}
		else if(ad instanceof NativeAppInstallAd)
		{
			Logger.info("AdDataManager", "被点击的是NativeAppInstallAd");
			SecurityApplication.getEventBus().post(new AdClickEvent(4, entrance, ad.hashCode()));
		}
	}
	// 将调用结果通过eventbus发出
	private void publishNormalAds(int entrance,AdInfo info,  ArrayList ads)
	{
		// A null ads list is how empty, throttled or failed results are published.
		AdListResponse response = new AdListResponse(entrance, ads);
		response.setResponse(info);
		Logger.info("AdDataManager", "entrance:" + entrance + "----->post NormalAdLoadCompleteEvent");
		SecurityApplication.getEventBus().post(new AdListWrapper(response));
		AdCache cache = (AdCache) this.cachedAds.get(entrance);
		// Non-refreshable caches serve only once: after publishing they are dropped, so the next
		// load for this entrance requests again. Example: loadAd caches with refreshable false, so
		// its ads are published once and then removed.
		if((cache != null) && (!cache.isRefreshable()))
		{
			//清空当前入口缓存广告
			this.cachedAds.remove(entrance);
			Logger.info("AdDataManager","移除入口值entrance:"+entrance);
		}
	}
	// 是否为短时间内的重复请求
	private boolean isRecentlyRequested(int entrance)
	{
		// Example: with the last request at time t, a call at t+2000 with no custom window counts
		// as recent, since 2000 < 3000.
		long duration = cacheDurations.get(entrance) == null ? 3000L : ((Long) cacheDurations.get(entrance)).longValue();
		boolean recentRequested = false;
		if(lastRequestTimes.get(entrance) == null)
			recentRequested = false;
		else if ((System.currentTimeMillis() - ((Long) lastRequestTimes.get(entrance)).longValue()) < duration)
			recentRequested = true;
		else 
			recentRequested = false;
		// A throttled call still publishes an empty result, so listeners for the entrance get a
		// reply.
		if(recentRequested)
			publishNormalAds(entrance,null,null);
		return recentRequested;
	}
	private boolean shouldSkipAd(AdInfo info,int entrance)
	{
		// Results for entrance 21 are dropped unless their ad type is 2.
		return entrance == 21 && info.getAdType() != 2;
	}
	// 获取安装天数
	private int getInstallDays()
	{
		long firstInstallTime = SystemUtils.getPackageInstallTime(SecurityApplication.getAppContext(),"com.elrevex.security");
		// Zero means the install time is unavailable, so the stored first-start time is tried
		// next, and 99 is returned when both are zero. Days are whole elapsed days: 2.5 days since
		// install gives 2 through integer division by 86400000 ms.
		if(firstInstallTime == 0L) 
		{
			firstInstallTime = AppComponents.getInstance().getConfigManager().getLong("key_first_start_app_time", 0L);
		}
		if (firstInstallTime == 0L)
		{
			return 99;
		}
		//计算安装天数
		return (int) ((System.currentTimeMillis() - firstInstallTime) / (1000l * 60 * 60 * 24));
	}
	// 记录失败原因并发布空结果
	private void reportAndReload(int loadType,int entrance)
	{
		onLoadAdFail(loadType, entrance);
		publishNormalAds(entrance, null, null);
	}
	private void handleLoadResult(boolean success,final AdInfo info,int entrance,boolean isRefresh,boolean refreshable)
	{
		if (shouldSkipAd(info,entrance))
			return;
		//处理请求到返回结果
		processAdResponse(success,info,entrance,isRefresh,refreshable);
	}
	public void onLoadAdFail(int loadType, int entrance)
	{
		String reason = "";
		// Codes 17 to 22 get a readable reason for the log; any other code is logged with an empty
		// reason.
		switch(loadType)
		{
		case 21:
			reason = "获取广告信息列表为空";
			break;
		case 20:
			reason = "获取广告控制信息列表为空";
			break;
		case 22:
			reason = "客户端取消继续加载广告";
			break;
		case 19:
			reason = "模块下线";
			break;
		case 18:
			reason = "请求错误";
			break;
		case 17:
			reason = "网络错误";
			break;	
		default:
			break;
		}
		Logger.info("AdDataManager", "entrance:" + entrance + "----->loadAdFail" + reason);
	}
	public void loadAd(int entrance, int adNetwork, Context ctx)
	{
		// Throttling comes before the cache check, so even an entrance with a valid cache gets an
		// empty reply inside the window.
		if(isRecentlyRequested(entrance))
		{
			Logger.info("AdDataManager", "快速请求，废弃本次请求");
			return;
		}
		// getAdCount is zero for expired caches, so expired data falls through to a new request.
		if(this.cachedAds.get(entrance) != null && ((AdCache) this.cachedAds.get(entrance)).getAdCount() > 0)
		{
			Logger.info("AdDataManager", "AdDataManager 有有效的缓存广告数据，直接返回缓存广告数据");
			publishNormalAds(entrance, ((AdCache) this.cachedAds.get(entrance)).getAdResponse(), ((AdCache) this.cachedAds.get(entrance)).selectAds());
			return ;
		}
		int newAppAdId = this.adIdMapper.getAppAdId2(entrance);
		// 10 is what AppAdIdMapper returns for unmapped entrances; such entrances are neither
		// requested nor answered.
		if(newAppAdId == 10)
		return;
		Logger.info("AdDataManager", "AdDataManager 没有有效的缓存广告数据，去获取广告数据");	
		// isRefresh false publishes the ads on arrival; refreshable false makes the cache
		// one-shot.
		startLoadAds(newAppAdId, adNetwork, entrance, ctx, false, false,null);
	}
	public void loadAdWithRefresh(int entrance, int adNetwork, Context ctx, boolean needFetch)
	{
		if (isRecentlyRequested(entrance))
		{
	        Logger.info("AdDataManager", "快速请求，废弃本次请求");
	        return;
	    }
		// needFetch true serves a valid cache and otherwise requests with a refreshable cache that
		// survives publishing; false skips the cache and always requests, with a one-shot cache.
		if (needFetch) {
			if ((cachedAds.get(entrance) != null) && (((AdCache) cachedAds.get(entrance)).getAdCount() > 0)) {
				Logger.info("AdDataManager", "AdDataManager 有有效的缓存广告数据，直接返回缓存广告数据");
				publishNormalAds(entrance, ((AdCache) cachedAds.get(entrance)).getAdResponse(), ((AdCache) cachedAds.get(entrance)).selectAds());
			} else {
				int newAppAdId = adIdMapper.getAppAdId2(entrance);
	            if (newAppAdId == 10)
	                return;
	            Logger.info("AdDataManager", "AdDataManager 没有有效的缓存广告数据，去获取广告数据");
	            startLoadAds(newAppAdId, adNetwork, entrance, ctx, false, true, null);
			}
		} else {
			int newAppAdId = adIdMapper.getAppAdId2(entrance);
            if (newAppAdId == 10)
                return;
            startLoadAds(newAppAdId, adNetwork, entrance, ctx, false, false, null);
		}
	}
	public void processAdResponse(boolean success, AdInfo info, int entrance, boolean isRefresh, boolean refreshable)
	{
		// Null or empty conversions return without caching or publishing.
		ArrayList ads = convertResponse(info);
		if (ads == null || ads.size() <= 0) 
		{
			return;
		} 
		else 
		{
			if (entrance == 19)
			{
				// Entrance 19 always gets a refreshable rotating cache that stays valid for one
				// hour (3600000 ms).
				BoostAdCache cache = new BoostAdCache(true,3600000L);
				cache.setAdResponse(info);
				cache.setAdList(ads);
				cache.setLoadTime(System.currentTimeMillis());
				cachedAds.put(entrance, cache);
			} 
			else 
			{
				NormalAdCache cache = new NormalAdCache(refreshable,3600000L);
				cache.setAdResponse(info);
				cache.setAdList(ads);
				cachedAds.put(entrance, cache);
			}
			
		// A refresh only announces the cache with a CachedAdEvent; otherwise the new ads are
		// published, and publishNormalAds drops the cache again when it is not refreshable.
		if(!isRefresh)
		{
			AdCache cache = (AdCache) this.cachedAds.get(entrance);
			publishNormalAds(entrance, cache.getAdResponse(), cache.selectAds());
			return;
		}
		else
		{
			SecurityApplication.getEventBus().post(new CachedAdEvent(entrance));
		}
		}
		
	}
	private ArrayList convertResponse(AdInfo adResponse)
	{
		ArrayList<AdBundle> mAds = new ArrayList();
		// A null response yields null, which processAdResponse treats as no ads.
		if(adResponse == null)
			mAds = null;
		else
		{
			// Offline ads come first in the result, each wrapped in its own bundle.
			ArrayList normalAds = (ArrayList) adResponse.getOfflineAds();
			if(normalAds != null && normalAds.size() > 0)
			{
				Logger.info("AdDataManager", "本次成功获得离线广告");
				for(int i = 0; i < normalAds.size(); i++)
				{
					AdBundle bundle = new AdBundle();
					bundle.network = (OfflineAd) normalAds.get(i);
					mAds.add(bundle);
				}
			}
			AdResultGroup group = adResponse.getResultGroup();
			if(group != null)
			{
				ArrayList<AdWrapper> wrapperList = (ArrayList<AdWrapper>) group.getAdWrappers();
				if(wrapperList != null && wrapperList.size() > 0)
				{
					// The first wrapper's ad decides the type and every wrapper is cast to it, so
					// all wrappers must hold the same ad type; a Google native ad that is neither
					// content nor install adds nothing.
					Object adObj = wrapperList.get(0).getAd();
					if(adObj instanceof NativeAd)
					{
						Logger.info("AdDataManager", "本次成功获得Facebook Native广告");
						for(int i = 0; i < wrapperList.size(); i++)
						{
							AdBundle bundle = new AdBundle();
							bundle.facebookAd = (NativeAd) wrapperList.get(i).getAd();
							mAds.add(bundle);
						}
					}
					else if(adObj instanceof LoopMeBanner)
					{
						Logger.info("AdDataManager", "本次成功获得LoopMeBanner广告");
						for(int i = 0; i < wrapperList.size(); i++)
						{
							AdBundle bundle = new AdBundle();
							bundle.loopMeBanner = (LoopMeBanner)wrapperList.get(i).getAd();
							mAds.add(bundle);
						}
					}
					else if(adObj instanceof com.google.android.gms.ads.formats.NativeAd)
					{
						// 如果是com.google.android.gms.ads.formats.NativeAd子类
						if(adObj instanceof NativeContentAd)
						{
							Logger.info("AdDataManager", "本次成功获得com.google.android.gms.ads.formats.NativeContentAd广告");
							for(int i = 0; i < wrapperList.size(); i++)
							{
								AdBundle bundle = new AdBundle();
								bundle.contentAd = (NativeContentAd) wrapperList.get(i).getAd();
								mAds.add(bundle);
							}
						}
						else if(adObj instanceof NativeAppInstallAd)
						{
							Logger.info("AdDataManager", "本次成功获得com.google.android.gms.ads.formats.NativeAppInstallAd广告");
							for(int i = 0; i < wrapperList.size(); i++)
							{
								AdBundle bundle = new AdBundle();
								bundle.installAd = (NativeAppInstallAd) wrapperList.get(i).getAd();
								mAds.add(bundle);
							}
						}
					}
				}
			}
			
		}
		
		return mAds;
	}

	public void onEventMainThread(AdLoadEvent adLoadEvent)
	{
		// Non-empty ads are posted as a wrapper whose entrance is the request type, without an
		// AdInfo and without caching.
		if(adLoadEvent.getAds() != null && adLoadEvent.getAds().size() > 0)
		{
			if(adLoadEvent.getAds() != null && adLoadEvent.getAds().size() > 0)
			{
				AdListResponse response = new AdListResponse(adLoadEvent.getRequestType(), (ArrayList) adLoadEvent.getAds());
				Logger.info("AdDataManager", "发出猎豹广告数据的Event");
				SecurityApplication.getEventBus().post(new AdListWrapper(response));
			}
		}
		else
		{
			// With no ads, a fresh request is made for the request type with filter type 21.
			int newAppAdId = adIdMapper.getAppAdId2(adLoadEvent.getRequestType());
			if(newAppAdId == 10)
				return;
			startLoadAds(newAppAdId, adLoadEvent.getAdNetwork(), adLoadEvent.getRequestType(), null, false, false, 
					21);
		}
	}
	
	public void onEventMainThread(AdDeleteEvent event)
	{
		if(this.cachedAds.get(event.getEntrance()) != null)
		{
			Logger.info("AdDataManager", "接受到entrance=" + event.getEntrance() + "的广告删除事件");
			// Each listed bundle is removed, by equals, from that entrance's cache; for a
			// BoostAdCache this also steps its rotation back.
			ArrayList<AdBundle> deleteAds = (ArrayList<AdBundle>) event.getAds();
			for (Iterator localIterator = deleteAds.iterator(); localIterator.hasNext();) 
			{
				AdBundle ad = (AdBundle) localIterator.next();
				((AdCache) this.cachedAds.get(event.getEntrance())).removeAd(ad);
			}
		}
	}
	
	public void onEventMainThread(AdUpdateEvent event)
	{
		int newAppAdId = this.adIdMapper.getAppAdId2(event.getEntrance());
		if(newAppAdId == 10)
			return;
		Logger.info("AdDataManager", "接受到entrance=" + event.getEntrance() + "的更新广告缓存请求");
		AdCache cache = (AdCache) this.cachedAds.get(event.getEntrance());
		// Missing or fully expired caches are reloaded into a refreshable cache, and shouldPublish
		// decides whether the new ads are published or only announced with a CachedAdEvent.
		if(cache == null)
		{
			Logger.info("AdDataManager", "无缓存广告，开始缓存广告");
			startLoadAds(newAppAdId, event.getAdNetwork(), event.getEntrance(), null, !event.shouldPublish(), true, null);
		}
		else if(cache.getAdCount() <= 0)
		{
			Logger.info("AdDataManager", "无有效的缓存广告，开始缓存广告");
			startLoadAds(newAppAdId, event.getAdNetwork(), event.getEntrance(), null, !event.shouldPublish(), true, null);
		}
		else
			SecurityApplication.getEventBus().post(new CachedAdEvent(event.getEntrance()));
		
		Logger.info("AdDataManager", "entrance=" + event.getEntrance() + "有缓存广告数据，不进行缓存数据更新");
	}

}
