package unnamed;

/**
 * Process/junk result, type 4.
 */
public class ProcessScanResult extends ScanResult {

    public int count;
    public long cacheSize;
    public long memorySize;

    public ProcessScanResult() {
        type = 4;
    }

}
