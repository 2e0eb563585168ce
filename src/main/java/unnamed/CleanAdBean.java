package unnamed;

import java.util.HashSet;

/**
 * Ad cleaning group. pathSet always holds just the last path set.
 */
public class CleanAdBean extends CleanGroupBean implements Cloneable
{
	private  String dbKey;
	private String path;
	private HashSet pathSet = new HashSet();
	private long size;
	private String title;
	private int folderCount;
	private int fileCount;

	public CleanAdBean() {
		super(CleanCategory.AD);
    }

	public String getPath() {
        return path;
    }

	public void setFolderCount(int count) {
        this.folderCount = count;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDbKey(String type) {
        this.dbKey = type;
    }

	public HashSet getPathSet() {
        return pathSet;
    }

    public void setFileCount(int count) {
        this.fileCount = count;
    }

    /**
     * Replaces the set's contents, so the path and pathSet stay in step.
     */
    public void setPath(String path) {
        this.pathSet.clear();
        this.pathSet.add(path);
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Object clone() {
        return copyBean();
    }

	public String getTitle()
	{
		return title;
	}

	public int getFolderCount()
	{
		return folderCount;
	}

	public int getFileCount()
	{
		return fileCount;
	}

	/**
	 * Copies pathSet into a new set so changes to the copy do not affect the original. Returns
	 * null if cloning fails.
	 */
	public CleanAdBean copyBean() {
        CleanAdBean selff = null;
        try {
            selff = (CleanAdBean) super.clone();
            HashSet pathSet = new HashSet();
            pathSet.addAll(this.pathSet);
            selff.pathSet = pathSet;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
		return selff;
    }

	@Override
	public String toString()
	{
		return "CleanAdBean{" +
                "mDBKey='" + dbKey + '\'' +
                ", mPath='" + path + '\'' +
                ", mPathSet=" + pathSet +
                ", mSize=" + size +
                ", mTitle='" + title + '\'' +
                ", mFolderCount=" + folderCount +
                ", mFileCount=" + fileCount +
                "}";
	}
}
