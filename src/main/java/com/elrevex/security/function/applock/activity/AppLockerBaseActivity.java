/*
 * Base for app-lock screens that finishes the activity whenever an ExitEvent arrives on the
 * application event bus. The subscriber is registered in onCreate and unregistered in onDestroy,
 * so subclasses overriding these must call super.
 */
package com.elrevex.security.function.applock.activity;

import android.os.Bundle;

import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.application.SecurityApplication;

import unnamed.EventSubscriber;
import unnamed.ExitEvent;

public  class AppLockerBaseActivity extends BaseActivity {

    private final EventSubscriber finishSubscriber = new EventSubscriber<ExitEvent>() {
        public void onEventMainThread(ExitEvent event) {
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecurityApplication.getEventBus().register(finishSubscriber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SecurityApplication.getEventBus().unregister(finishSubscriber);
    }
}
