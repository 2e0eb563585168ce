/*
 * Keeps a screen behind privacy consent. On creation it opens PrivacyActivity if consent is
 * missing, unless the launching intent sets "extra_need_check_agree_privacy" to false. It finishes
 * itself whenever a PrivacyStateChangedEvent arrives while consent is still missing. The bus
 * listener is registered in onCreate and unregistered in onDestroy.
 */
package com.elrevex.security.privacy;

import android.content.Intent;
import android.os.Bundle;

import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.application.SecurityApplication;

import unnamed.PrivacyStateChangedEvent;
import unnamed.ConsentHelper;

public class PrivacyGuardActivity extends BaseActivity {


    private void onLeftClick() {
        if (!ConsentHelper.isPrivacyAgreed()) {
            Intent intent = new Intent(PrivacyGuardActivity.this, PrivacyActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecurityApplication.getEventBus().register(busListener);
        Intent intent = getIntent();
        // The check defaults to on when there is no intent or the extra is absent.
        boolean needCheckAgreePrivacy = true;
        if (intent != null) {
            needCheckAgreePrivacy = intent.getBooleanExtra("extra_need_check_agree_privacy", true);
        }
        if (needCheckAgreePrivacy) {
            onLeftClick();
        }
    }

    /**
     * PrivacyActivity posts this event when it is backed out of or destroyed, so leaving it
     * without agreeing also closes this activity.
     */
    private final Object busListener = new Object() {
        public void onEventMainThread(PrivacyStateChangedEvent event) {
            if (!ConsentHelper.isPrivacyAgreed()) {
                finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        SecurityApplication.getEventBus().unregister(busListener);
        super.onDestroy();
    }
}
