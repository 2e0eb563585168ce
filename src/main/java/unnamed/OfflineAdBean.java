/*
 * Wraps an OfflineAd with its module id. It never expires, so it is valid whenever the wrapped ad
 * is non-null.
 */
package unnamed;

public class OfflineAdBean extends AdBean
{
	private OfflineAd offlineAd;
	
	public OfflineAdBean(OfflineAd offlineAd, int moduleId)
	{
		this.offlineAd = offlineAd;
		this.setModuleId(moduleId);
	}
	
	@Override
	public int getAdType()
	{
		return 0;
	}
	
	@Override
	protected boolean checkTime(int expireIn)
	{
		// Always passes; isValid also ignores its expiry argument.
		return true;
	}
	
	public OfflineAd getOfflineAd()
	{
		return offlineAd;
	}
	
	@Override
	public boolean isValid(int expiredIn)
	{
		Logger.d("AdBean", "validable->离线广告:可效性判断");
		boolean result = false;
		if (getOfflineAd() != null)
		{
			Logger.d("AdBean", "validable->离线广告:有效");
			result = true;
		}
		else
		{
			Logger.d("AdBean", "validable->离线广告:无效");
		}
		return result;
	}
}
