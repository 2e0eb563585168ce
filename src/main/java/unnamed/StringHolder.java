/*
 * Mutable holder whose public value can be reassigned by any holder.
 */
package unnamed;

public class StringHolder {
    public String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
