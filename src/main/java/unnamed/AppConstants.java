package unnamed;

/**
 * App-wide constants.
 */
public final class AppConstants {
    /**
     * How ErrorReporter hands a crash to the user: 1 = a notification that opens the crash report
     * dialog.
     */
    public static final int REPORT_TYPE = 1;

    private AppConstants() {
    }
}
