/*
 * Gives Listener no-op callbacks so subclasses override only the events they need.
 */
package unnamed;

public abstract class ListenerAdapter implements ListenableItem.Listener {

    @Override
    public void onStarted(ListenableItem seq) {
    }

    @Override
    public void onStopped(ListenableItem seq) {
    }

    @Override
    public void onCompleted(ListenableItem seq) {
    }

}
