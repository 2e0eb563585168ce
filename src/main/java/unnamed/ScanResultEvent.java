/*
 * Carries one app's cloud scan item and the caller's report flag to event-bus subscribers.
 */
package unnamed;

/**
 * 单个应用的的扫描结果回调
 */
public class ScanResultEvent {
    public CloudScanResult scanItem;
    public boolean        reportResult;

    public ScanResultEvent(CloudScanResult item, boolean reportFlag) {
        scanItem = item;
        reportResult = reportFlag;
    }
}
