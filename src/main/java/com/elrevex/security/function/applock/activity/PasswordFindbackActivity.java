/*
 * Lets the user recover a forgotten app-lock password. onCreate binds the views and asks
 * AppLockManager for the stored email, which is shown once it arrives. Clicks either send an email
 * to the displayed address or pass the typed code to EmailSender.resetPassword. A subscriber on
 * the application event bus waits for a BooleanHolder. When its flag is true, the subscriber opens
 * the reset screen that matches the current lock mode and closes this activity. The subscriber is
 * registered in onCreate and removed in onDestroy.
 */
package com.elrevex.security.function.applock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;

import unnamed.AppLockCallback;
import unnamed.AppLockConfig;
import unnamed.AppLockManager;
import unnamed.BooleanHolder;
import unnamed.EmailSender;
import unnamed.EventSubscriber;
import unnamed.Logger;

public class PasswordFindbackActivity extends AppLockerBaseActivity implements View.OnClickListener {
    private RelativeLayout backLayout;

    private TextView emailView;

    private TextView sendEmailView;

    private EditText inputEdit;

    private TextView resetPwdView;

    EventSubscriber subscriber;

    @Override
    public void onClick(View v) {
        if (v == sendEmailView) {
            // Uses whatever text the email view holds at click time. Until the requestEmail
            // callback has run, that is the layout's initial text.
            EmailSender.sendEmail(this, emailView.getText().toString());
        }
        if (v == resetPwdView) {
            EmailSender.resetPassword(inputEdit.getText().toString());
        }
        if (v == backLayout) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_findback);

        emailView = (TextView) findViewById(R.id.forget_email);

        sendEmailView = (TextView) findViewById(R.id.forget_send_email);
        sendEmailView.setOnClickListener(this);

        inputEdit = (EditText) findViewById(R.id.forget_edit);

        resetPwdView = (TextView) findViewById(R.id.forget_reset_pwd);
        resetPwdView.setOnClickListener(this);


        backLayout = (RelativeLayout) findViewById(R.id.common_title_back_and_text);
        backLayout.setOnClickListener(this);

        TextView mainTitle = (TextView) findViewById(R.id.common_title_main_text);
        mainTitle.setText(getString(R.string.forget_title));

        // The result is posted to the main thread before it touches emailView, because Android
        // views may only be changed on the UI thread.
        AppLockManager.getInstance().requestEmail(new AppLockCallback() {
            @Override
            public void onResult(final String email) {
                SecurityApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        emailView.setText(email);
                    }
                });
            }
        });

        subscriber = new EventSubscriber() {
            @Override
            public void onEventMainThread(Object object) {
                // The bus never calls this Object form (EventDispatcher skips Object parameters);
                // it only forwards to the BooleanHolder overload.
                onEventMainThread((BooleanHolder) object);
            }

            // A false flag is ignored. For a true flag, mode 1 starts the reset flow and mode 2
            // opens SetPasswordActivity. Any other mode opens nothing, but the activity still
            // finishes.
            public void onEventMainThread(BooleanHolder object) {
                if (object.enabled) {
                    int type = AppLockConfig.getInstance().getLockMode();
                    Logger.debug("jdoe", "Password find back reset: " + type);
                    if (1 == type) {
                        InitializationPasswordActivity.startResetPassword();
                    } else if (2 == type) {
                        startActivity(SetPasswordActivity.createIntent(PasswordFindbackActivity.this));
                    }
                    finish();
                }
            }
        };
        // Pairs with the unregister call in onDestroy. If it stayed registered, the bus would keep
        // calling back into a destroyed activity.
        SecurityApplication.getEventBus().register(subscriber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscriber != null) {
            SecurityApplication.getEventBus().unregister(subscriber);
        }
    }
}
