/*
 * isElapsed is true only when more than intervalMs has passed since its last true result; lastTime
 * starts at 0, so the first call passes.
 */
package unnamed;

public class Throttle {
    private final long intervalMs;
    private long lastTime;

    public Throttle(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    public boolean isElapsed() {
        long now = System.currentTimeMillis();
        if (now - lastTime > intervalMs) {
            lastTime = now;
            return true;
        }

        return false;
    }
}
