/*
 * Passes a message whose app-lock condition is null, EMPTY, or equal to whether AppLockManager
 * reports a lock configured; that state is read again on a matches call once more than 300000 ms
 * have passed.
 */
package unnamed;

/**
 * 应用锁
 */
public class AppLockFilter extends AbstractMsgFilter {

    private TriState appLockState = TriState.EMPTY;

    public AppLockFilter() {
        super(300000);
    }

    @Override
    void reload() {
        appLockState = AppLockManager.getInstance().isConfigured() ? TriState.TRUE : TriState.FALSE;
    }

    @Override
    boolean checkCondition(MsgConditions conditions) {
        TriState appLock = conditions.getAppLock();
        // A message asking for TRUE passes only on devices with a lock configured.
        return appLock == null || appLock.equals(TriState.EMPTY) || appLock.equals(appLockState);
    }

    @Override
    public String toString() {
        return super.toString() + "MsgAppLockFilter";
    }
}
