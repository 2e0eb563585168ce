package unnamed;

/**
 * Listener type the attribution library keeps for requests that went into the RequestCache.
 */
public interface CachedListener {
}
