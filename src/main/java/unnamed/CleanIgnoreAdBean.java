package unnamed;

/**
 * Ignored ad entry with a title and path, built with type code 4.
 */
public class CleanIgnoreAdBean extends CleanBean
{
	private String title;
	private String path;

	public CleanIgnoreAdBean() {
        super(4);
    }

	public String getPath() {
        return path;
    }

	public void setTitle(String title) {
        this.title = title;
    }

	public void setPath(String path) {
        this.path = path;
    }

	@Override
	public String toString() {
		return "CleanIgnoreAdBean{" +
				"mTitle='" + title + '\'' +
				", mPath='" + path + '\'' +
				'}';
	}
}
