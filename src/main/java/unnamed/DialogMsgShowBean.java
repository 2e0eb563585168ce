/*
 * Holds a dialog message's display data: style, title, content, icon and banner paths, an action
 * type with its parameter, a warning type and a jump button label. Values are set one at a time
 * after construction with the id, and toString prints all of them for logging.
 */
package unnamed;

/**
 * Dialog消息显示表
 */
public class DialogMsgShowBean extends MsgShowBean {
    /**
     * Style is kept as a raw int code; this class assigns no meaning to its values.
     */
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
    private String envState;
    private String sceneType;
    private String sceneParam;
    private String jumpBtnName;

    /**
     * The id goes to MsgShowBean, and DialogMsgBean copies it as the message's own id.
     */
    public DialogMsgShowBean(long id) {
        super(id);
    }

    /**
     * Setters check nothing: any value, null included, is stored as given, and int fields left
     * unset stay 0.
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

    public void setStyle(int style) {
        this.style = style;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getIconPath() {
        return iconPath;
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

    public void setJumpBtnName(String jumpBtnName) {
        this.jumpBtnName = jumpBtnName;
    }

    public int getStyle() {
        return style;
    }

    public String getJumpBtnName() {
        return jumpBtnName;
    }

    @Override
    public String toString() {
        // The labels carry an "m" prefix that the field names do not have, so anything reading
        // this log text must use those labels.
        final StringBuilder sb = new StringBuilder("DialogMsgShowBean{");
        sb.append("mStyle=").append(style);
        // A null title prints as 'null' inside the quotes, because StringBuilder.append writes
        // null as that text.
        sb.append(", mTitle='").append(title).append('\'');
        sb.append(", mContent='").append(content).append('\'');
        sb.append(", mIconPath='").append(iconPath).append('\'');
        sb.append(", mBannerPath='").append(bannerPath).append('\'');
        sb.append(", mActionType=").append(actionType);
        sb.append(", mActionParam='").append(actionParam).append('\'');
        sb.append(", mWarnType='").append(warnType).append('\'');
        sb.append(", mEnvState='").append(envState).append('\'');
        sb.append(", mSceneType='").append(sceneType).append('\'');
        sb.append(", mSceneParam='").append(sceneParam).append('\'');
        sb.append(", mJumpBtnName='").append(jumpBtnName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
