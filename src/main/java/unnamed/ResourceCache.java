package unnamed;

import java.util.HashMap;

/**
 * Process-wide cache of what the feedback module has parsed from its asset resources (strings,
 * arrays, drawables).
 */
public class ResourceCache {
    private static ResourceCache instance;

    private final HashMap<String, Object> entries = new HashMap<String, Object>();

    public static synchronized ResourceCache getInstance() {
        if (instance == null) {
            instance = new ResourceCache();
        }
        return instance;
    }

    public synchronized Object get(String key) {
        return entries.get(key);
    }

    public synchronized void put(String key, Object value) {
        entries.put(key, value);
    }
}
