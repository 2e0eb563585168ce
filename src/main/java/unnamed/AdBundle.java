/*
 * Groups at most one loaded ad from each supported source in public fields, all null by default;
 * each has-method is a plain null check so callers can tell which source filled the bundle, as
 * AdItem.wrapAds does by setting only adItem.
 */
package unnamed;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.loopme.LoopMeBanner;

/**
 * 广告捆绑包
 */
public class AdBundle {
	public NativeAd facebookAd = null;
	public OfflineAd network = null;
	public SourceAd source = null;
	public LoopMeBanner loopMeBanner = null;
	public NativeContentAd contentAd = null;
	public NativeAppInstallAd installAd = null;
	public AdItem adItem = null;

	public boolean hasNetwork() {
		return network != null;
	}
	
	public boolean hasFacebookAd() {
		return facebookAd != null;
	}
	
	public boolean hasSource() {
		return source != null;
	}
	
	public boolean hasContentAd() {
		return contentAd != null;
	}

	public boolean hasInstallAd() {
		return installAd != null;
	}
	
	public boolean hasAdItem() {
		return adItem != null;
	}
	
}
