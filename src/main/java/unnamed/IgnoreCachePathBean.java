/*
 * Holds an ignored cache path with its title, subtitle and owning package, typed as clean bean 2.
 * Values are set one by one through setters and shown together by toString.
 */
package unnamed;

public class IgnoreCachePathBean extends CleanBean {
    private String title;
    private String packageName;
    private String subTitle;
    private String path;

    public IgnoreCachePathBean() {
        // bean type 2: ignored cache path
        super(2);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    @Override
    public String toString() {
        // Field order in the output is title, package, subtitle, path, which differs from the
        // setter order.
        return "CleanIgnoreCachePathBean{" +
                "mTitle='" + title + '\'' +
                ", mPackageName='" + packageName + '\'' +
                ", mSubTitle='" + subTitle + '\'' +
                ", mPath='" + path + '\'' +
                '}';
    }
}
