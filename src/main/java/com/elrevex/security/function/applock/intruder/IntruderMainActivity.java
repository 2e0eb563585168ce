/*
 * Main intruder screen. Its behaviour is delegated to IntruderMainHost. A SystemDialogReceiver
 * created in onCreate finishes the activity when home, recent apps or screen lock is reported.
 * Back is offered to the delegate first. onDestroy unregisters the receiver without calling finish
 * again.
 */
package com.elrevex.security.function.applock.intruder;

import android.os.Bundle;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseFragmentActivity;

import unnamed.ActivityDelegate;
import unnamed.HomeKeyListener;
import unnamed.IntruderMainHost;
import unnamed.SystemDialogReceiver;
import unnamed.ViewEffectUtil;

public class IntruderMainActivity extends BaseFragmentActivity {

    private SystemDialogReceiver helper = null;

    /**
     * isFinish is true for the home, recent-apps and lock callbacks, which must close the screen.
     * onDestroy passes false because the activity is already being torn down.
     */
    private void releaseHelper(boolean isFinish) {
        if ( null != helper ) {
            helper.unregister();
        }
        if ( isFinish ) {
            finish();
        }
    }

    @Override
    protected ActivityDelegate createDelegate() {
        return new IntruderMainHost(this);
    }

    public void initHelper() {
        helper  = new SystemDialogReceiver(this, new HomeKeyListener()  {
            @Override
            public void onHomeKey()  {
                releaseHelper(true);
            }

            @Override
            public void onRecentApps() {
                releaseHelper(true);
            }

            @Override
            public void onLock() {
                releaseHelper(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The delegate gets the first chance at back. Only when it declines does default handling
        // run, and an IllegalStateException from it is printed instead of crashing.
        if (!getDelegate().handleBackPressed()) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewEffectUtil.applyWindowStyle(this);
        setContentView(R.layout.activity_intruder_main);

        initHelper();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseHelper(false);
    }
}
