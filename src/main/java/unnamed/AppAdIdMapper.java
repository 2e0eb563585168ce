/*
 * Maps the four entrances 19 to 22 to app ad ids and returns 10 for any other entrance, which
 * callers treat as unmapped.
 */
package unnamed;

public class AppAdIdMapper 
{
	public int getAppAdId2(int entrance)
	{
		int appAdId = 10;
		switch (entrance)
		{
			case 19:
				appAdId = 1534;
				break;
			case 20:
				appAdId = 1452;
				break;
			case 21:
				appAdId = 1450;
				break;
			case 22:
				appAdId = 1536;
				break;
			default:
				break;
		}
		Logger.info("AdManager", "entrance:" + entrance + "----->getAppAdId(" + entrance + ")的ID=" + appAdId);
		return appAdId;
	}
}
