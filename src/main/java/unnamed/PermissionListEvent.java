/*
 * Bus event carrying the permission groups that PermissionListFragment lists.
 */
package unnamed;

import java.util.List;

public class PermissionListEvent {
    public List items;

    public PermissionListEvent(List items) {
        this.items = items;
    }
}
