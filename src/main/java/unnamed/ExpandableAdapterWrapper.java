/*
 * Wraps another ExpandableListAdapter and forwards every call to it, except that group views and
 * expand and collapse callbacks are also used to record each group's expanded flag by position.
 * The flag is recorded before the delegate is told. Observers register directly on the delegate,
 * so change notifications must be raised on the delegate to reach the list.
 */
package unnamed;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

import com.elrevex.security.R;

/**
 * Wraps an ExpandableListAdapter, makes group views that were hidden through a
 * tag visible again and remembers which groups are expanded.
 */
public class ExpandableAdapterWrapper extends BaseExpandableListAdapter{

	private final ExpandableListAdapter delegate;

	private final SparseBooleanArray expandedGroups = new SparseBooleanArray();

	public ExpandableAdapterWrapper(ExpandableListAdapter delegate){
		super();

		this.delegate = delegate;
	}

	public boolean isGroupExpanded(int groupPosition){
		Boolean value = this.expandedGroups.get(groupPosition);
		// Positions never recorded read as false.
		return value != null ? value.booleanValue() : false;
	}

	@Override
	public boolean areAllItemsEnabled(){
		return this.delegate.areAllItemsEnabled();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition){
		return this.delegate.getChild(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition){
		return this.delegate.getChildId(groupPosition, childPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
		return this.delegate.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public int getChildrenCount(int groupPosition){
		return this.delegate.getChildrenCount(groupPosition);
	}

	@Override
	public long getCombinedChildId(long groupId, long childId){
		return this.delegate.getCombinedChildId(groupId, childId);
	}

	@Override
	public long getCombinedGroupId(long groupId){
		return this.delegate.getCombinedGroupId(groupId);
	}

	@Override
	public Object getGroup(int groupPosition){
		return this.delegate.getGroup(groupPosition);
	}

	@Override
	public int getGroupCount(){
		return this.delegate.getGroupCount();
	}

	@Override
	public long getGroupId(int groupPosition){
		return this.delegate.getGroupId(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
		if (convertView != null){
			// if the convertView was hidden previously
			Object hidden = convertView.getTag(R.id.fgelv_tag_changed_visibility);
			// Only a Boolean true tag restores visibility; the tag is then cleared so the mark
			// does not carry over to the next reuse.
			if (hidden instanceof Boolean && ((Boolean) hidden).booleanValue()){
				convertView.setVisibility(View.VISIBLE);
			}

			// clean up the tag
			convertView.setTag(R.id.fgelv_tag_changed_visibility, null);
		}

		// save the current group state
		this.expandedGroups.put(groupPosition, isExpanded);

		// The flag is keyed by position, not by id, so after the data changes a position keeps
		// whatever was last recorded for it.
		return this.delegate.getGroupView(groupPosition, isExpanded, convertView, parent);
	}


	@Override
	public boolean hasStableIds(){
		return this.delegate.hasStableIds();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition){
		return this.delegate.isChildSelectable(groupPosition, childPosition);
	}


	@Override
	public boolean isEmpty(){
		return this.delegate.isEmpty();
	}

	@Override
	public void onGroupCollapsed(int groupPosition){
		// save the current group state
		this.expandedGroups.put(groupPosition, false);

		// The state is saved before the delegate's callback, so the delegate already sees the new
		// value through isGroupExpanded.
		this.delegate.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition){
		// save the current group state
		this.expandedGroups.put(groupPosition, true);

		// As in onGroupCollapsed, the state is saved before the delegate is informed.
		this.delegate.onGroupExpanded(groupPosition);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer){
		// The wrapper's own observable never receives observers, so notifications raised on the
		// wrapper itself reach nobody.
		this.delegate.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer){
		this.delegate.unregisterDataSetObserver(observer);
	}

}
