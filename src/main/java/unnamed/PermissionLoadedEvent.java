package unnamed;

import java.util.List;

/**
 * Carries the sensitive app list to AppListFragment.
 */
public class PermissionLoadedEvent {
    public List items;

    public PermissionLoadedEvent(List items) {
        this.items = items;
    }
}
