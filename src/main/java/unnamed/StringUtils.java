package unnamed;

/**
 * Text helpers of the statistics code.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** The value's text without leading and trailing blanks; "" for null. */
    public static String toTrimmedString(Object value) {
        return value == null ? "" : value.toString().trim();
    }

    /** The value's text without leading and trailing blanks; null for null. */
    public static String toTrimmedStringOrNull(Object value) {
        return value == null ? null : value.toString().trim();
    }

    /** Null, empty or only blanks. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
