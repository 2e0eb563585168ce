package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.util.concurrent.CountDownLatch;

/**
 * Fills in one model's memory off the calling thread, then counts down the shared latch.
 */
public class MemoryInfoTask implements Runnable {

    private Context context;
    private CountDownLatch latch;
    private RunningAppModel memoryBean;

    public MemoryInfoTask(Context context, CountDownLatch counter, RunningAppModel memoryBean) {
        this.context = context;
        this.latch = counter;
        this.memoryBean = memoryBean;

    }

    /**
     * Returns the total PSS of all the given pids added together, or 0 when no info comes back.
     */
    public int sumProcessPss(int[] sPids) {
        int memorySize = 0;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(sPids);
        if (memoryInfos != null) {
            for (Debug.MemoryInfo memoryInfo : memoryInfos) {
                memorySize += memoryInfo.getTotalPss();
            }
        }
        return memorySize;
    }

    @Override
    public void run() {
        int[] pids = ProcessUtil.toPidArray(memoryBean.pids);
        Logger.debug("PCMgr", "获取内存值：" + pids);
        memoryBean.memory = sumProcessPss(pids);
        // Counted down only after memory is set, so waiters can read it. An exception before this
        // line leaves the latch waiting.
        latch.countDown();
    }
}
