package unnamed;

/**
 * One intruder photo: its file, when it was taken, the locked app it was taken on, and whether it
 * was already moved to the public folder (seen) or is still new in the hidden folder.
 */
public class IntruderRecord {
    private String path;
    private long time;
    private boolean locked;
    private String source;

    public IntruderRecord() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * A photo counts as read once lockAll has moved it out of the new (unlocked) list.
     */
    public boolean isReaded() {
        return locked;
    }

    @Override
    public String toString() {
        return "IntruderRecord{path=" + path + ", time=" + time + ", locked=" + locked + ", source=" + source + "}";
    }
}
