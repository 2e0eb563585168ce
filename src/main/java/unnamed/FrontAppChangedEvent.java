package unnamed;

import android.content.ComponentName;

/**
 * Posted by FrontAppMonitor whenever another package comes to the front. One shared instance is
 * reused for every post.
 */
public class FrontAppChangedEvent {
    public static final FrontAppChangedEvent INSTANCE = new FrontAppChangedEvent();

    private volatile ComponentName component;

    public void setComponent(ComponentName component) {
        this.component = component;
    }

    public String getPackageName() {
        ComponentName current = component;
        return current == null ? null : current.getPackageName();
    }
}
