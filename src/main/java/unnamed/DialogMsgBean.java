/*
 * Dialog message: a MsgBean typed TYPE_DIALOG that takes its id from the dialog display bean it
 * wraps.
 */
package unnamed;

/**
 * Dialog消息表
 */
public class DialogMsgBean extends MsgBean {
    private DialogMsgShowBean showBean;

    public DialogMsgBean(DialogMsgShowBean showBean) {
        super(showBean.getId(), MsgBean.TYPE_DIALOG);
        this.showBean = showBean;
    }

    public DialogMsgShowBean getShowBean() {
        return showBean;
    }
}
