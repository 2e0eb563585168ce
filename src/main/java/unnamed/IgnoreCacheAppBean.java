/*
 * Holds the title and package name of an app whose cache is on the ignore list, typed as clean
 * bean 1. It only has setters plus a toString for logging.
 */
package unnamed;

public class IgnoreCacheAppBean extends CleanBean {
    private String title;
    private String packageName;

    public IgnoreCacheAppBean() {
        // bean type 1: ignored app cache
        super(1);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        // The labels carry an m prefix and a Clean class prefix that differ from the field and
        // class names; anything parsing this text depends on those exact labels.
        return "CleanIgnoreCacheAppBean{" +
                "mTitle='" + title + '\'' +
                ", mPackageName='" + packageName + '\'' +
                '}';
    }
}
