/*
 * Wraps a ThreadPoolExecutor whose queue starts with room for 16 tasks. A task the executor
 * rejects is not dropped but kept in a pending queue for that pool. A single shared scheduler,
 * started by the first pool built, runs QueueMonitor every 1.5 s, and each run hands one pending
 * task from each registered pool back to its executor. Pools are made only through createPool,
 * which returns null for invalid arguments and registers valid pools by name. An optional listener
 * is called before and after each task runs.
 */
package unnamed;

import android.os.Build;
import android.os.Process;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ManagedThreadPool {
	private String name;
	private ThreadPoolExecutor executor = null;
	private RejectedExecutionHandler rejectHandler = null;
	/**
	 * Offers and polls on this queue both happen while holding lock.
	 */
	private Queue pendingTasks = null;
	private Object lock = new Object();
	
	/**
	 * Pools are keyed by name, so a second pool with the same name replaces the first in the map,
	 * and the monitor then drains only the newer one.
	 */
	private static HashMap pools = new HashMap();
	private static final TimeUnit DEFAULT_UNIT = TimeUnit.SECONDS;
	private static ScheduledExecutorService monitorScheduler = null;
	private static QueueMonitor monitor = null;
	
	private ManagedThreadPool() {
		this(4, 4, 0L, DEFAULT_UNIT, false, null);
	}
	
	private ManagedThreadPool(int coreThreads, int maxThreads,
			long keepAliveTime, TimeUnit unit, boolean withPriorityTask, 
			final ExecutionListener callback) {
		pendingTasks = new ConcurrentLinkedQueue();
		
		// Only the first pool constructed starts the monitor; that one scheduler then serves every
		// pool and is not shut down here.
		if (monitor == null) {
			monitor = new QueueMonitor();
			monitorScheduler = Executors.newSingleThreadScheduledExecutor();
			monitorScheduler.scheduleAtFixedRate(monitor, 0L, 1500L, TimeUnit.MILLISECONDS);
		}
		
		BlockingQueue queue;
		initRejectHandler();
		if (withPriorityTask) {
			// The 16 here is only an initial capacity, so this queue has no bound: it never
			// rejects a task, and no threads beyond the core are started.
			queue = new PriorityBlockingQueue(16);
		} else {
			// This queue is bounded at 16 tasks, so once it is full, extra threads up to the
			// maximum are started, and after that tasks go to the reject handler.
			queue = new LinkedBlockingQueue(16);
		}
		if (callback == null) {
			executor = new ThreadPoolExecutor(coreThreads, maxThreads,
					keepAliveTime, unit, queue, rejectHandler);
		} else {
			executor = new ThreadPoolExecutor(coreThreads, maxThreads,
					keepAliveTime, unit, queue, rejectHandler) {
				protected void afterExecute(Runnable r, Throwable t) {
					callback.onAfterExecute(r, t);
				}

				protected void beforeExecute(Thread t, Runnable r) {
					callback.onBeforeExecute(t, r);
				}
			};
		}
	}
	
	public static ManagedThreadPool createPool(String name,
			int coreThreads, int maxThreads,
			long keepAliveTime, TimeUnit unit, boolean usePriorityTask, 
			ExecutionListener callback) {
		ManagedThreadPool pool;
		
		// Invalid arguments give null: a blank name, a negative core count, a maximum of zero or
		// less, a maximum below the core count, or a negative keep-alive time; for example, core 4
		// with maximum 2 returns null.
		if (name == null || "".equals(name.trim()))
			pool = null;
		else if (coreThreads < 0)
			pool = null;
		else if (maxThreads <= 0)
			pool = null;
		else if (maxThreads < coreThreads)
			pool = null;
		else if (keepAliveTime < 0)
			pool = null;
		else {
			pool = new ManagedThreadPool(coreThreads, maxThreads,
					keepAliveTime, unit, usePriorityTask, callback);
			pool.name = name;
			synchronized(pools) {
				pools.put(name, pool);
			}
		}
		return pool;
	}
	
	static class QueueMonitor implements Runnable {
		private QueueMonitor() {
		}

		@Override
		public void run() {
			// Holding the pools lock stops createPool from changing the map while it is iterated.
			synchronized(pools) {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				Iterator it = pools.values().iterator();
				while(it.hasNext()) {
					ManagedThreadPool pool = (ManagedThreadPool) it.next();
					// Only one task per pool is resubmitted per run, so a backlog of 10 pending
					// tasks needs at least 15 s to be handed back.
					pool.drainOnePending();
				}
			}
		}
	}
	
	private void drainOnePending() {
		synchronized(lock) {
			if (hasPendingTasks()) {
				Runnable task = (Runnable) pendingTasks.poll();
				if (task != null) {
					// If the executor is still full, the reject handler puts the task back at the
					// tail; synchronized is reentrant, so taking lock again there does not block
					// this thread.
					execute(task);
				}
			}
		}
	}
	
	private void initRejectHandler() {
		rejectHandler = new RejectedExecutionHandler() {

			@Override
			public void rejectedExecution(Runnable r,
					ThreadPoolExecutor executor) {
				synchronized(lock) {
					pendingTasks.offer(r);
				}
			}
		};
	}
	
	public void execute(Runnable task) {
		if (task != null) {
			executor.execute(task);
		}
	}
	
	public void allowCoreThreadTimeOut(boolean allow) {
		// allowCoreThreadTimeOut is only called when the SDK level is above 8.
		if (Build.VERSION.SDK_INT > 8) 
			executor.allowCoreThreadTimeOut(allow);
	}
	
	/**
	 * This counts only rejected tasks waiting to be resubmitted, not the tasks in the executor's
	 * own queue.
	 */
	public boolean hasPendingTasks() {
		return !pendingTasks.isEmpty();
	}
	
	public interface ExecutionListener {
		public void onAfterExecute(Runnable r, Throwable t);

		public void onBeforeExecute(Thread t, Runnable r);
	}
}
