/*
 * Shared static helpers for uploading statistics through StatisticManager: uploadStatistic trims
 * the info text, switches StatisticManager to debug mode when Logger is in debug, and picks one of
 * three upload forms from entryId and the extra parameters.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * 统计统一入口类
 */
public abstract class StatisticHelper {
    /**
     * Sentinel entryId meaning no entry; isNoneCode compares against it.
     */
    public static  int NONE = -1;
    protected static Map paramMap = null;
    protected static Map extraMap = null;

    /**
     * 把对象转成去除头尾空格的字符串
     *
     * @param arg 任何对象
     * @return trim过后的字符串
     */
    public static String asTrimmedString(Object arg) {
        // Null becomes an empty string, so callers never get a NullPointerException from this.
        return (arg == null ? "" : arg).toString().trim();
    }
    /**
     * 上传统计数据
     */
    protected static void uploadStatistic(Context con, int eventId, int entryId, StringBuffer info, Object... extraParam) {
        if (Logger.isDebug) {
            StatisticManager.getInstance(con).setDebugMode(true);
        }
        Logger.log("CommerceSDKStatistic", "uploadStatisticData(" + StatisticHelper.asTrimmedString(info) + ")");
        if (StatisticHelper.isNoneCode(entryId)) {
            //entryId为NONE时，附加参数固定为(3, true)
            StatisticManager.getInstance(con).upload(eventId, entryId, StatisticHelper.asTrimmedString(info),
                null, new ExtraParam(3, Boolean.valueOf(true)));
        } else {
            // Only the first extra parameter is sent, and it must be a Boolean or the cast throws
            // ClassCastException.
            if (extraParam.length > 0) {
                //把第一个附加参数作为布尔值上传
                StatisticManager.getInstance(con).upload(eventId, entryId, StatisticHelper.asTrimmedString(info), null,
                    new ExtraParam(0, (Boolean) extraParam[0]));
            } else {
                StatisticManager.getInstance(con).upload(eventId, entryId, StatisticHelper.asTrimmedString(info), null);
            }
        }
    }
    /**
     * 是否为NONE
     */
    private static boolean isNoneCode(int iConst) {
        return iConst == NONE;
    }
}
