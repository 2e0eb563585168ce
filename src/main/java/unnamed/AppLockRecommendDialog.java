/*
 * Shows a list of lock candidates as a dialog, each row with an icon, a label and a lock toggle.
 * LockerListAdapter builds the rows from lockerItems, and row clicks write the chosen state back
 * into each LockerItem's enabled flag. The buttons read those flags: "one key" enables every item
 * and the OK button collects only the enabled ones, and both pass their items to AppLockManager.
 * Each close, including cancel, goes through dismiss(), which posts the package names of the
 * enabled items on the event bus.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.activity.view.GroupSelectBox;
import com.elrevex.security.activity.view.GroupSelectBox.SelectState;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.function.applock.model.bean.LockerItem;

import java.util.ArrayList;

public class AppLockRecommendDialog extends BaseDialog implements OnClickListener {

	class LockerListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lockerItems.size();
		}

		@Override
		public Object getItem(int position) {
			return lockerItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			if (convertView == null) {
				final ItemViewHolder newHolder = new ItemViewHolder();
				convertView = layoutInflater.inflate(R.layout.applock_recommend_listview_item, null, false);
				newHolder.icon = (ImageView) convertView.findViewById(R.id.applock_recommend_item_icon);
				newHolder.title = (TextView) convertView.findViewById(R.id.applock_recommend_item_title);
				newHolder.stateBox = (GroupSelectBox) convertView.findViewById(R.id.applock_recommend_item_state);
				newHolder.stateBox.setImageSource(R.drawable.applock_unlock, R.drawable.applock_unlock, R.drawable.applock_lock);
				newHolder.item = lockerItems.get(position);
				newHolder.divider = convertView.findViewById(R.id.applock_recommend_item_devider);

				// The callback may intercept the click; otherwise the lock state is toggled
				newHolder.clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (callback != null) {
							// The index is looked up with indexOf because the captured position
							// goes stale once the row is recycled. A true result from the callback
							// blocks the toggle.
							if (!callback.onItemIntercept(lockerItems.indexOf(newHolder.item), newHolder.item)) {
								if (newHolder.stateBox.getState() == SelectState.ALL_SELECTED) {
									newHolder.stateBox.setState(SelectState.NONE_SELECTED);
									newHolder.item.enabled = false;
								} else {
									newHolder.stateBox.setState(SelectState.ALL_SELECTED);
									newHolder.item.enabled = true;
								}
							}
						} else {
							if (newHolder.stateBox.getState() == SelectState.ALL_SELECTED) {
								newHolder.stateBox.setState(SelectState.NONE_SELECTED);
								newHolder.item.enabled = false;
							} else {
								newHolder.stateBox.setState(SelectState.ALL_SELECTED);
								newHolder.item.enabled = true;
							}
						}
					}
				};

				newHolder.stateBox.setOnClickListener(newHolder.clickListener);

				convertView.setTag(newHolder);
				holder = newHolder;
			} else {
				holder = (ItemViewHolder) convertView.getTag();
				holder.item = lockerItems.get(position);
			}

			// Every row is rebound from its item, so the toggle always matches item.enabled even
			// when a recycled view showed another item.
			AppIconLoader.getInstance().loadAppIcon(holder.item.packageName, holder.icon);
			holder.title.setText(holder.item.getLabel());
			if (holder.item.enabled) {
				holder.stateBox.setState(SelectState.ALL_SELECTED);
			} else {
				holder.stateBox.setState(SelectState.NONE_SELECTED);
			}

			// The last row hides its divider. With 3 items, only position 2 does, and INVISIBLE
			// keeps the row height the same as the others.
			if (position == getCount() - 1) {
				holder.divider.setVisibility(View.INVISIBLE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	class ItemViewHolder {
		public ImageView icon;
		public TextView title;
		public GroupSelectBox stateBox;
		public LockerItem item;
		public View divider;
		private View.OnClickListener clickListener;
	}

	/**
	 * Redraws the rows from the current enabled flags, for example after items were changed
	 * outside the dialog.
	 */
	public void refreshList() {
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Marks every item enabled and locks them all, then closes. When a callback is set and it
	 * reports that all are already selected, nothing happens and the dialog stays open.
	 */
	public void confirmAll() {
		if (callback != null) {
			if (!callback.isAllSelected()) {
				for (int i = 0; i < lockerItems.size(); i++) {
					lockerItems.get(i).enabled = true;
				}
				AppLockManager.getInstance().lock(lockerItems.toArray(new LockerItem[lockerItems.size()]));
				listAdapter.notifyDataSetChanged();
				dismiss();
			}
		} else {
			for (int i = 0; i < lockerItems.size(); i++) {
				lockerItems.get(i).enabled = true;
			}
			AppLockManager.getInstance().lock(lockerItems.toArray(new LockerItem[lockerItems.size()]));
			listAdapter.notifyDataSetChanged();
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		ArrayList<String> pkgs = new ArrayList<String>();

		for (int i = 0; i < lockerItems.size(); i++) {
			if (lockerItems.get(i).enabled) {
				pkgs.add(lockerItems.get(i).packageName);
			}
		}

		SecurityApplication.getEventBus().post(new LockedItemsChangedEvent(pkgs));
	}
	private RecommendCallback callback;
	private ArrayList<LockerItem> lockerItems;
	private LockerListAdapter listAdapter;
	private LayoutInflater layoutInflater;

	protected AppLockRecommendDialog() {
		super(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.applock_recommend_cancel:
			dismiss();
			break;
		case R.id.applock_recommend_onekey:
			confirmAll();
			break;
		case R.id.applock_recommend_ok:
			// OK only works when a callback is set and reports a selection. It then locks just the
			// enabled items, so items toggled off are left out of the lock call.
			if (callback != null && !callback.isNoneSelected()) {
				ArrayList<LockerItem> selected = new ArrayList<LockerItem>();
				for (int i = 0; i < lockerItems.size(); i++) {
					if (lockerItems.get(i).enabled) {
						selected.add(lockerItems.get(i));
					}
				}
				AppLockManager.getInstance().lock(selected.toArray(new LockerItem[selected.size()]));
				dismiss();
			}
			break;
		default:
			break;
		}
	}

}
