/*
 * Result record for a process scan with ad and memory junk sizes, tagged with type 4.
 */
package unnamed;

public class ProcessScanResult extends ScanResult {

    public int count;
    public long memoryJunkSize;
    public long adJunkSize;

    public ProcessScanResult() {
        type = 4;
    }

}
