/*
 * Carries a status code together with either a message or an item list, whichever constructor was
 * used; the other field stays null.
 */
package unnamed;

import java.util.ArrayList;

public class HttpResponse {
    public ArrayList items = null;
    public int statusCode;
    public String message;

    public HttpResponse(int code, String message) {
        this.statusCode = code;
        this.message = message;
    }

    public HttpResponse(int code, ArrayList items) {
        this.statusCode = code;
        this.items = items;
    }

    /**
     * Only exactly 200 counts, so 201 or 204 return false.
     */
    public boolean isSuccess() {
        return this.statusCode == 200;
    }
}
