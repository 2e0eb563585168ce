/*
 * Hosts the intruder gallery. createIntent builds an explicit intent, createDelegate supplies an
 * IntruderGalleryHost as the base activity's delegate, and onCreate applies the window style
 * before setting the layout.
 */
package com.elrevex.security.function.applock.intruder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseFragmentActivity;

import unnamed.ActivityDelegate;
import unnamed.IntruderGalleryHost;
import unnamed.ViewEffectUtil;

public class IntruderGalleryActivity extends BaseFragmentActivity {
    public static Intent createIntent(Context context) {
        // No FLAG_ACTIVITY_NEW_TASK is set here, so a caller using a non-Activity context must add
        // it.
        return new Intent(context, IntruderGalleryActivity.class);
    }

    @Override
    protected ActivityDelegate createDelegate() {
        return new IntruderGalleryHost(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewEffectUtil.applyWindowStyle(this);
        setContentView(R.layout.activity_intruder_gallery);
    }
}
