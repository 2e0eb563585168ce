/*
 * Adapts a list of ItemGroup objects to a two-level expandable list. Group counts and items come
 * from the list, and child counts and items come from each group. Drawing is handed to the two
 * abstract create methods that subclasses must supply. Every element of groups is cast to
 * ItemGroup, so a list holding anything else fails with ClassCastException on first access.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * 分组列表适配器
 */

public abstract class GroupedListAdapter extends
        BaseExpandableListAdapter {

    /**
     * The caller's list is kept as passed, not copied; after changing it, call
     * notifyDataSetChanged so the view rereads the counts.
     */
    protected List groups;
    protected LayoutInflater inflater;
    protected Context context;

    public GroupedListAdapter(List groups, Context context) {
        this.groups = groups;
        this.context = context;
        // Obtained once here for subclasses to inflate their rows with.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public abstract View createChildView(int groupPosition, int childPosition,
                                         boolean isLastChild, View convertView, ViewGroup parent);

    public abstract View createGroupView(int groupPosition, boolean isExpanded,
                                         View convertView, ViewGroup parent);

    public ItemGroup getGroupItem(int groupPosition) {
        return (ItemGroup) groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((ItemGroup) groups.get(groupPosition)).getItem(childPosition);
    }

    /**
     * Child ids are plain positions and repeat across groups; this is acceptable only because
     * hasStableIds reports false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        return createChildView(groupPosition, childPosition, isLastChild,
                convertView, parent);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((ItemGroup) groups.get(groupPosition)).getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        return createGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child row is reported as not selectable, whatever its position.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

}
