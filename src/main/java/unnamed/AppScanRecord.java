/*
 * Plain record for one scanned app. The infection flag starts false, and the scan tasks here each
 * fill a different subset of fields.
 */
package unnamed;

public class AppScanRecord {

    /**
     * 包名
     */
    public String packageName;

    /**
     * 版本号
     */
    public int versionCode;
    /**
     * 版本名
     */
    public String versionName;

    /**
     * 上次更新时间
     */
    public long lastUpdateTime;

    /**
     * 应用名
     */
    public String appName;

    /**
     * 感染标记，若该应用被认定为病毒应用，则置为true
     */
    public boolean virusFlag = Boolean.FALSE;
}
