/*
 * Shows the permission details for one app. The app in the launching intent goes to the shared
 * loader, and then the navigator delegate shows a group page, which is group 1 when the intent has
 * no group extra.
 */
package com.elrevex.security.scan.permission;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseFragmentActivity;
import com.elrevex.security.scan.permission.bean.AppBean;

import unnamed.ActivityDelegate;
import unnamed.PermissionInfoLoader;
import unnamed.PermissionPageNavigator;
import unnamed.ViewFinder;

public class PermissionDetailActivity extends BaseFragmentActivity {
    @Override
    protected ActivityDelegate createDelegate() {
        return new PermissionPageNavigator(this);
    }

    private void applyGroup(int groupId) {
        // The cast assumes the delegate is the PermissionPageNavigator built in createDelegate, so
        // both methods must change together.
        PermissionPageNavigator pager = (PermissionPageNavigator) getDelegate();
        pager.showPage(groupId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission_detail);
        Intent intent = getIntent();
        if (intent != null) {
            // getParcelableExtra returns null when the extra is absent, and that null is passed on
            // to loadAppDetail as is.
            AppBean appGroup = intent.getParcelableExtra("key_group_app");
            // The app detail is loaded before the group page is chosen, so the page is shown after
            // the loader has the app.
            PermissionInfoLoader.getInstance().loadAppDetail(appGroup);
            applyGroup(intent.getIntExtra("key_group", 1));
        }

        bindBackButton();
    }

    private void bindBackButton() {
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
