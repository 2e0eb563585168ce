/*
 * Base for components with a start/stop lifecycle, where start and stop set a shared running flag
 * around the subclass hooks.
 */
package unnamed;

public abstract class StartStopController{
    public abstract void onStop();
    public abstract void onPrepare();
    public abstract void onBegin();

    /**
     * Volatile so isRunning sees changes made by stop or start on another thread.
     */
    protected volatile boolean running = false;

    public final boolean isRunning() {
        return this.running;
    }

    public final void stop() {
        // Cleared before onStop, so the hook already sees isRunning false.
        this.running = false;
        this.onStop();
    }

    public final void start() {
        // Set before the hooks, so onPrepare and onBegin see isRunning true.
        this.running = true;
        this.onPrepare();
        this.onBegin();
    }
}
