/*
 * Unread message: a MsgBean typed TYPE_UNREAD that takes its id from the display bean it wraps.
 */
package unnamed;

/**
 * Unread消息表
 */
public class UnreadMsgBean extends MsgBean {
    private UnreadMsgShowBean showBean;

    public UnreadMsgBean(UnreadMsgShowBean showBean) {
        super(showBean.getId(), TYPE_UNREAD);

        this.showBean = showBean;
    }

    public UnreadMsgShowBean getShowBean() {
        return showBean;
    }
}
