/*
 * Receives click and close events for an ad that has been shown.
 */
package unnamed;

public interface AdEventListener
{
	void onAdClicked(Object obj);
	void onAdClosed(Object obj);
}
