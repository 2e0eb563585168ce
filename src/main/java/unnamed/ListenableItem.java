/*
 * Base for items that report start, stop and completion to registered listeners. The listener list
 * is allocated only while it is non-empty. copy and clone return a shallow copy that gets its own
 * list holding the same listener objects.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ListenableItem implements Cloneable {

    public interface Listener {
        public void onStarted(ListenableItem seq);

        public void onStopped(ListenableItem seq);

        public void onCompleted(ListenableItem seq);
    }

    /**
     * Null whenever no listener is registered, so getListeners can return null. Adding a listener
     * twice stores it twice.
     */
    ArrayList listeners = null;
    public void onUpdate() {}

    public void addListener(Listener listener) {
        if (listeners == null) {
            listeners = new ArrayList<Listener>();
        }
        listeners.add(listener);
    }

    public ArrayList getListeners() {
        return listeners;
    }

    public void removeListener(Listener listener) {
        if (listeners != null) {
            listeners.remove(listener);
            // Dropping the emptied list restores the null state that addListener checks for.
            if (listeners.size() == 0) {
                listeners = null;
            }
        }
    }

    public ListenableItem copy() {
        try {
            // Object.clone copies fields as they are, so without the new list below the copy would
            // share this one.
            ListenableItem s = (ListenableItem) super.clone();
            if (listeners != null) {
                ArrayList<Listener> old = listeners;
                s.listeners = new ArrayList<Listener>();
                int len = old.size();
                for (int i = 0; i < len; i++) {
                    s.listeners.add(old.get(i));
                }
            }
            return s;
        } catch (CloneNotSupportedException e) {
            // Not reached in practice, because this class implements Cloneable.
            throw new AssertionError();
        }
    }

    @Override
    public Object clone() {
        return this.copy();
    }

}
