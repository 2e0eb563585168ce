/*
 * Bus event naming an entrance whose cache holds ads ready to use.
 */
package unnamed;

public class CachedAdEvent 
{

	private int entrance;

	public CachedAdEvent(int entrance) 
	{
		super();
		this.entrance = entrance;
	}
	
}
