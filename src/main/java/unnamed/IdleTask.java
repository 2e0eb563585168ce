package unnamed;

import android.os.MessageQueue;

/**
 * Runs the runnable once when the queue is idle, then removes itself by returning false.
 */
final class IdleTask implements MessageQueue.IdleHandler {
	Runnable runnable;
	
	@Override
	public boolean queueIdle() {
		runnable.run();
		return false;
	}
}
