package unnamed;

import android.content.Context;
import android.content.Intent;

import com.elrevex.security.message.MsgService;

/**
 * Starts the push client (MsgService in the :pushservice process), which receives the remote
 * messages and passes them on to MessageManager.
 */
public class SdkInitializer {
    public static void init(Context context) {
        try {
            context.startService(new Intent(context, MsgService.class));
        } catch (IllegalStateException e) {
            // Android 8+ refuses service starts while the app is in the background; the push
            // client is then started by the next message it is sent.
            Logger.warn("Msg", "push client not started: " + e.getMessage());
        }
    }
}
