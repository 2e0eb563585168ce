package unnamed;

import android.content.Context;

import java.util.LinkedHashSet;

/**
 * Package names read once from the source's ignore list when the object is built. Later changes to
 * the source are not seen.
 */
public class WhiteList
{
	private AppStore source;
	private Context context;

	private LinkedHashSet items = null;

	public WhiteList(AppStore source, Context context) {
		this.source = source;
		this.context = context;
		items = this.source.getIgnoreList();
	}

	public boolean contains(String item)
	{
		return items.contains(item);
	}
	
}
