/*
 * Mutable holder pairing one public enabled flag with its constructor.
 */
package unnamed;

public class BooleanHolder {
    public boolean enabled = false;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
