/*
 * Holds one int code, set at construction and readable only through getValue.
 */
package unnamed;

public class ScanCodeHolder {

    private int value;

    public ScanCodeHolder(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
