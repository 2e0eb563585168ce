package unnamed;

public interface LockerListener {
    /**
     * Empty defaults, so subclasses override only the callbacks they need.
     */
    public static class LockerListenerAdapter implements
            LockerListener {

        public void onPackageChanged(String packageName) {
        }

        public void onLockerChanged(LockerChangeListener listener) {
        }

        public void onLockStateChanged(boolean locked) {
        }

        public void onKeyPressed() { }
    }
}
