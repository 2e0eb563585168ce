package unnamed;

import java.util.List;

/**
 * Sends a filled feedback form and reports the result to the feedback screen.
 */
public interface Controller {
    void submit(String module, String title, String message, List imagePaths);
}
