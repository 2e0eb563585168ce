/*
 * Event carrying the path of one photo the gallery should remove.
 */
package unnamed;

public class RefreshEvent {
    private String path;

    public RefreshEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }
}
