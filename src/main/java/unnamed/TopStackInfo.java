package unnamed;

/**
 * The process at the top of the activity stack: its packages and the name of what it shows.
 */
public class TopStackInfo {
    private final String[] packageNames;
    private final String activityName;

    public TopStackInfo(String[] packageNames, String activityName) {
        this.packageNames = packageNames;
        this.activityName = activityName;
    }

    public String[] getPackageNames() {
        return packageNames;
    }

    public String getActivityName() {
        return activityName;
    }
}
