/*
 * Base for message filters that cache one device property and test a message's conditions against
 * it. matches asks the IntervalTimer whether the cache is due, calls reload if so, then calls
 * checkCondition on the cached value.
 */
package unnamed;

import android.content.Context;

import com.elrevex.security.application.SecurityApplication;

public abstract class AbstractMsgFilter implements MsgFilter {
    protected Context context;

    private IntervalTimer throttle;

    protected AbstractMsgFilter(long throttleMillis) {
        this.context = SecurityApplication.getAppContext();
        this.throttle = new IntervalTimer(throttleMillis);
    }

    abstract void reload();

    abstract boolean checkCondition(MsgConditions conditions);

    @Override
    public boolean matches(MsgConditions conditions) {
        // The first call always reloads, because a new timer reports due at once.
        if (throttle.isDue()) {
            reload();
        }

        return checkCondition(conditions);
    }
}
