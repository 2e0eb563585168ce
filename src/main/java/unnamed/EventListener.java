package unnamed;

/**
 * Bus subscriber whose onEvent runs on the posting thread.
 */
public interface EventListener<T> {
    void onEvent(T event);
}
