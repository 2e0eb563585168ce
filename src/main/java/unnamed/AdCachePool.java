/*
 * Caches ads for one ad module, in either FIFO or FILO order, and keeps the last served FB ad and
 * offline ad as fallbacks. addAd queues only ads valid within 43200000 ms (12 hours). getCacheAd
 * polls until it finds an ad for the requested module, and that ad becomes the saved fallback
 * returned by getOldAd. getNeedCount turns a target count into the new max size and into how many
 * more ads to load. removeInvalids and getCacheAd are synchronized on the pool instance.
 */
package unnamed;

import java.util.Iterator;

public class AdCachePool
{
	public static enum CacheType
	{
		CACHE_TYPE_FIFO, CACHE_TYPE_FILO
	}
	
	public CacheType cacheType = CacheType.CACHE_TYPE_FIFO;
	
	/**
	 * Created with cutExceeded false, so a smaller max never trims queued ads, and
	 * addLast/addFirst do not check the max. The max only feeds getNeedCount.
	 */
	private FixedSizeList cachePool = new FixedSizeList();
	/**
	 * Last FB ad handed out; getOldAd returns it again when a load fails.
	 */
	private FbAdBean      oldFbAd;
	private OfflineAdBean   oldOfflineAd;// offline
	
	public AdCachePool(int maxSize, CacheType cacheType)
	{
		Logger.d("ADCachePool", "创建缓存池[大小："+ maxSize+","+"类型："+(cacheType == CacheType.CACHE_TYPE_FIFO ? "FIFO" : "FILO")+"]");
		cachePool.setMaxSize(maxSize, false);
		this.cacheType = cacheType;
	}
	
	//private methods
	private void addToPool(AdBean bean)
	{
		// FIFO adds at the tail and FILO at the head. Both poll from the head (pollFirst), so FILO
		// serves the newest ad.
		if (cacheType == CacheType.CACHE_TYPE_FIFO)
		{
			cachePool.addLast(bean);
		}
		else if (cacheType == CacheType.CACHE_TYPE_FILO)
		{
			cachePool.addFirst(bean);
		}
	}
	
	private AdBean pollAd()
	{
		return (AdBean) cachePool.pollFirst();
	}
	
	//pubic methods
	public int getCacheSize()
	{
		return cachePool.size();
	}
	
	public void setMaxSize(int maxSize)
	{
		cachePool.setMaxSize(maxSize, false);
	}
	
	public void saveOldAd(AdBean oldAbsBean)
	{
		Logger.d("ADCachePool", "saveOldAbsAdBean>保存旧数据");
		if (oldAbsBean != null)
		{
			if (oldAbsBean instanceof FbAdBean)
			{
				Logger.d("ADCachePool", "saveOldAbsAdBean>保存旧数据->FB广告");
				this.oldFbAd = (FbAdBean) oldAbsBean;
			}
			else if (oldAbsBean instanceof OfflineAdBean)
			{
				Logger.d("ADCachePool", "saveOldAbsAdBean>保存旧数据->离线广告");
				this.oldOfflineAd = (OfflineAdBean) oldAbsBean;
			}
		}
	}
	
	public int getMaxSize()
	{
		return cachePool.getMaxSize();
	}
	
	/**
	 * The FB fallback is checked before the offline one. A fallback saved for another module is
	 * cleared, not returned. A FB fallback older than 12 hours is kept but skipped, so the offline
	 * fallback can still be used.
	 */
	public AdBean getOldAd(int moduleId)
	{
		AdBean result = null;
		Logger.d("ADCachePool", "getOldAD>获取旧数据[mModuleId=" + moduleId + "]");
		if (oldFbAd != null)
		{
			if (oldFbAd.getModuleId() != moduleId)
			{
				oldFbAd = null;
			}
			else if (oldFbAd.isValid(43200000))
			{
				Logger.d("ADCachePool", "getOldAD>获取旧数据==>返回FB旧数据[mModuleId=" + oldFbAd.getModuleId() + "]");
				return oldFbAd;
			}
		}
		if (oldOfflineAd != null)
		{
			if (oldOfflineAd.getModuleId() != moduleId)
			{
				oldOfflineAd = null;
			}
			else if (oldOfflineAd.isValid(43200000))
			{
				Logger.d("ADCachePool", "getOldAD>获取旧数据==>返回离线旧数据[mModuleId=" + oldOfflineAd.getModuleId() + "]");
				result = oldOfflineAd;
				return result;
			}
		}
		
		Logger.d("ADCachePool", "getOldAD>获取旧数据==>无旧数据");
		return result;
	}
	
	public boolean addAd(AdBean bean)
	{
		Logger.d("ADCachePool", "addAD>新增广告缓存"+getDebugInfo());
		boolean result = true;
		// The module id is not checked here; getCacheAd and removeInvalids drop ads whose module
		// does not match.
		if (bean == null || (bean.isValid(43200000)) == false)// here not check module id.
		{
			Logger.d("ADCachePool", "addAD>新增广告缓存：无效，忽略"+getDebugInfo());
			result = false;
		}
		else
		{
			Logger.d("ADCachePool", "addAD>新增广告缓存：插入缓存池"+getDebugInfo());
			addToPool(bean);
		}
		return result;
	}
	
	public String getDebugInfo()
	{
		String result = "[缓存池:"+getCacheSize()+","+"旧FB:"+(oldFbAd!=null)+","+"旧离线:"+(false)+"]";
		return result;
	}
	
	/**
	 * A moduleId of 0 skips the sweep. Otherwise any ad for another module, or past the 12-hour
	 * window, is removed through the iterator, which is safe during iteration.
	 */
	public synchronized void removeInvalids(int moduleId)
	{
		Logger.d("ADCachePool", "removeInvalids>请求无效数据");
		//remove invalidables if the serverId changed
		if (cachePool.isEmpty() == false && moduleId != 0)
		{
			Iterator<AdBean> iter = cachePool.iterator();
			while (iter.hasNext())
			{
				AdBean bean = iter.next();
				if (bean.getModuleId() != moduleId || bean.isValid(43200000) == false)
				{
					Logger.d("ADCachePool", "removeInvalids>请求无效数据：删除一个");
					iter.remove();
				}
			}
		}
	}
	
	/**
	 * Polls from the head and drops every ad it passes over that has the wrong module or has
	 * expired. For example, with [A(module 5), B(module 7)] and a request for 7, A is discarded
	 * and B is returned. If no ad matches, the pool ends up empty.
	 */
	public synchronized AdBean getCacheAd(int moduleId)
	{
		AdBean result = null;
		//check cache
		if (getCacheSize() != 0)
		{
			while (cachePool.size() > 0)
			{
				AdBean bean = pollAd();
				if (bean != null && bean.getModuleId() == moduleId && bean.isValid(43200000))
				{
					Logger.d("ADCachePool", "geCacheAD>从缓存中获取广告：有广告，返回");
					result = bean;
					this.saveOldAd(bean);
					return result;
				}
			}
			Logger.d("ADCachePool", "geCacheAD>从缓存中获取广告：无可用缓存");
		}
		else
		{
			Logger.d("ADCachePool", "geCacheAD>从缓存中获取广告：无可用缓存");
		}
		return result;
	}
	
	/**
	 * Empties the queue and clears the saved FB fallback.
	 */
	public void shutDown()
	{
		Logger.d("ADCachePool", "shutDown>清除所有缓存");
		oldFbAd = null;
		cachePool.clear();
	}
	
	/**
	 * For example, serverCount 3 with 1 cached ad gives 2; with 5 cached it gives 0, never a
	 * negative count.
	 */
	public int getNeedCount(int serverCount)
	{
		if (getMaxSize() != serverCount)
		{
			setMaxSize(serverCount);
		}
		
		int result = serverCount - getCacheSize();
		if (result <= 0)
		{
			result = 0;
		}
		
		return result;
	}
}
