/*
 * Checked exception for billing failures that carries the IabResult, so the response code and
 * message survive; the integer constructors build that result.
 */
package unnamed;

public class BillingException extends Exception {
    IabResult result;

    public BillingException(int response, String message) {
        this(new IabResult(response, message));
    }

    public BillingException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public BillingException(IabResult r) {
        this(r, null);
    }

    /**
     * Every constructor ends here, so the message always equals the result's message.
     */
    public BillingException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    /** Returns the IabResult (and status code) that led to this exception. */
    public IabResult getResult() { return result; }
}
