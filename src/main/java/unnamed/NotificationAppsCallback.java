package unnamed;

import java.util.List;

/**
 * Receives the apps of the notification manager (NotificationAppBean items). May be called off
 * the main thread.
 */
public interface NotificationAppsCallback {
    void onAppsLoaded(List list);
}
