/*
 * Holds a publicity message's title, icon path, link and expiration, set one at a time after
 * construction with the id, and prints them all for logging.
 */
package unnamed;

public class PublicityMsgShowBean extends MsgShowBean {
    private String title;
    private String iconPath;
    private String link;
    /**
     * Stored as given; this class applies no unit and makes no comparison with the current time.
     */
    private long expiration;

    public PublicityMsgShowBean(long id) {
        super(id);
    }

    /**
     * Setters check nothing and store any value as given.
     */
    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PublicityMsgShowBean{");
        // The id is read through getId because the field is private in MsgShowBean.
        sb.append("mId=").append(getId());
        sb.append("mTitle='").append(title).append('\'');
        sb.append(", mIconPath='").append(iconPath).append('\'');
        sb.append(", mLink='").append(link).append('\'');
        sb.append(", mExpiration=").append(expiration);
        sb.append('}');
        return sb.toString();
    }
}
