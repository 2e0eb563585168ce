/*
 * Publicity message: a MsgBean typed TYPE_PUBLICITY that takes its id from the publicity display
 * bean it wraps.
 */
package unnamed;

/**
 * Publicity消息表
 */
public class PublicityMsgBean extends MsgBean {
    private PublicityMsgShowBean showBean;

    public PublicityMsgBean(PublicityMsgShowBean showBean) {
        super(showBean.getId(), MsgBean.TYPE_PUBLICITY);
        this.showBean = showBean;
    }

    public PublicityMsgShowBean getShowBean() {
        return showBean;
    }
}
