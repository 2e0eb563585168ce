/*
 * Runs background work either on a small thread pool or on one looper thread, and posts work to
 * the main thread. Every entry point except postToMain calls init first. On the first call, init
 * sizes the pool from the CPU count and starts the worker thread; later calls reuse the same
 * static handlers and pool.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class AsyncExecutor {
	private static boolean initialized = false;
	private static Handler workerHandler;
	private static Handler mainHandler;
	private static HandlerThread workerThread;
	
	private static ThreadPoolHolder pool;
	
	private static int poolSize = 1;
	
	public static synchronized void init() {
		// Synchronized, so concurrent first calls create the pool and worker thread only once.
		if (!initialized) {
			// 初始化线程池大小
			poolSize = CpuInfo.getCpuCount() - 1;
			// The pool size is clamped to the range 1 to 6: one CPU gives 0, which is raised to 1,
			// and eight CPUs give 7, which is lowered to 6.
			if (poolSize < 1) poolSize = 1;
			if (poolSize > 6) poolSize = 6;
			
			pool = new ThreadPoolHolder();
			workerThread = new HandlerThread("gamehall-single-async-thread");
			workerThread.start();
			workerHandler = new Handler(workerThread.getLooper());
			
			mainHandler = new Handler(Looper.getMainLooper());
			initialized = true;
		}
	}
	
	public static void execute(Runnable task) {
		init();
		pool.execute(task);
	}
	
	public static void executeDelayed(Runnable r, long delayMillis) {
		init();
		// Delayed and posted tasks run one at a time on the single worker thread, not on the pool.
		workerHandler.postDelayed(r, delayMillis);
	}
	
	public static void post(Runnable r) {
		init();
		workerHandler.post(r);
	}
	
	public static void postToMain(Runnable r) {
		// postToMain skips init, so it builds the main-thread handler itself when init has not run
		// yet.
		if (mainHandler == null)
			mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(r);
	}
	
	static class ThreadPoolHolder extends TaskExecutor {

		private ThreadPoolHolder() {
		}

		@Override
		protected ManagedThreadPool createExecutor() {
			// The core size is the clamped poolSize and the maximum is 6, idle threads beyond the
			// core end after 60 s, and false selects a plain FIFO queue.
			ManagedThreadPool worker = ManagedThreadPool.createPool(
					"gamehall_thread_pool", poolSize, 6, 60L,
					TimeUnit.SECONDS, false, createCallback());
			// This also lets core threads end when idle, so the pool can shrink to no threads
			// between bursts.
			worker.allowCoreThreadTimeOut(true);
			return worker;
		}
	}
}
