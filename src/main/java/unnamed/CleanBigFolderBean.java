package unnamed;

import java.util.HashSet;

/**
 * Big folder cleaning group. pathSet always holds just the last path set.
 */
public class CleanBigFolderBean extends CleanGroupBean implements Cloneable
{
	private String path;
	private HashSet pathSet = new HashSet();
	private long size;
	private String title;
	private String packageName;
	private boolean isFolder;

	public CleanBigFolderBean()
	{
		super(CleanCategory.BIG_FOLDER);
	}

	public String getPath()
	{
		return path;
	}

	public void setSize(long size)
	{
		this.size = size;
	}


	/**
	 * Replaces the set's contents, so the path and pathSet stay in step.
	 */
	public void setPath(String path)
	{
		this.pathSet.clear();
		this.pathSet.add(path);
		this.path = path;
	}

	public void setFolder(boolean folder)
	{
		this.isFolder = folder;
	}

	public HashSet getPathSet()
	{
		return pathSet;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public long getSize()
	{
		return size;
	}

	@Override
	public Object clone()
	{
		return copyBean();
	}

	/**
	 * Copies pathSet into a new set so the copy can be changed without affecting the original.
	 * Returns null if cloning fails.
	 */
	public CleanBigFolderBean copyBean()
	{
		CleanBigFolderBean selff = null;
		try
		{
			selff = (CleanBigFolderBean) super.clone();
			HashSet pathSet = new HashSet();
			pathSet.addAll(this.pathSet);
			selff.pathSet = pathSet;
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return selff;
	}

	@Override
	public String toString()
	{
		return "CleanBigFolderBean{" +
                "mPath='" + path + '\'' +
                ", mSize=" + size +
                ", mTitle='" + title + '\'' +
                ", mPackageName='" + packageName + '\'' +
                ", mIsFolder=" + isFolder +
                '}';
	}
}
