/*
 * Plain pair of a public enabled flag and an optional message string.
 */
package unnamed;

public class StatusInfo {
    public boolean enabled = false;
    public String message = null;

    public StatusInfo(boolean enabled, String message) {
        this.enabled = enabled;
        this.message = message;
    }
}
