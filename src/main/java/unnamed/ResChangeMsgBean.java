/*
 * Resource-change message: a MsgBean typed TYPE_RESCHANGE that takes its id from the display bean
 * it wraps.
 */
package unnamed;

/**
 * ResChange消息表
 */
public class ResChangeMsgBean extends MsgBean {
    private ResChangeMsgShowBean showBean;

    public ResChangeMsgBean(ResChangeMsgShowBean showBean) {
        super(showBean.getId(), MsgBean.TYPE_RESCHANGE);
        this.showBean = showBean;
    }

    public ResChangeMsgShowBean getShowBean() {
        return showBean;
    }
}
