/*
 * Holds a resource change's position, path and expiration, set after construction with the id, and
 * prints them for logging.
 */
package unnamed;

/**
 * ResChange消息显示表
 */
public class ResChangeMsgShowBean extends MsgShowBean {
    /**
     * Position is a raw int code that this class does not interpret.
     */
    private int position;
    private String path;
    /**
     * Stored as given; this class compares it with nothing.
     */
    private long expiration;

    public ResChangeMsgShowBean(long id) {
        super(id);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public long getExpiration() {
        return expiration;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ResChangeMsgShowBean{");
        // The id is read through getId because the field is private in MsgShowBean.
        sb.append("mId=").append(getId());
        sb.append("mPosition=").append(position);
        sb.append(", mPath=").append(path);
        sb.append(", mExpiration=").append(expiration);
        sb.append('}');
        return sb.toString();
    }
}
