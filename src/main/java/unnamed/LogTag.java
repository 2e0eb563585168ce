/*
 * Holds a private tag equal to the class's simple name; each of the three static methods only
 * copies it into a local variable and returns nothing.
 */
package unnamed;

public class LogTag {
    private static final String TAG = LogTag.class.getSimpleName();

    public static void touchTagOne() {
        String tag = TAG;
    }

    public static void touchTagTwo() {
        String tag = TAG;
    }

    public static void touchTagThree() {
        String tag = TAG;
    }
}
