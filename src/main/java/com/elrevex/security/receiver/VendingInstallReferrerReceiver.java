/*
 * Passes one incoming broadcast to two handlers, a new GaTrackerReceiver and a new AppsFlyerLib,
 * calling each synchronously in that order.
 */
package com.elrevex.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.elrevex.security.statistics.ga.GaTrackerReceiver;

public class VendingInstallReferrerReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent ga_intent = null;
		if (intent != null)
		{
			// Each handler gets its own copy of the intent, so extras one handler changes cannot
			// reach the other; a null intent is passed on as null.
			ga_intent = new Intent(intent);
		}

		final GaTrackerReceiver gaTrackerReceiver = new GaTrackerReceiver();
		gaTrackerReceiver.onReceive(context, ga_intent);

		Intent af_intent = null;
		if (intent != null)
		{
			af_intent = new Intent(intent);
		}

		final AppsFlyerLib appsFlyerLib = new AppsFlyerLib();
		appsFlyerLib.onReceive(context, af_intent);
	}
}
