/*
 * Immutable wrapper around one ComponentName, set at construction and read back only through
 * getComponent.
 */
package unnamed;

import android.content.ComponentName;

public class ComponentHolder {

    private ComponentName component;
    public ComponentHolder(ComponentName component) {
        this.component = component;
    }

    public ComponentName getComponent() {
        return this.component;
    }
}
