package unnamed;

/**
 * Posted by the base activities on every resume, with the simple class name of the screen.
 */
public class PageShowEvent {
    private final String pageName;

    public PageShowEvent(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }
}
