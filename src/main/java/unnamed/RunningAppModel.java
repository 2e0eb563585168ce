/*
 * Describes one running process for the task list. It adds pids, memory, the process name, state
 * flags and running services to the base entry.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @说明 任务列表的model，对应一个进程
 */
public class RunningAppModel extends RunningAppBase{

	public ArrayList pids = new ArrayList();
	/**
	 * Stays -1 until something assigns a measured value.
	 */
	public long memory = -1;
	public String processName;
	public boolean isForeground;
	public boolean isLaunchableApp;
	public boolean isIgnore;
	public final List runningServices = new ArrayList();
	
	/**
	 * True when at least one service has been added.
	 */
	public boolean hasRunningServices() {
		int size = runningServices.size();
		return size > 0;
	}
	
	@Override
	public String toString() {
		return "RunningAppModle [mPids=" + pids.toArray() + ", mProcessName=" + processName
				+ ", mMemory=" + memory + ", mIsForeground=" + isForeground
				+ ", mIsLaunchableApp=" + isLaunchableApp + ", mIsIgnore="
				+ isIgnore + ", hasRunningServices=" + hasRunningServices() + "]";
	}

}
