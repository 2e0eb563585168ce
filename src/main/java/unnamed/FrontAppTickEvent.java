package unnamed;

import android.content.ComponentName;

/**
 * Posted by FrontAppMonitor on every poll with the front activity and whether it changed since the
 * previous poll. One shared instance is reused for every post.
 */
public class FrontAppTickEvent {
    public static final FrontAppTickEvent INSTANCE = new FrontAppTickEvent();

    private volatile ComponentName component;
    private volatile boolean changed;

    public void setComponent(ComponentName component) {
        this.component = component;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
