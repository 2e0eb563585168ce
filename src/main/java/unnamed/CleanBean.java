package unnamed;

/**
 * Base entry holding only an integer type code set by subclasses.
 */
public abstract class CleanBean
{

	private int type;

	public CleanBean(int type)
	{
		this.type = type;
	}
}
