/*
 * Passes a message whose channel list is empty or contains this app's channel, read once.
 */
package unnamed;

import com.elrevex.security.application.SecurityApplication;

import java.util.List;

/**
 * 渠道号
 */
public class ChannelFilter extends AbstractMsgFilter {

    private String channel;

    public ChannelFilter() {
        // With -1 the timer is due only on the first call, so the channel never reloads.
        super(-1);
    }

    @Override
    void reload() {
        this.channel = AppInfo.getChannel(SecurityApplication.getAppContext());
    }

    @Override
    boolean checkCondition(MsgConditions conditions) {
        List channels = conditions.getChannels();
        // An empty list accepts every channel.
        return channels.isEmpty() || channels.contains(channel);
    }

    @Override
    public String toString() {
        return super.toString() + "MsgChannelFilter";
    }
}
