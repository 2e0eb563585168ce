package unnamed;

import android.view.View;

/**
 * Click on a row of MainMenuDialog; id is the menu entry's resource id.
 */
public interface MenuItemListener {
    void onMenuItemClick(View view, int position, long id);
}
