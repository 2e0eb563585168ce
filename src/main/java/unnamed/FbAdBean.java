/*
 * Wraps a Facebook Audience Network NativeAd with its module id and placement id. It is valid
 * while younger than the given window and while the native ad is non-null.
 */
package unnamed;

import com.facebook.ads.NativeAd;

public class FbAdBean extends AdBean
{
	private NativeAd nativeAd; 
	private String placementId;
	
	public FbAdBean(NativeAd nativeAd, int moduleId, String placementId)
	{
		this.nativeAd = nativeAd;
		this.setModuleId(moduleId);
		this.placementId = placementId;
	}
	
	@Override
	public int getAdType()
	{
		return 2;
	}
	
	@Override
	protected boolean checkTime(int expireIn)
	{
		Logger.d("AdBean", "checkTime->FB检查时间");
		// Math.abs counts a clock moved backwards by its distance too. For example, created 1000
		// ms ago with a window of 43200000 gives true; 43200001 ms ago gives false.
		return Math.abs(System.currentTimeMillis() - createdTime) < expireIn;
	}
	
	public NativeAd getNativeAd()
	{
		return nativeAd;
	}
	
	@Override
	public boolean isValid(int expireIn)
	{
		Logger.d("AdBean", "validable->FB广告：可效性判断");
		boolean result = false;
		NativeAd ad = null;
		// The time check runs first; the native ad is only inspected when the ad is still within
		// the window.
		if (checkTime(expireIn) == false)
		{
			Logger.d("AdBean", "validable->FB广告：时间失效");
		}
		else
		{
			Logger.d("AdBean", "validable->FB广告：时间上有效");
			ad = getNativeAd() != null ? getNativeAd() : null;
			if (ad == null)
			{
				Logger.d("AdBean", "validable->FB广告：为空，失效");
			}
			else
			{
				Logger.d("AdBean", "validable->FB广告：有效");
				result = true;
			}
		}
		return result;
	}
	
	public String getPlacementId()
	{
		return placementId;
	}
}
