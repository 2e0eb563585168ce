/*
 * Shows nothing on screen. For the safe-open action with a package extra, it reports a statistics
 * event and starts that package's launcher activity, then finishes in every case.
 */
package com.elrevex.security.function.virusmonitor.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.StatisticsReporter;
import unnamed.Statistics101Bean;

public class TransparentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		String action = null;
		if (i != null) {
			action = i.getAction();
		}
		if (action != null) {
			if (action.equals("com.evrotia.security.action.notification.safeopen")) {
				String virusPackage = i.getStringExtra("extra_key_package_name");

				if (virusPackage != null) {

					Statistics101Bean statisticsBean = new Statistics101Bean();
					statisticsBean.operateId = "vir_bom_pop";
					statisticsBean.entrance = "1";
					StatisticsReporter.report(statisticsBean);

					// This is null when the package has no launch entry or is not installed, and
					// then nothing is started.
					Intent intent = getPackageManager()
							.getLaunchIntentForPackage(virusPackage);
					if (intent != null) {
						startActivity(intent);
					}
				}
			}
		}

		finish();
	}

}
