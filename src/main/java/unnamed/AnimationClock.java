/*
 * Advances a running time total by one frame interval, scaled by speed, on each reset() call. An
 * inner counter counts frames over about one second; when that rate exceeds 25 the interval
 * becomes 1000 divided by it, otherwise the last interval, 16 ms at start, is kept. getDuration
 * returns the total, getElapsed returns the scaled interval of a single step, and stop zeroes the
 * total.
 */
package unnamed;

public class AnimationClock implements AnimationController {
    private long elapsed;
    private long frameInterval = 16;
    private float speed = 1.0f;

    private final FpsCounter fpsCounter = new FpsCounter();

    public AnimationClock() {
        frameInterval = 16; // 基本帧间隔为16毫秒
    }

    @Override
    public void start() {

    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        elapsed = 0;
    }

    @Override
    public long getElapsed() {
        return (long) (frameInterval * speed);
    }

    @Override
    public long getDuration() {
        return elapsed;
    }

    @Override
    public void reset() {
        // tick must run before takeFps, and takeFps clears the stored rate, so only the first
        // reset after a window closes sees a nonzero value.
        fpsCounter.tick();
        int fps = fpsCounter.takeFps();

        // 帧率足够高时按实际帧率调整帧间隔
        if(fps > 25)
            frameInterval = 1000 / fps;

        // At 50 fps the interval is 20 ms, and at speed 1.5 each step adds 30; the compound
        // assignment truncates the float product to a long.
        elapsed += frameInterval * speed;
    }

    // 统计最近一秒内的帧数
    class FpsCounter {
        int frameCount;
        long lastTime;
        int fps;

        private FpsCounter() {
        }

        void tick() {
            // A first call, or a gap of 1.1 s or more since the window began, opens a new window
            // and drops the count.
            if(lastTime == 0 || System.currentTimeMillis() - lastTime >= 1100) {
                lastTime = System.currentTimeMillis();
                frameCount = 0;
            } else {
                frameCount++;
                if(System.currentTimeMillis() - lastTime >= 1000) {
                    fps = frameCount;
                    lastTime = System.currentTimeMillis();
                    frameCount = 0;
                }
            }
        }

        int takeFps() {
            int fps = this.fps;
            this.fps = 0;
            return fps;
        }
    }
}
