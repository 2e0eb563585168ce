/*
 * Result record for a search-history scan with a count and summary text, tagged with type 2.
 */
package unnamed;

/**
 * 搜索痕迹扫描结果
 */
public class SearchHistoryScanResult extends ScanResult {

    public int count;
    public String content;

    public SearchHistoryScanResult() {
        type = 2;
    }

}
