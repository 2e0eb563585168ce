/*
 * Item group of locker entries with a title, which the locker list adapter shows as each group's
 * header.
 */
package unnamed;

import com.elrevex.security.function.applock.model.bean.LockerItem;

import java.util.List;

public class TitledLockerGroup extends ItemGroup {

    private String title;

    public TitledLockerGroup(List<LockerItem> items, String title) {
        super(items);
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }
}
