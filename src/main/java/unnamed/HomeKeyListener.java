/*
 * Callbacks for home key, recent apps and lock events. The nested adapter gives empty bodies, so
 * callers override only the ones they need.
 */
package unnamed;

public interface HomeKeyListener {

    public void onRecentApps();

    public void onHomeKey();

    void onLock();
    
    public static class HomeKeyListenerAdapter implements HomeKeyListener {

        @Override
        public void onHomeKey() {
            
        }
        
        @Override
        public void onRecentApps() {
            
        }

        @Override
        public void onLock() {

        }
    }
}
