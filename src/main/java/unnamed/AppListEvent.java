/*
 * Bus event whose app list AppListFragment shows when opened from permissions.
 */
package unnamed;

import java.util.List;

public class AppListEvent {
    public List items;

    public AppListEvent(List items) {
        this.items = items;
    }
}
