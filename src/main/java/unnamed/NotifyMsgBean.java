/*
 * Notification message: a MsgBean typed TYPE_NOTIFY that wraps the notification's display bean and
 * adds that bean to its log string.
 */
package unnamed;

/**
 * Notify消息表
 */
public class NotifyMsgBean extends MsgBean {
    private NotifyMsgShowBean showBean;

    public NotifyMsgBean(NotifyMsgShowBean showBean) {
        super(showBean.getId(), MsgBean.TYPE_NOTIFY);

        this.showBean = showBean;
    }

    public NotifyMsgShowBean getShowBean() {
        return showBean;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NotifyMsgBean{");
        // showBean cannot be null here, because the constructor already called getId on it.
        sb.append(super.toString());
        sb.append("mShowBean=").append(showBean.toString());
        sb.append('}');
        return sb.toString();
    }
}
