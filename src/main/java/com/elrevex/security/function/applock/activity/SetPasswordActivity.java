/*
 * Screen for setting an app-lock password. onCreate inflates the graphic-password layout when the
 * int extra "password_type" is 0, which is also the value read when that extra is absent.
 */
package com.elrevex.security.function.applock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elrevex.security.R;

public class SetPasswordActivity extends AppLockerBaseActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts, because Android requires a
     * new task when an activity is started from such a context.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SetPasswordActivity.class);
        intent.putExtra("password_key", 0);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int passwordType = intent.getIntExtra("password_type", 0);
        if (passwordType == 0) {
            setContentView(R.layout.applock_activity_set_graphic_password);
        }
    }
}
