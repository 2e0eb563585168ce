package unnamed;

/**
 * Loading stages. Each done flag is shared by the whole app, since enum values are singletons.
 */
public enum CleanStage

{
	RESIDUE, APP_CACHE, AD;
	private boolean mIsDone;

	private CleanStage()
	{
		mIsDone = false;
	}

	/**
	 * Returns true only when every stage is done.
	 */
	public static boolean isAllDone()
	{
		boolean isDone = true;
		for (CleanStage stage : values())
		{
			isDone &= stage.isDone();
		}
		return isDone;
	}

	public boolean isAd()
	{
		return equals(AD);
	}

	public boolean isAppCache()
	{
		return equals(APP_CACHE);
	}

	public boolean isDone()
	{
		return mIsDone;
	}

	public boolean isResidue()
	{
		return equals(RESIDUE);
	}

	public void setIsDone(boolean isDone)
	{
		mIsDone = isDone;
	}
}
