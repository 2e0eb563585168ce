package unnamed;

import java.util.ArrayList;

/**
 * Event: these packages were locked from outside the lock list.
 */
public class LockedItemsChangedEvent {
    private final ArrayList<String> packageNames;

    public LockedItemsChangedEvent(ArrayList<String> packageNames) {
        this.packageNames = packageNames;
    }

    public ArrayList getPackageNames() {
        return packageNames;
    }
}
