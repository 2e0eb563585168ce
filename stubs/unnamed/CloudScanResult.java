// Stand-in for the cloud-scan SDK's scan item: what is sent (package, path, MD5, size) and what
// the server answers for it (level 0-10, virus name, summary lines, threat id).
package unnamed;

public class CloudScanResult {

    private final String packageName;
    private String path;
    private String md5;
    private long size;
    private int level;
    private String virusName = "";
    private String[] summary = new String[0];
    private String threatId = "";

    public CloudScanResult(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Threat level, 0 clean to 10; 8 and above is malware.
     */
    public int getLevel() {
        return level;
    }

    /**
     * The service ranks with one scale, so the category is the level.
     */
    public int getCategory() {
        return level;
    }

    public String getVirusName() {
        return virusName;
    }

    public String[] getSummary() {
        return summary;
    }

    /**
     * The server's id of the sample: the threat-list key it matched, or the MD5 of a clean app.
     */
    public String getThreatId() {
        return threatId;
    }

    /**
     * The record name the server gives the sample, the same value as getThreatId.
     */
    public String getAppName() {
        return threatId;
    }

    void setVerdict(int level, String virusName, String[] summary, String threatId) {
        this.level = level;
        this.virusName = virusName;
        this.summary = summary;
        this.threatId = threatId;
    }
}
