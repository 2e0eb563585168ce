package unnamed;

/**
 * Closed long range, written "min,max".
 */
public class LongRange {
    private final long min;
    private final long max;

    public LongRange(long min, long max) {
        this.min = min;
        this.max = max;
    }

    public boolean contains(long value) {
        return value >= min && value <= max;
    }

    @Override
    public String toString() {
        return min + "," + max;
    }
}
