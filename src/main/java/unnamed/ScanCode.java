/*
 * Holds one int code, set at construction and left as a public field.
 */
package unnamed;

public class ScanCode {

    public int value;

    public ScanCode(int code) {
        value = code;
    }
}
