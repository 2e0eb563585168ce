/*
 * Runs tasks on a pool whose core and maximum sizes both equal poolSize, two by default. Tasks
 * that cannot start at once wait in a PriorityBlockingQueue, so the next one taken is the smallest
 * by its compareTo. A shut-down pool is rebuilt on the next execute.
 */
package unnamed;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 基于优先级队列(PriorityBlockingQueue)实现的线程池<br>
 * <br/>
 * <strong>功能</strong><br/>
 * <ul>
 * <li>允许执行任务，并会根据任务实现的{@link Comparable}接口控制排队顺序<li/>
 * <ul/>
 */
public class PriorityTaskExecutor {
    private ThreadPoolExecutor executor;
    private int poolSize;

    public PriorityTaskExecutor() {
        this(2);
    }

    public PriorityTaskExecutor(int poolSize) {
        this.poolSize = poolSize;
        // The constructor argument is only an initial capacity; the queue is unbounded, so tasks
        // are never rejected for lack of space. Queued tasks must be mutually Comparable, or the
        // queue throws ClassCastException.
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(
                this.poolSize);
        // The 30-second keep-alive applies only to threads above the core size, and core equals
        // maximum, so idle threads are kept.
        executor = new ThreadPoolExecutor(this.poolSize, this.poolSize, 30,
                TimeUnit.SECONDS, queue);
    }

    private void ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(
                    this.poolSize);
            executor = new ThreadPoolExecutor(this.poolSize, this.poolSize, 30,
                    TimeUnit.SECONDS, queue);
        }
    }

    public void execute(Runnable task) {
        ensureExecutor();
        // execute is used rather than submit, because submit would wrap the task in a FutureTask
        // that is not Comparable and could not be ordered by the queue.
        executor.execute(task);
    }

}
