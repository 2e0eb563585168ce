/*
 * Singleton that hands cached ads to a waiting view and refills the cache by starting
 * AdLoaderTasks. applyAd serves an ad from AdCachePool or, when none is usable, registers a weak
 * listener and starts a task. The task reports back through onSuccess or onFail. A loaded FB ad is
 * cached and applyAd runs again for the waiting listener, while an offline ad goes straight to it.
 * After delivery the listener moves to oldListener, which receives click and close events, and
 * requestCheck refills the pool when no task is running.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdScheduler implements AdSchedulerCallback
{
	private Context context;
	private AdCachePool cachePool;
	
	/**
	 * In-flight loader tasks; checkCache starts a new load only when this list is empty.
	 */
	private List tasks = new ArrayList();
	/**
	 * Weakly held view still waiting for an ad; saveListener clears it once an ad is delivered.
	 */
	private WeakReference 
						 listener;
	/**
	 * Weakly held view that last received an ad; click and close events are forwarded to it.
	 */
	private WeakReference        
						 oldListener;
	
	/**
	 * handleMessage is called directly by requestCheck and onSuccess rather than through the
	 * message queue, so both branches run on the caller's thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				Logger.d("AdScheduler", "handler-MSG->ADD");
				AdListener listener = getListener();
				if (listener != null)
				{
					Logger.d("AdScheduler", "callBack4view->缓存准备好，重走申请流程");
					applyAd(listener);
				}
			}
			else if (msg.what == 2)
			{
				Logger.d("AdScheduler", "handler-MSG->CHECK");
				checkCache();
			}
		}
	};
	
	
	private static AdScheduler instance;
	
	//singleton pattern
	private AdScheduler(Context context, AdCachePool.CacheType cacheType)
	{
		this.context = context.getApplicationContext();
		Logger.d("AdScheduler", "创建调度器");
		// The pool's starting max size is the same getAdRetryMode value that needAdCount later
		// uses as the target count.
		cachePool = new AdCachePool(ChargeLockerManager.getInstance(this.context).getAdRetryMode(), cacheType);
	}
	
	public synchronized static AdScheduler getInstance(Context context)
	{
		return getInstance(context, AdCachePool.CacheType.CACHE_TYPE_FIFO);
	}
	
	/**
	 * A request with a different cache type replaces the singleton, so the previous scheduler, its
	 * pool and its listeners are dropped.
	 */
	public synchronized static AdScheduler getInstance(Context context, AdCachePool.CacheType cacheType)
	{
		if (instance == null || instance.cachePool.cacheType != cacheType)
		{
			instance = new AdScheduler(context, cacheType);
		}
		return instance;
	}
	
	//private methods
	private synchronized void startNewTask(int moduleId)
	{
		if (moduleId != 0)
		{
			if (ChargeLockerManager.getInstance(context).getAdDisplayMode() == 2)
			{
				Logger.d("AdScheduler", "startUpNewTask->创建请求任务");
				AdLoaderTask task = new AdLoaderTask(context, this, getListener() != null);
				tasks.add(task);
				task.loadAd(moduleId);
			}
			else
			{
				Logger.d("AdScheduler", "startUpNewTask->广告加载逻辑-非缓存模式，终止缓存");
				shutDown();
			}
		}
	}
	
	private void showOfflineAd(OfflineAdBean oldData)
	{
		Logger.d("AdScheduler", "callBack4view->");
		AdListener listener = getListener();
		if (listener != null && oldData != null)
		{
			Logger.d("AdScheduler", "callBack4view->离线广告，直接返回界面");
			cachePool.saveOldAd(oldData);
			listener.onAdLoaded(oldData);
			saveListener(listener);
		}
	}
	
	private synchronized AdBean getValidCache(int moduleId)
	{
		Logger.d("AdScheduler", "getValidableCache->从缓存池中获取" + cachePool.getDebugInfo());
		AdBean adBean = cachePool.getCacheAd(moduleId);
		if (adBean != null)
		{
			Logger.d("AdScheduler", "getValidableCache->从缓存池中获取：成功" + cachePool.getDebugInfo());
		}
		return adBean;
	}
	
	/**
	 * Once an ad is delivered, the waiting listener becomes oldListener and the pending reference
	 * is cleared. Later loads then only fill the cache until applyAd registers a listener again.
	 */
	private void saveListener(AdListener listener)
	{
		if (listener != null)
		{
			oldListener = new WeakReference(listener);
			if (this.listener != null)
			{
				this.listener.clear();
				this.listener = null;
			}
		}
	}
	
	/**
	 * Skipped while a task is running. needAdCount also resizes the pool. With a max size of 0, a
	 * load still starts if a view is waiting.
	 */
	private synchronized void checkCache()
	{
		Logger.d("AdScheduler", "checkCahe->检查缓存池是否需要填充");
		int moduleId = ChargeLockerManager.getInstance(context).getServerMode2();
		if (tasks.size() == 0 && moduleId != 0)
		{
			//remove invalidable cahe
			cachePool.removeInvalids(moduleId);
			//start up a new task to get new ad
			if (needAdCount() > 0 || (cachePool.getMaxSize() == 0 && getListener() != null))
			{
				startNewTask(moduleId);
			}
		}
	}
	
	private AdListener getListener()
	{
		return listener != null ? (AdListener) listener.get() : null;
	}
	
	private AdListener getOldListener()
	{
		return oldListener != null ? (AdListener) oldListener.get() : null;
	}
	
	//public methods
	public void requestCheck()
	{
		Message msg = new Message();
		msg.what = 2;
		handler.handleMessage(msg);
	}
	
	@Override
	public void onAdClicked(Object ad)
	{
		Logger.d("AdScheduler", "onAdClicked->广告点击回调");
		AdListener listener = getOldListener();
		if (listener != null)
		{
			listener.onAdClicked(ad);
		}
	}
	
	/**
	 * The task is removed first so checkCache can start another. A waiting view gets the saved
	 * fallback for the task's module if there is one, otherwise the error code.
	 */
	@Override
	public void onFail(AdLoaderTask task, int errorCode)
	{
		if (tasks.contains(task))
		{
			tasks.remove(task);
		}
		
		if (errorCode == 17)
		{
			Logger.d("AdScheduler", "onFail请求失败：->网络错误");
		}
		else if (errorCode == 18)
		{
			Logger.d("AdScheduler", "onFail请求失败：->请求错误");
		}
		else if (errorCode == 19)
		{
			Logger.d("AdScheduler", "onFail请求失败：->模块下线");
		}
		else if (errorCode == 20)
		{
			Logger.d("AdScheduler", "onFail请求失败：->获取广告控制信息列表为空");
		}
		else if (errorCode == 21)
		{
			Logger.d("AdScheduler", "onFail请求失败：->获取广告信息列表为空");
		}
		AdListener listener = getListener();
		if (listener != null)
		{
			if (task != null)
			{
				AdBean oldData = cachePool.getOldAd(task.getModuleId());
				if (oldData != null)
				{
					listener.onAdLoaded(oldData);
					saveListener(listener);
					return;
				}
			}
			listener.onAdFailed(errorCode);
		}
	}
	
	/**
	 * An FB ad is cached and applyAd then runs for any waiting view, which polls it straight back
	 * out. An offline ad bypasses the cache. Every outcome ends with a refill check.
	 */
	@Override
	public void onSuccess(AdLoaderTask task, AdBean bean)
	{
		if (tasks.contains(task))
		{
			tasks.remove(task);
		}
		
		if (bean != null && bean instanceof FbAdBean)
		{
			Logger.d("AdScheduler", "onSuccess->成功[]");
			cachePool.addAd(bean);
			Message msg = new Message();
			msg.what = 1;// add to cache pool
			handler.handleMessage(msg);
		}
		else if (bean != null && bean instanceof OfflineAdBean)
		{
			showOfflineAd((OfflineAdBean) bean);
		}
		requestCheck();
	}
	
	/**
	 * The module comes from getServerMode2 each time. When the cache yields nothing, the listener
	 * is stored before the task starts so onSuccess or onFail can reach it.
	 */
	public synchronized void applyAd(AdListener listener)
	{
		Logger.d("AdScheduler", "applyAD->申请广告");
		int moduleId = ChargeLockerManager.getInstance(context).getServerMode2();
		AdBean bean = getValidCache(moduleId);
		if (bean != null && listener != null)
		{
			Logger.d("AdScheduler", "applyAD->取到缓存广告，返回");
			listener.onAdLoaded(bean);
			saveListener(listener);
			requestCheck();
		}
		else if (bean == null)
		{
			Logger.d("AdScheduler", "applyAD->无可用缓存广告，请求");
			//请求
			setListener(listener);
			startNewTask(moduleId);
		}
	}
	
	@Override
	public int needAdCount()
	{
		// The getAdRetryMode value is the target pool size, not a module id; getNeedCount also
		// makes it the pool's new max.
		int moduleId = ChargeLockerManager.getInstance(context).getAdRetryMode();
		Logger.d("AdScheduler", "needAdCount->服务器需要[" + moduleId + "]");
		int count = cachePool.getNeedCount(moduleId);
		Logger.d("AdScheduler", "needAdCount->cache大小[" + cachePool.getCacheSize() + "]");
		Logger.d("AdScheduler", "needAdCount->需要请求多少条广告[" + count + "]");
		return count;
	}
	
	@Override
	public void onAdClosed(Object ad)
	{
		Logger.d("AdScheduler", "onAdShowed->广告关闭回调");
		AdListener listener = getOldListener();
		if (listener != null)
		{
			listener.onAdClosed(ad);
		}
	}
	
	public void setListener(AdListener listener)
	{
		if (listener != null && listener != getListener())
		{
			Logger.d("AdScheduler", "setListener->");
			this.listener = new WeakReference(listener);
		}
	}
	
	/**
	 * Clears both the waiting and the delivered listener, so no later load or click event reaches
	 * a view.
	 */
	public void removeListener()
	{
		Logger.d("AdScheduler", "removeListener->清除界面的监听器");
		if (listener != null)
		{
			listener.clear();
			listener = null;
		}
		
		if (oldListener != null)
		{
			oldListener.clear();
			oldListener = null;
		}
	}
	
	/**
	 * Tasks are only removed from the list here; nothing in this method stops them.
	 */
	public void shutDown()
	{
		removeListener();
		//close all tasks
		tasks.clear();
		//shutdown cahce
		cachePool.shutDown();
	}
}
