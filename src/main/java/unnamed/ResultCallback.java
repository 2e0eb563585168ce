package unnamed;

/**
 * Completion callback with a result and a success flag.
 */
public interface ResultCallback<R, S> {
    void onResult(R result, S success);
}
