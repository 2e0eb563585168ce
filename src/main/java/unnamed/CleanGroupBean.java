package unnamed;

import com.elrevex.security.activity.view.GroupSelectBox.SelectState;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Top-level clean list entry with a category, child list, expand state and select state.
 */
public abstract class CleanGroupBean extends CleanItemBean
{

	private CleanCategory category;
	protected ArrayList children;
	private boolean expanded;
	private boolean selected;
	private SelectState selectState = SelectState.NONE_SELECTED;

	public CleanGroupBean(CleanCategory category)
	{
		super(ItemType.ITEM);
		selected = false;
		children = new ArrayList();
		this.category = category;
	}

	public abstract HashSet getPathSet();

	/**
	 * Sets only the select state between all and none; the selected flag is left unchanged.
	 */
	public void setAllSelected(boolean all)
	{
		selectState = all ? SelectState.ALL_SELECTED
				: SelectState.NONE_SELECTED;
	}

	public void setChecked(boolean checked)
	{
		selected = checked;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}
	public ArrayList getChildren()
	{
		return children;
	}


}
