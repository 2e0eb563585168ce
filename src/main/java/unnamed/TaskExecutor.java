package unnamed;

public abstract class TaskExecutor {
	protected volatile ManagedThreadPool executor;
	/**
	 * The lock is a zero-length array used only as a monitor for lazy creation of the executor.
	 */
	private byte[] lock = new byte[0];
	
	public void execute(Runnable task) {
		// Double-checked creation: the pool is built at most once, on first use. The field is
		// volatile, so other threads see a fully constructed pool.
		if (executor == null) {
			synchronized(lock) {
				if (executor == null) {
					executor = createExecutor();
				}
			}
		}
		executor.execute(task);
	}
	
	protected abstract ManagedThreadPool createExecutor();
	
	protected ManagedThreadPool.ExecutionListener createCallback(){
		return new ManagedThreadPool.ExecutionListener() {

			@Override
			public void onAfterExecute(Runnable runnable, Throwable throwable) {
			}

			@Override
			public void onBeforeExecute(Thread thread, Runnable runnable) {
				// Only PriorityTask instances get a thread name and priority. Threads are reused,
				// so these settings carry over to later plain tasks.
				if (runnable instanceof PriorityTask) {
					PriorityTask task = (PriorityTask) runnable;
					
					if (task.threadName != null) {
						thread.setName(task.threadName);
					}
					thread.setPriority(task.priority);
				}
			}
		};
	}
	
	/**
	 * task must be set before the task is run, or run throws NullPointerException.
	 */
	public static class PriorityTask implements Runnable {
		public int priority;
		public Runnable task;
		public String threadName;

		@Override
		public void run() {
			task.run();
		}
	}
}
