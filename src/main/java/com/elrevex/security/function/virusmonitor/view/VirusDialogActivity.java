/*
 * Hosts virus overlay dialogs one at a time. The first virus comes from the launching intent, and
 * later intents only queue their virus. Each time a dialog is removed, the oldest queued virus is
 * shown next; once the queue is empty, the activity finishes.
 */
package com.elrevex.security.function.virusmonitor.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.scan.result.bean.VirusBean;

import java.util.ArrayList;
import java.util.List;

public class VirusDialogActivity extends BaseActivity implements VirusFloatView.RemovedListener {

	/**
	 * Viruses waiting to be shown, in arrival order. onNewIntent fills it and onRemoved takes from
	 * the front.
	 */
	private List<VirusBean> pendingViruses = new ArrayList<VirusBean>();

	/**
	 * Returns null when there is no intent, no extras or no bean. The extras are cleared after
	 * reading.
	 */
	private VirusBean getVirusFromIntent(Intent intent) {
		if (intent == null) {
			return null;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return null;
		}
		VirusBean bean = (VirusBean)bundle.getParcelable("extra_virus_info");
		if (bean == null) {
			return null;
		}
		bundle.clear();
		return bean;
	}

	private void showVirusDialog(VirusBean bean) {
		VirusFloatView dialog = new VirusFloatView(VirusDialogActivity.this);
		dialog.setRemovedListener(this);
		dialog.setVirusInfo(bean);
		dialog.show();
	}

	@Override
	public void onRemoved() {
		// Called after every hide, so each dismissed dialog brings up the oldest waiting virus, if
		// there is one.
		if (pendingViruses.size() > 0) {
			showVirusDialog(pendingViruses.get(0));
			pendingViruses.remove(0);
		} else {
			VirusDialogActivity.this.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(">>> VirusDialogActivity", "start virus dialog activity");
		super.onCreate(savedInstanceState);
		VirusBean virus = getVirusFromIntent(getIntent());
		// There is nothing to show, so the activity closes at once.
		if (virus == null) {
			finish();
			return;
		}
		showVirusDialog(virus);
		Log.d(">>> VirusDialogActivity", "on create:" + virus.toJson());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent without a virus is ignored here, so the dialog already showing stays open.
		VirusBean virus = getVirusFromIntent(intent);
		if (virus != null) {
			pendingViruses.add(virus);
		}
	}

}
