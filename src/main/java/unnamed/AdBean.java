/*
 * Abstract ad record holding a module id, a creation time in epoch milliseconds and a used flag.
 * Each subclass decides its ad type and how validity is judged.
 */
package unnamed;

public abstract class AdBean
{
	public boolean used;
	protected abstract boolean checkTime(int expireIn);
	private int moduleId;
	
	/**
	 * 获取当前广告的模块Id
	 */
	public int getModuleId()
	{
		return moduleId;
	}
	
	/**
	 * 设置广告对应的模块Id
	 */
	public void setModuleId(int moduleId)
	{
		this.moduleId = moduleId;
	}
	
	public abstract int getAdType();
	
	public abstract boolean isValid(int expiredIn);
	protected long createdTime = System.currentTimeMillis();
}
