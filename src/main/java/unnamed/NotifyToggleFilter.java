/*
 * Passes a message whose notification condition is null, EMPTY, or equal to whether device info
 * reports notifications enabled.
 */
package unnamed;

/**
 * 通知栏权限
 */
public class NotifyToggleFilter extends AbstractMsgFilter {

    private TriState notifyToggleState = TriState.EMPTY;

    public NotifyToggleFilter() {
        // The enabled state is read again on a matches call once more than 300000 ms have passed
        // since the last read.
        super(300000);
    }

    @Override
    void reload() {
        boolean enabled = AppComponents.getInstance().getDeviceInfo().isNotificationEnabled();
        notifyToggleState = enabled ? TriState.TRUE : TriState.FALSE;
    }

    @Override
    boolean checkCondition(MsgConditions conditions) {
        TriState notifyToggle = conditions.getNotifyToggle();
        // A message asking for FALSE passes only while notifications are off.
        return notifyToggle == null || notifyToggle.equals(TriState.EMPTY) || notifyToggle.equals(notifyToggleState);
    }

    @Override
    public String toString() {
        return super.toString() + "MsgNotifyToggleFilter";
    }
}
