// Stand-in for the commerce SDK's user-type query. Its server cannot be had here, so the query
// fails as it does without a network: the callback gets onFail.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserTypeQuery {
    /** The SDK's state code for a request that could not reach the server. */
    public static final int STATE_NETWORK_ERROR = 18;

    private UserTypeQuery() {
    }

    public static void request(Context context, boolean useCache, final AdLoader2.ResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(STATE_NETWORK_ERROR);
            }
        });
    }
}
