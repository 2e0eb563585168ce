/*
 * Binds grouped lockable app entries to list rows with lock toggles, highlighting the search
 * keyword in labels. Toggling a row locks or unlocks every entry sharing its package, taken from
 * the activity's full item list. Toggling a group header locks or unlocks all groups. Locking
 * always goes through activity.requirePasswordOrPermission first and proceeds only when it returns
 * false; unlocking does not ask. Each change sets the enabled flags, calls AppLockManager, reports
 * a statistic and redraws, and binding reads the enabled flags back into the select boxes.
 */
package unnamed;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.activity.view.GroupSelectBox;
import com.elrevex.security.function.applock.activity.AppLockActivity;
import com.elrevex.security.function.applock.model.bean.LockerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LockerListAdapter extends GroupedListAdapter {

    private AppLockActivity activity;
    /**
     * Text colour span applied to the matched part of a label during a search.
     */
    private ForegroundColorSpan highlightSpan = new ForegroundColorSpan(0xff8cc152);

    public LockerListAdapter(List groups, AppLockActivity activity) {
        super(groups, activity);
        this.activity = activity;
    }

    @Override
    public View createChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {

        // The holder and its click listener are created once per inflated row. The listener reads
        // viewHolder.item at click time, so it follows whatever entry the recycled row is
        // currently bound to.
        final ItemHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.activity_applock_item, parent, false);
            viewHolder = new ItemHolder();
            viewHolder.icon = (ImageView)view.findViewById(R.id.activity_applock_item_icon);
            viewHolder.appName = (TextView)view.findViewById(R.id.activity_applock_item_appname);
            viewHolder.selectBox = (GroupSelectBox)view.findViewById(R.id.activity_applock_item_selectbox);
            viewHolder.selectBox.setImageSource(R.drawable.applock_unlock, R.drawable.applock_unlock, R.drawable.applock_lock);
            viewHolder.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ALL_SELECTED means locked. A click then unlocks without any check; otherwise
                    // it locks after the password or permission check.
                    if(viewHolder.selectBox.getState() == GroupSelectBox.SelectState.ALL_SELECTED) {
                        viewHolder.selectBox.setState(GroupSelectBox.SelectState.NONE_SELECTED);
                        // Entries of the same package change together; when the activity has no
                        // item list, only this entry changes.
                        List<LockerItem> items = findItemsByPackage(viewHolder.item);
                        if(items != null) {
                            for(int i = 0; i < items.size(); ++i)
                                items.get(i).enabled = false;
                            AppLockManager.getInstance().unlock(items.toArray(new LockerItem[items.size()]));
                        }
                        else {
                            viewHolder.item.enabled = false;
                            AppLockManager.getInstance().unlock(viewHolder.item);
                        }
                        // Category "2" is reported on the unlock path and "1" on the lock path.
                        StatisticsReporter.reportOperationWithCategory("lock_cha_cli", "2");
                    }
                    else {
                        // The entry is stored as pending before the check. When the check returns
                        // true, nothing changes here, and the redraw keeps the box in its old
                        // state.
                        activity.setPendingItem(viewHolder.item);
                        if(!activity.requirePasswordOrPermission()) {
                            viewHolder.selectBox.setState(GroupSelectBox.SelectState.ALL_SELECTED);
                            List<LockerItem> items = findItemsByPackage(viewHolder.item);
                            if(items != null) {
                                for(int i = 0; i < items.size(); ++i)
                                    items.get(i).enabled = true;
                                AppLockManager.getInstance().lock(items.toArray(new LockerItem[items.size()]));
                            }
                            else {
                                viewHolder.item.enabled = true;
                                AppLockManager.getInstance().lock(viewHolder.item);
                            }
                            StatisticsReporter.reportOperationWithCategory("lock_cha_cli", "1");
                        }
                    }
                    notifyDataSetChanged();
                }
            };
            // The same listener serves both the box and the whole row, so tapping either one
            // toggles.
            viewHolder.selectBox.setOnClickListener(viewHolder.clickListener);
            view.setOnClickListener(viewHolder.clickListener);
            view.setTag(viewHolder);
        }
        else
            viewHolder = (ItemHolder)view.getTag();

        // Bound on every call, since a recycled row may carry a different entry.
        viewHolder.item = (LockerItem)((TitledLockerGroup)groups.get(groupPosition)).getItem(childPosition);
        AppIconLoader.getInstance().loadAppIcon(viewHolder.item.packageName, viewHolder.icon);
        // The keyword is searched for in the label lowercased with Locale.US. Label "Maps" with
        // keyword "ap" gives index 1 and highlights "ap"; no match shows the plain label.
        if(activity.getSearchKeyword().equals(""))
            viewHolder.appName.setText(viewHolder.item.getLabel());
        else {
            SpannableString span = new SpannableString(viewHolder.item.getLabel());
            int index = viewHolder.item.getLabel().toLowerCase(Locale.US).indexOf(activity.getSearchKeyword());
            if(index != -1)
                span.setSpan(highlightSpan, index, index + activity.getSearchKeyword().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.appName.setText(span);
        }
        // The box state is reset from enabled on each bind, so a recycled row never keeps the
        // previous entry's state.
        if(viewHolder.item.enabled)
            viewHolder.selectBox.setState(GroupSelectBox.SelectState.ALL_SELECTED);
        else
            viewHolder.selectBox.setState(GroupSelectBox.SelectState.NONE_SELECTED);

        return view;
    }

    @Override
    public View createGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        final GroupHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.activity_applock_group, parent, false);
            viewHolder = new GroupHolder();
            // The group is taken on creation and re-read on reuse, so the holder always points at
            // the group for this position.
            viewHolder.group = (TitledLockerGroup)groups.get(groupPosition);
            viewHolder.title = (TextView)view.findViewById(R.id.activity_applock_group_title);
            viewHolder.selectBox = (GroupSelectBox)view.findViewById(R.id.activity_applock_group_selectbox);
            viewHolder.selectBox.setImageSource(R.drawable.applock_unlock, R.drawable.applock_unlock, R.drawable.applock_lock);
            viewHolder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header box acts on every group, not only this one. Unlocking needs no
                    // check; locking sets the pending show-all flag and runs the check first.
                    if(viewHolder.selectBox.getState() == GroupSelectBox.SelectState.ALL_SELECTED) {
                        viewHolder.selectBox.setState(GroupSelectBox.SelectState.NONE_SELECTED);
                        for(int i = 0; i < groups.size(); ++i) {
                            // Each group's items are unlocked as one array before their flags are
                            // cleared.
                            AppLockManager.getInstance().unlock((LockerItem[])((TitledLockerGroup)groups.get(i)).getItems().toArray(new LockerItem[((TitledLockerGroup)groups.get(i)).getCount()]));
                            for(int j = 0; j < ((TitledLockerGroup)groups.get(i)).getCount(); ++j)
                                ((LockerItem)((TitledLockerGroup)groups.get(i)).getItem(j)).enabled = false;
                        }
                        StatisticsReporter.reportOperationWithCategory("lock_cha_cli", "2");
                        notifyDataSetChanged();
                    }
                    else {
                        activity.setPendingShowAll(true);
                        if(!activity.requirePasswordOrPermission()) {
                            viewHolder.selectBox.setState(GroupSelectBox.SelectState.ALL_SELECTED);
                            for(int i = 0; i < groups.size(); ++i) {
                                AppLockManager.getInstance().lock((LockerItem[])((TitledLockerGroup)groups.get(i)).getItems().toArray(new LockerItem[((TitledLockerGroup)groups.get(i)).getCount()]));
                                for (int j = 0; j < ((TitledLockerGroup)groups.get(i)).getCount(); ++j)
                                    ((LockerItem) (((TitledLockerGroup)groups.get(i)).getItem(j))).enabled = true;
                            }
                            StatisticsReporter.reportOperationWithCategory("lock_cha_cli", "1");
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (GroupHolder)view.getTag();
            viewHolder.group = (TitledLockerGroup)this.groups.get(groupPosition);
        }
        viewHolder.title.setText(viewHolder.group.getTitle());
        // group selectbox state
        boolean isAllSelected = true;
        for(int i = 0; i < ((TitledLockerGroup)this.groups.get(groupPosition)).getItems().size(); ++i) {
            if(!((LockerItem)((TitledLockerGroup)this.groups.get(groupPosition)).getItems().get(i)).enabled) {
                isAllSelected = false;
                break;
            }
        }
        if(isAllSelected)
            viewHolder.selectBox.setState(GroupSelectBox.SelectState.ALL_SELECTED);
        else
            viewHolder.selectBox.setState(GroupSelectBox.SelectState.NONE_SELECTED);
        // hide when empty
        if(((TitledLockerGroup)this.groups.get(groupPosition)).getItems().isEmpty())
            view.setVisibility(View.GONE);
        else
            view.setVisibility(View.VISIBLE);
        return view;
    }
    /**
     * Locks every entry in every group after the check, as the header box does, but leaves the box
     * states to the next bind.
     */
    public void lockAll() {
        if(!activity.requirePasswordOrPermission()) {
            for (int i = 0; i < groups.size(); ++i) {
                AppLockManager.getInstance().lock((LockerItem[])((TitledLockerGroup)groups.get(i)).getItems().toArray(new LockerItem[((TitledLockerGroup)groups.get(i)).getCount()]));
                for (int j = 0; j < ((TitledLockerGroup)groups.get(i)).getCount(); ++j)
                    ((LockerItem) ((TitledLockerGroup)groups.get(i)).getItem(j)).enabled = true;
            }
            StatisticsReporter.reportOperationWithCategory("lock_cha_cli", "1");
            notifyDataSetChanged();
        }
    }

    /**
     * Locks this entry together with all entries of its package after the check, without setting a
     * pending item.
     */
    public void lockItem(LockerItem item) {
        if(!activity.requirePasswordOrPermission()) {
            List<LockerItem> items = findItemsByPackage(item);
            if(items != null) {
                for (int i = 0; i < items.size(); ++i)
                    items.get(i).enabled = true;
                AppLockManager.getInstance().lock(items.toArray(new LockerItem[items.size()]));
            }
            else {
                item.enabled = true;
                AppLockManager.getInstance().lock(item);
            }
            StatisticsReporter.reportOperationWithCategory("lock_cha_cli", "1");
            notifyDataSetChanged();
        }
    }

    /**
     * Collects every entry in the activity's full list with the same package name, including
     * current when it is listed. Returns null, not an empty list, when the activity has no list.
     */
    private List<LockerItem> findItemsByPackage(LockerItem current) {
        List<LockerItem> matchItems = null;
        List<LockerItem> items = activity.getAllItems();

        if(items != null) {
            matchItems = new ArrayList<LockerItem>();
            for(int i = 0; i < items.size(); ++i)
                if(items.get(i).packageName.equals(current.packageName))
                    matchItems.add(items.get(i));
        }
        return matchItems;
    }

    /**
     * Row holder for a group header: its title, select box and bound group.
     */
    class GroupHolder {
        public TextView title;
        public GroupSelectBox selectBox;
        public TitledLockerGroup group;
    }

    /**
     * Row holder for an app entry; clickListener is kept here so it is built only once per view.
     */
    class ItemHolder {
        public ImageView icon;
        public TextView appName;
        public GroupSelectBox selectBox;
        public LockerItem item;
        public View.OnClickListener clickListener;
    }
}
