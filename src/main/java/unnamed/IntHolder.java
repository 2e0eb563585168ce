/*
 * A mutable box for one int that same-package code can read and overwrite.
 */
package unnamed;

public class IntHolder {
    int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
