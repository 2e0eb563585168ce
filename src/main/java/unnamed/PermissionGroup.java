/*
 * Data for one permission group row: icon, title, count and its items.
 */
package unnamed;

import java.util.List;

public class PermissionGroup {
    public int iconRes;
    public int count;
    public String title;
    public List items;
    public int order;
    public int type;
}
