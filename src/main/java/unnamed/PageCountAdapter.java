/*
 * Counts pages for items shown three per page, treating the item list from ItemGroup as the
 * source.
 */
package unnamed;

import java.util.List;

public class PageCountAdapter extends ItemGroup {
    protected PageCountAdapter(List items) {
        super(items);
    }

    @Override
    public int getCount() {
        // Integer division plus one page, minus one when the count divides evenly. So 7 items give
        // 3 pages, 6 items give 2, and 0 items give 0.
        int count = getItems().size() / 3 + 1;

        if (getItems().size() % 3 == 0) {
            // last page is empty, dont show it.
            count--;
        }

        return count;
    }
}
