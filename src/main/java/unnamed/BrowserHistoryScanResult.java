/*
 * Result record for a browser-history scan, tagged with type 1.
 */
package unnamed;

/**
 * 浏览痕迹扫描结果
 */
public class BrowserHistoryScanResult extends ScanResult {

    public int count;

    public BrowserHistoryScanResult() {
        type = 1;
    }

}
