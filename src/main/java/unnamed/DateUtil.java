/*
 * Static helpers that turn millisecond timestamps into text with shared fixed-pattern formatters;
 * nowString reads the system clock and formats it with dateTimeFormat, and the US locale keeps the
 * digits ASCII whatever the device's language.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <pre>
 *     Description :日期工具类
 * </pre>
 */
public class DateUtil {

    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.US);

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Despite its name, this formats whatever time it is given, not the current one.
     */
    public static String formatNow(long time) {
        return format(time, dateTimeFormat);
    }

    public static String format(long time, SimpleDateFormat simpleDateFormat) {
        return simpleDateFormat.format(new Date(time));
    }

    public static String nowString() {
        long now = currentTimeMillis();
        return formatNow(now);
    }

}
