/*
 * Reports whether a period has passed since it last fired, and records the time whenever it fires,
 * except in the always-due mode.
 */
package unnamed;

/**
 * 记录时间间隔的计时器
 */
public class IntervalTimer {
    // lastTime初始值为0，此时isDue首次总是true
    private long lastTime = 0;
    // -1，代表该实例只在首次返回true
    // -2，代表该实例永远返回true
    // 其他值代表距离lastTime超过这个间隔时返回true
    private final long interval;

    public IntervalTimer(long interval) {
        this.interval = interval;
    }

    public boolean isDue() {
        if (interval == -2) {
            return true;
        }
        long now = System.currentTimeMillis();
        // With interval 120000 and a true result at time 1000, calls return false until the time
        // passes 121000, so the next true comes at 121001 or later.
        if (lastTime == 0 || (interval != -1 && now > lastTime + interval)) {
            lastTime = now;
            return true;
        }
        return false;
    }
}
