/*
 * Shared fields for one task-list entry: selection flag, package name and label.
 */
package unnamed;

/**
 * 
 * @说明 任务列表application的基础数据
 */
public class RunningAppBase {
	public boolean checked;
	public String packageName;
	public String label;
}
