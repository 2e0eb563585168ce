/*
 * Abstract time-limited store of ad bundles for one entrance; subclasses decide in selectAds which
 * stored ads to hand out, while expiry is judged from loadTime plus durationMs.
 */
package unnamed;

import java.util.ArrayList;

/** 
 * 广告缓存类
 */
public abstract class AdCache 
{
	private boolean refreshable;
	private long durationMs;
	private long loadTime;
	private AdInfo adResponse;
	private ArrayList adList;
	
	/**
	 * 获取当前页面显示的广告
	 */
	public abstract ArrayList selectAds();
	
	/**
	 * 构造函数
	 * 
	 * @param refreshable 是否可重复使用此广告
	 * @param durationMs 广告可用的时间，毫秒
	 */
	public AdCache(boolean refreshable, long durationMs)
	{
		adList = new ArrayList();
		this.refreshable = refreshable;
		this.durationMs = durationMs;
		// The expiry clock starts at construction unless setLoadTime moves it.
		loadTime = System.currentTimeMillis();
	}

	public void setLoadTime(long loadTime)
	{
		this.loadTime = loadTime;
	}

	public void setAdList(ArrayList ads)
	{
		adList = ads;
	}

	public void setAdResponse(AdInfo adInfo)
	{
		adResponse = adInfo;
	}
	
	/**
	 * 是否可重复使用
	 */
	public boolean isRefreshable()
	{
		return refreshable;
	}

	/**
	 * 删除某个广告
	 */
	public boolean removeAd(AdBundle ad)
	{
		// ArrayList.remove matches with equals and returns true only if the bundle was present.
		if(adList.size() >= 1) 
			return adList.remove(ad);
		return false;
	}

	/**
	 * 时间是否过期，过期不可用
	 */
	public boolean isValid()
	{
		// Example: with durationMs 3600000, a load 59 minutes ago gives true; at 60 minutes it
		// gives false.
		return System.currentTimeMillis() - loadTime < durationMs;
	}
	
	/**
	 * 有效数据个数
	 */
	public int getAdCount() 
	{ 
		if (!isValid())
			return 0;
		else
			return adList.size();
	}
	
	/**
	 *	获取有效广告列表
	 */
	public ArrayList getValidAds()
	{
		// Expired caches return null rather than an empty list.
		if(isValid())
			return adList;
		else
			return null;
	}
	
	/**
	 * 获取广告响应信息
	 */
	public AdInfo getAdResponse()
	{
		return adResponse;
	}

}
