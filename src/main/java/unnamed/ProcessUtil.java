package unnamed;

import java.util.List;

/**
 * Helpers for process id lists.
 */
public class ProcessUtil {
    /** The pids of a list as an int array, e.g. for ActivityManager.getProcessMemoryInfo. */
    public static int[] toPidArray(List<Integer> pids) {
        int[] result = new int[pids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = pids.get(i);
        }
        return result;
    }
}
