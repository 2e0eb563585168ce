package com.elrevex.security.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards every received broadcast to one listener without looking at the intent, so the
 * registered filter decides what triggers it.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * Listener that's notified when a broadcast is received.
     */
    public interface Listener {

        void onReceived();
    }

    private final Listener listener;

    /**
     * Constructor. Provide a Listener that we'll notify when a broadcast is received.
     */
    public IabBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener is allowed and turns the receiver into a no-op.
        if (listener != null) {
            listener.onReceived();
        }
    }
}
