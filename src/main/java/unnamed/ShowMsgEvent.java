/*
 * Event posted by MsgConsultant when a message may be shown now; it carries that message.
 */
package unnamed;

public class ShowMsgEvent {
    private MsgBean msgBean;

    public ShowMsgEvent(MsgBean msgBean) {
        this.msgBean = msgBean;
    }

    public MsgBean getMsgBean() {
        return msgBean;
    }
}
