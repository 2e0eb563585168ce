/*
 * Keeps a single shared map from a name to one StateListener, plus a timestamp. Adding under an
 * existing name replaces the earlier listener. Notifying calls only the listener stored under
 * exactly that name, if one exists. Removing by name also records the current time, which
 * getLastTime then returns along with any value set through setLastTime.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 按名称管理状态监听者
 */
public class StateListenerHub {

    /**
     * Created eagerly when the class is loaded, so getInstance needs no locking.
     */
    private static StateListenerHub instance = new StateListenerHub();

    private Map listeners;

    private long lastTime = 0;

    public static interface StateListener {
        void onStateChanged(boolean result);
    }

    private StateListenerHub() {
        listeners = new HashMap();
    }

    public static final StateListenerHub getInstance() {
        return instance;
    }

    /**
     * 记录最后一次的时间
     * @param time 时间
     */
    public void setLastTime(long time) {
        lastTime = time;
    }
    
    public void addListener(StateListener listener, String name) {
        // A null listener or name is ignored rather than stored.
        if (listener != null && name != null) {
            listeners.put(name, listener);
        }
    }

    /**
     * 通知监听者
     * 
     * @param name 监听者
     * @param result 结果
     */
    public void notifyListener(String name, boolean result) {
        if (name != null) {
            // The key scan has the same effect as a direct lookup: at most one listener is called,
            // and an unknown name calls none.
            Set keys = listeners.keySet();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (name.equals(key)) {
                    StateListener listener = (StateListener) listeners.get(key);
                    if (listener != null) {
                        listener.onStateChanged(result);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * 获取最后一次记录的时间（移除监听者时也会更新）
     * @return 时间
     */
    public long getLastTime(){
        return lastTime;
    }

    /**
     * 移除监听者
     * 
     * @param name 监听者
     */
    public void removeListener(StateListener l, String name) {
        listeners.remove(name);
        // The time is stored in milliseconds since the epoch.
        setLastTime(System.currentTimeMillis());
    }

}
