/*
 * Orders intruder records by getTime ascending; callers reverse it to get newest first.
 */
package unnamed;

import java.util.Comparator;

public class RecordTimeComparator implements Comparator {

    public int compareByTime(IntruderRecord d1, IntruderRecord d2) {
        // Explicit comparisons avoid the int overflow that subtracting two long times could cause.
        return d1.getTime() < d2.getTime() ? -1 : (d1.getTime() > d2.getTime() ? 1 : 0);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByTime((IntruderRecord)lhs, (IntruderRecord)rhs);
    }
}
