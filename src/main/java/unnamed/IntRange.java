package unnamed;

/**
 * Closed integer range, written "min,max".
 */
public class IntRange {
    private final int min;
    private final int max;

    public IntRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public String toString() {
        return min + "," + max;
    }
}
