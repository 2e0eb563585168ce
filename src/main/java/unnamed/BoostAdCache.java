/*
 * Rotating cache that hands out one ad per selectAds call and becomes invalid after two full
 * passes or when its time limit runs out.
 */
package unnamed;

import com.elrevex.security.application.SecurityApplication;

import java.util.ArrayList;

/**
 * 程序界面广告缓存数据类
 * 
 */
public class BoostAdCache extends AdCache {
	
	private int showIndex;
	private int showCount;

	@Override
	public boolean removeAd(AdBundle ad) {
		if (super.removeAd(ad)) {
			// After a successful removal the list is one shorter, so the cursor steps back one
			// place.
			showIndex--;
			return true;
		}
		return false;
	}

	@Override
	public boolean isValid() {
		return super.isValid() && showCount < 3;
	}
	
	public BoostAdCache(boolean refreshable, long durationMs) {
		super(refreshable, durationMs);
		// The cursor starts before the first item; showCount starts at 1, so two completed passes
		// reach the limit of 3.
		showIndex = -1;
		showCount = 1;
	}

	@Override
	public ArrayList selectAds() {
		if (getAdCount() > 0) {
			ArrayList ads = new ArrayList();
			// Example with two ads: calls pick 0, 1, 0, 1; the second and fourth calls complete a
			// pass, showCount goes to 2 and then 3, the update event for entrance 19 is posted and
			// the cache turns invalid.
			showIndex = (showIndex + 1) % getValidAds().size();
			Logger.info("ZBoostAdManager", "AdOrder=" + showIndex);

			if (showIndex > -1 && showIndex <= (getValidAds().size() - 1)) {
				ads.add(getValidAds().get(showIndex));
				// 一轮广告展示完毕后累计展示次数，达到上限时请求更新缓存
				if (showIndex == (getAdCount() - 1)) {
					showCount++;
					Logger.info("ZBoostAdManager", "mShowCount=" + showCount);
					if (showCount == 3) {
						SecurityApplication.postEvent(new AdUpdateEvent(19, 3));
					}
				}
				return ads;

			}
		}
		return null;
	}

}
