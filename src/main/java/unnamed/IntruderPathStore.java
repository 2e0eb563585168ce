/*
 * Keeps a process-wide list of intruder photo paths in a singleton created on the first
 * getInstance call; it ignores empty paths and never stores the same path twice.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IntruderPathStore {
    private static IntruderPathStore instance;
    private List paths = new ArrayList();

    private IntruderPathStore() {
    }

    public static IntruderPathStore getInstance() {
        if (instance == null) {
            instance = new IntruderPathStore();
        }
        return instance;
    }

    public void addPath(String pPath) {

        if (TextUtils.isEmpty(pPath))
            return;
        // Null, empty and duplicate paths are skipped, so each path appears at most once.
        if (paths.size() == 0 || !paths.contains(pPath)) {
            paths.add(pPath);
        }
    }


    /**
     * True only when the store is not empty and the count of records whose path is stored equals
     * the store size, e.g. store {a,b} with records a, b, c gives 2 == 2, so true.
     */
    public boolean hasAllPaths(List pRocords) {

        boolean result = false;
        int count = 0;
        if (paths.size() > 0){
            int selfSize = paths.size();
            for (Iterator iterator = pRocords.iterator(); iterator.hasNext();) {
                IntruderRecord r = (IntruderRecord) iterator.next();
                if (paths.contains(r.getPath())){
                    count ++;
                }
            }
            result = selfSize == count;
        }
        return result;
    }


    public void clearPaths() {
        if (paths.size() > 0) {
            paths.clear();
        }
    }

    /**
     * Removes one occurrence of the path; empty input or an unknown path leaves the list
     * unchanged.
     */
    public void removePath(String pPath) {
        if (TextUtils.isEmpty(pPath))
            return;
        if (paths.size() > 0) {
            if (paths.contains(pPath)) {
                paths.remove(pPath);
            }
        }
    }
}
