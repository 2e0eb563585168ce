/*
 * Cache whose selectAds returns every stored ad while unexpired, and null once expired.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 普通广告缓存
 */
public class NormalAdCache extends AdCache {
	public NormalAdCache(boolean refreshable, long durationMs) {
		super(refreshable, durationMs);
	}
	@Override
	public ArrayList selectAds() {
		return getValidAds();
	}
}
