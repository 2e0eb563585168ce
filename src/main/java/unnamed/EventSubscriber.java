package unnamed;

/**
 * Base for bus subscribers written as anonymous classes. Subclasses override
 * onEventMainThread(T) or add an onEventBackgroundThread(T); the dispatcher calls the typed
 * methods only, never this Object form.
 */
public class EventSubscriber<T> {

    public void onEventMainThread(T event) {
    }
}
