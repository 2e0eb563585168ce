package unnamed;

/**
 * Posted when an app has been uninstalled (not when it is removed for an update).
 */
public class PackageRemovedEvent {
    private final String packageName;

    public PackageRemovedEvent(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
