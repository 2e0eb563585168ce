package unnamed;

import android.content.Context;

import com.elrevex.security.application.SecurityApplication;

/**
 * Keeps the bought-user channel (ConfigManager key_buy_user_channel), e.g. "fb" once the
 * user-type query finds a bought user, and posts ChannelUpdatedEvent when it is stored.
 */
public class ChannelManager {
    private static ChannelManager instance;

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ChannelManager();
        }
    }

    public static ChannelManager getInstance() {
        return instance;
    }

    public void setChannel(String channel) {
        AppComponents.getInstance().getConfigManager().putString("key_buy_user_channel", channel);
        SecurityApplication.postEvent(new ChannelUpdatedEvent());
    }
}
