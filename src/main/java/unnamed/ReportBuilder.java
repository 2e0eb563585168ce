package unnamed;

import android.content.Context;
import android.os.Build;

/**
 * Builds one raw statistics record of an event report (StatisticsReporter.reportEvent):
 * "type||category||detail||tag||package||versionCode||sdk||time".
 */
public class ReportBuilder {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_FORCED = 1;

    public int type = TYPE_NORMAL;
    public String category;
    public String detail;
    public String tag;

    private final Context context;

    public ReportBuilder(Context context) {
        this.context = context;
    }

    public String build() {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(type).append("||");
        sb.append(category).append("||");
        sb.append(detail).append("||");
        sb.append(tag).append("||");
        sb.append(context.getPackageName()).append("||");
        sb.append(versionCode).append("||");
        sb.append(Build.VERSION.SDK_INT).append("||");
        sb.append(System.currentTimeMillis());
        return sb.toString();
    }
}
