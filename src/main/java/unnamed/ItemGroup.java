/*
 * Wraps one group's item list for GroupedListAdapter; getItems hands back the same list, so edits
 * through it change the group.
 */
package unnamed;

import java.util.List;

/**
 * 
 * @说明 分组的item列表
 */
public class ItemGroup {
	private List items;

	protected ItemGroup(List items) {
		this.items = items;
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public int getCount() {
		return items.size();
	}
	
	public List getItems() {
		return items;
	}
}
