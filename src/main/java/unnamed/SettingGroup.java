/*
 * Pairs a list of child items with the string resource used as the group's header title. The list
 * is passed to ItemGroup and also kept here.
 */
package unnamed;

import java.util.List;

public class SettingGroup extends ItemGroup {

    private List children;
    private int titleResId;

    public SettingGroup(List children, int titleResId) {
        super(children);
        this.children = children;
        this.titleResId = titleResId;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
