/*
 * Holds an unread message's position string and expiration, set after construction with the id,
 * and prints them for logging.
 */
package unnamed;

/**
 * Unread消息显示表
 */
public class UnreadMsgShowBean extends MsgShowBean {
    /**
     * Position is kept as a string here, unlike the int position in ResChangeMsgShowBean.
     */
    private String position;
    private long expiration;

    public UnreadMsgShowBean(long id) {
        super(id);
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public long getExpiration() {
        return expiration;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UnreadMsgShowBean{");
        // The id is read through getId because the field is private in MsgShowBean.
        sb.append("mId=").append(getId());
        sb.append("mPosition=").append(position);
        sb.append(", mExpiration=").append(expiration);
        sb.append('}');
        return sb.toString();
    }
}
