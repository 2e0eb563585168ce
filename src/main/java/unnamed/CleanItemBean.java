package unnamed;

/**
 * Base for clean list entries. Subclasses report their size.
 */
public abstract class CleanItemBean
{
	private ItemType type;

	public CleanItemBean(ItemType type)
	{
		this.type = type;
	}

	public abstract long getSize();
}
