/*
 * Notified when an animation host starts and stops.
 */
package unnamed;

public interface AnimCallback
{
	void onStart();
	void onStop();
}
