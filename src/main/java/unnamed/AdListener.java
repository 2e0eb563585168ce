package unnamed;

/**
 * Receives loaded ads, and receives error codes through onAdFailed when no fallback ad exists.
 */
public interface AdListener  extends AdEventListener
{
	void onAdLoaded(AdBean ad);
	void onAdFailed(int errorCode);
}
