package unnamed;

import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

/**
 * <pre>
 *     Description : 防止控件快速点击（针对每个控件的延时）
 *     使用：
 *     View.OnClickListener listener = new View.OnClickListener() {
 *         @Override public void onClick(View v) {
 *             if (clickGuard.isQuickClick(v)) {
 *                 return;
 *             }
 *         }
 *     };
 * </pre>
 */
public class ClickGuard {

    private long threshold = 500;//限制间隔时间
    /**
     * Only clickTimes is read or written; clickCache is never touched.
     */
    private SparseArray clickCache = new SparseArray();
    /**
     * Keys are the View objects themselves, so every view passed in stays referenced for as long
     * as this guard lives.
     */
    private ArrayMap clickTimes = new ArrayMap();


    /**
     * @param duration minimum interval in milliseconds between two clicks on the same view
     */
    public void setThreshold(long duration) {

        this.threshold = duration;
    }


    public boolean isQuickClick(View v) {

        long lastClickTime = 0;
        long currentTimeMillis = SystemClock.elapsedRealtime();
        boolean isFastClick = false;
        if (clickTimes.containsKey(v)) {
            lastClickTime = (Long) clickTimes.get(v); //获取上次点击时间
            // The elapsed-realtime clock does not jump when wall time changes. With the 500 ms
            // threshold, clicks at 1000 and 1400 count as quick.
            if (lastClickTime != 0 && (currentTimeMillis - lastClickTime < threshold)) {
                //判断两次点击时间小于指定the valid duration
                isFastClick = true;
                Log.e("QuickClickGuard", " is isQuickClick! clickObjectId[" + v + "]");
            }
        }

        Log.e("QuickClickGuard", "last = " + lastClickTime + " current =" + currentTimeMillis + " delay = " + (currentTimeMillis - lastClickTime) + " clickObjectId[" + v + "]");
        // The time is stored even for a quick click, so a run of rapid clicks keeps being rejected
        // until a gap of threshold passes.
        clickTimes.put(v, currentTimeMillis);

        return isFastClick;
    }


}
