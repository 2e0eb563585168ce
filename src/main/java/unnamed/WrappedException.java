/*
 * Checked exception that keeps the given Exception as its cause.
 */
package unnamed;

public class WrappedException extends Exception {

    public WrappedException(Exception exception) {
        super(exception);
    }

}
