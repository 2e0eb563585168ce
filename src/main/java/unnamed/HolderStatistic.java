package unnamed;

import android.content.Context;

/**
 * Charge-locker statistics of the "yield principle" (HolderManager): the decision whether this
 * app may run the charge locker, and the first time it showed it. Records go through the
 * charge-locker statistics (StatisticUploader): the caller tag, the package and the result.
 */
public class HolderStatistic extends StatisticUploader {

    public static void reportResult(Context context, String packageName, String tag, boolean passed) {
        uploadStatisticData2(new StatisticInfo.StatisticBuilder(context, "holder_result")
                .setEntry(tag).setTab(packageName).setPosition(passed ? "1" : "2").build());
    }

    public static void reportShown(Context context, String packageName, String tag) {
        uploadStatisticData2(new StatisticInfo.StatisticBuilder(context, "holder_show")
                .setEntry(tag).setTab(packageName).build());
    }
}
