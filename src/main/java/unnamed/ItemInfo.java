/*
 * Plain holder for an item's kind, title, size, tags, duration and limit, plus priority, offset
 * and summary. It has no logic beyond getters and setters.
 */
package unnamed;

public class ItemInfo {
    /**
     * The numeric defaults -1 and -99, the empty strings and the null tags mark fields never set.
     * Callers must check for these values before using them.
     */
    private int kind = -1;
    private String title = "";
    private int priority = -1;
    private int size = -1;
    private String[] tags = null;
    private int offset = -99;
    private int duration = -99;
    private int limit = -99;
    private String summary = "";

    public int getKind() {
        return this.kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The array reference is stored as given, and getTags returns that same array, so changes by
     * either side are shared.
     */
    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getTitle() {
        return this.title;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String[] getTags() {
        return this.tags;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getLimit() {
        return this.limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

}
