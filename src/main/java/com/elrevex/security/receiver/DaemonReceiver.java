/*
 * Declares a second broadcast receiver with an empty onReceive; it accepts broadcasts and takes no
 * action.
 */
package com.elrevex.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DaemonReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
