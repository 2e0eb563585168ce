package unnamed;

/**
 * Posted when one part of the main scan finishes. type: 0 virus, 1 privacy, 2 junk (count in
 * bytes), 3 memory, 4 app lock; count is what the part found; level the privacy types found.
 */
public class ScanEvent {
    private int type;
    private long count;
    private int level;

    public ScanEvent(int type, long count, int level) {
        this.type = type;
        this.count = count;
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public long getCount() {
        return count;
    }

    public int getLevel() {
        return level;
    }
}
