package unnamed;

import com.elrevex.security.function.applock.model.bean.LockerGroup;

import java.util.List;

/**
 * Asynchronous result of the AppLockManager queries, delivered on the main thread. Each caller
 * overrides only the method of the query it made.
 */
public abstract class AppLockCallback {
    public void onGroupLoaded(LockerGroup group) {
    }

    public void onLockedItemsLoaded(List items) {
    }

    public void onResult(boolean hasPassword) {
    }

    public void onResult(String email) {
    }
}
