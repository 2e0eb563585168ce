/*
 * Callbacks an AdLoaderTask uses to report its result and ask how many ads are needed.
 */
package unnamed;

public interface AdSchedulerCallback extends AdEventListener
{
	void onFail(AdLoaderTask task, int errorCode);
	void onSuccess(AdLoaderTask task, AdBean bean);
	int needAdCount();
}
