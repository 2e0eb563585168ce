/*
 * Adapter for the main menu entries, each an id and a title, here one settings entry. Each row is
 * a TextView whose id reaches click listeners through getItemId.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.security.R;

import java.util.ArrayList;
import java.util.List;

public class MainMenuAdapter extends BaseAdapter {

	private Context context;

	class MenuEntry {
		public int menuId;
		public String title;

		public MenuEntry(int menuId, String title) {
			this.menuId = menuId;
			this.title = title;
		}
	}

	private List menuItems;

	public MainMenuAdapter(Context context) {
		this.menuItems = new ArrayList(10);
		this.context = context;
		addMenuItems();
	}

	private void addMenuItems() {
		menuItems.add(new MenuEntry(R.id.applock_menu_seting, context.getResources().getString(R.string.common_settings)));
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the entry's menu resource id instead of the position, so callers can tell
		// entries apart by id.
		return ((MenuEntry) menuItems.get(position)).menuId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView itemView;
		MenuViewHolder holder;
		if (convertView == null) {
			// The inflated layout root is the TextView itself, and the holder is stored on it as a
			// tag so recycled views can be rebound.
			convertView = LayoutInflater.from(context).inflate(R.layout.main_menu_item, parent, false);
			itemView = (TextView) convertView;

			holder = new MenuViewHolder();
			holder.label = itemView;
			itemView.setTag(holder);
		} else {
			holder = (MenuViewHolder) convertView.getTag();
		}
		holder.label.setText(((MenuEntry) menuItems.get(position)).title);
		return convertView;
	}

	class MenuViewHolder {
		public TextView label;

		private MenuViewHolder() {
		}
	}
}
