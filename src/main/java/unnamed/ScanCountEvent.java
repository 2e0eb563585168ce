package unnamed;

/**
 * Posted by the privacy scan with the number of privacy items it counted.
 */
public class ScanCountEvent {
    public int count;

    public ScanCountEvent(int count) {
        this.count = count;
    }
}
