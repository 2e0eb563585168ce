/*
 * Holds a notification's display data: style, title, content, icon and banner paths, an action
 * type with its parameter, a warning type, a small-icon type and a flag type. Values are set one
 * at a time after construction with the id, none are checked, and int fields left unset stay 0.
 * toString prints all of them for logging.
 */
package unnamed;

/**
 * Notify消息显示表
 */
public class NotifyMsgShowBean extends MsgShowBean {
    private int style;
    private String title;
    private String content;
    private String iconPath;
    private String bannerPath;
    /**
     * Kept as an int code next to actionParam, the string value that goes with it.
     */
    private int actionType;
    private String actionParam;
    private String warnType;
    /**
     * The small-icon and flag types are raw int codes; this class assigns no meaning to their
     * values.
     */
    private int smallIconType;
    private int flagType;

    /**
     * The id goes to MsgShowBean, and NotifyMsgBean copies it as the message's id.
     */
    public NotifyMsgShowBean(long id) {
        super(id);
    }

    /**
     * Setters store any value as given, null strings included.
     */
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSmallIconType(int smallIconType) {
        this.smallIconType = smallIconType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setFlagType(int flagType) {
        this.flagType = flagType;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setBannerPath(String bannerPath) {
        this.bannerPath = bannerPath;
    }

    public String getBannerPath() {
        return bannerPath;
    }

    public void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }

    public int getActionType() {
        return actionType;
    }

    public void setWarnType(String warnType) {
        this.warnType = warnType;
    }

    public String getActionParam() {
        return actionParam;
    }

    public String getWarnType() {
        return warnType;
    }

    public int getSmallIconType() {
        return smallIconType;
    }

    public int getFlagType() {
        return flagType;
    }

    public int getStyle() {
        return style;
    }

    @Override
    public String toString() {
        // The id is read through getId because the field is private in MsgShowBean.
        final StringBuilder sb = new StringBuilder("NotifyMsgShowBean{");
        sb.append("mId=").append(getId());
        sb.append("mStyle=").append(style);
        sb.append(", mTitle='").append(title).append('\'');
        sb.append(", mContent='").append(content).append('\'');
        sb.append(", mIconPath='").append(iconPath).append('\'');
        sb.append(", mBannerPath='").append(bannerPath).append('\'');
        sb.append(", mActionType=").append(actionType);
        sb.append(", mActionParam='").append(actionParam).append('\'');
        sb.append(", mWarnType='").append(warnType).append('\'');
        sb.append(", mSmallIconType=").append(smallIconType);
        sb.append(", mFlagType=").append(flagType);
        sb.append('}');
        return sb.toString();
    }
}
