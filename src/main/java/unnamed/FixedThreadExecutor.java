/*
 * Runs submitted Runnables on a fixed-size thread pool, two threads by default, and creates a new
 * pool of the same size whenever the current one has been shut down.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 基于固定线程池的多线程加载框架
 * <br/><strong>功能</strong><br/>
 * <ul>
 * <li>允许执行任务<li/>
 * </ul>
 */
public class FixedThreadExecutor {

    private ExecutorService executor;
    private int poolSize;

    public FixedThreadExecutor() {
        this(2);
    }

    public FixedThreadExecutor(int numWorkers) {
        poolSize = numWorkers;
        executor = Executors.newFixedThreadPool(poolSize);
    }

    private void ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(poolSize);
        }
    }

    public void execute(Runnable task) {
        ensureExecutor();
        // submit wraps the task in a Future that is discarded here, so an exception thrown by the
        // task is captured in it and never reported.
        executor.submit(task);
    }
}
