package unnamed;

/**
 * Posted when an app has been installed (not when an installed one is updated).
 */
public class PackageAddedEvent {
    private final String packageName;

    public PackageAddedEvent(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
