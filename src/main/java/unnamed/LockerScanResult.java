package unnamed;

/**
 * Locker result, type 5.
 */
public class LockerScanResult extends ScanResult {
    public int count;

    public LockerScanResult() {
        type = 5;
    }
}
