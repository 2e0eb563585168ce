/*
 * Runs the about screen: it shows the app's label and version, and turns taps on its links into
 * sharing, external pages, the privacy policy and analytics events. onCreate sets the layout,
 * makes the back button and title act as back, fills in the name and version, and makes the
 * activity the click listener for the link views. onClick switches on the view id and guards each
 * branch with a ClickThrottle. For the share button and the three external links it also reports a
 * side_about_cli event whose entrance marks which link was used.
 */
package com.elrevex.security;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevex.security.activity.BaseActivity;

import unnamed.ConsentHelper;
import unnamed.StatisticsReporter;
import unnamed.Statistics101Bean;
import unnamed.SystemUtils;
import unnamed.ViewFinder;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
    private void bindClickListeners() {
        ViewFinder.findView(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ViewFinder.findView(this, R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_app_name)).setText(SystemUtils.getPackageLabel(this, getPackageName()));
        ((TextView) findViewById(R.id.tv_app_version)).setText(
                String.format(this.getString(R.string.about_app_version), getVersionName()));
        ViewFinder.findView(this, R.id.ll_facebook).setOnClickListener(this);
        ViewFinder.findView(this, R.id.ll_google_play).setOnClickListener(this);
        ViewFinder.findView(this, R.id.ll_google_plus).setOnClickListener(this);
        ViewFinder.findView(this, R.id.tv_privacy).setOnClickListener(this);
        ViewFinder.findView(this, R.id.tv_trust_look).setOnClickListener(this);
        ViewFinder.findView(this, R.id.ib_share).setOnClickListener(this);
    }

    private String getVersionName() {
        PackageManager pm = getPackageManager();
        // Stays empty if the package manager cannot find this package.
        String versionName = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onClick(View v) {
        Log.d(">>> AboutActivity","click :"+v.getId());
        Statistics101Bean bean;
        // Entrance codes are facebook 1, google plus 2, google play 3 and share 4; privacy opens
        // the policy without a report.
        switch (v.getId()) {
            case R.id.ib_share:
                if (!new ClickThrottle().isRapidClick()){
                    shareApp();
                    bean = new Statistics101Bean();
                    bean.operateId = "side_about_cli";
                    bean.entrance = "4";
                    StatisticsReporter.report(bean);
                }
                break;
            case R.id.ll_facebook:
                if (!new ClickThrottle().isRapidClick()){
                    SystemUtils.openFacebookPage(this);
                    bean = new Statistics101Bean();
                    bean.operateId = "side_about_cli";
                    bean.entrance = "1";
                    StatisticsReporter.report(bean);
                }
                break;
            case R.id.ll_google_play:
                if (!new ClickThrottle().isRapidClick()){
                    SystemUtils.openMarketPage();
                    bean = new Statistics101Bean();
                    bean.operateId = "side_about_cli";
                    bean.entrance = "3";
                    StatisticsReporter.report(bean);
                }
                break;
            case R.id.ll_google_plus:
                if (!new ClickThrottle().isRapidClick()){
                    SystemUtils.openUrl("https://plus.google.com/u/1/communities/100000000000000000000");
                    bean = new Statistics101Bean();
                    bean.operateId = "side_about_cli";
                    bean.entrance = "2";
                    StatisticsReporter.report(bean);
                }
                break;
            case R.id.tv_privacy:
                if (!new ClickThrottle().isRapidClick()){
                    ConsentHelper.showPrivacyPolicy(this);
                }
                break;
            case R.id.tv_trust_look:
                if (!new ClickThrottle().isRapidClick()){
                }
                break;
        }
    }

    public void shareApp() {
        if (new ClickThrottle().isRapidClick()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The formatted subject, built from the app label, also titles the chooser.
        String subject = String.format(getString(R.string.about_share_title),
                SystemUtils.getPackageLabel(this, getPackageName()));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.about_share_content));
        try {
            startActivity(Intent.createChooser(intent, subject));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(),getString(R.string.about_share_failed),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the two setup calls, which look views up in it.
        setContentView(R.layout.activity_about);
        bindClickListeners();
        initViews();
    }

    // 两次点击间隔小于 300ms 时视为快速点击
    class ClickThrottle {
        /**
         * Starts at 0, so the first call on an instance sees an interval equal to the current
         * epoch time and returns false.
         */
        private long lastClickTime;

        private ClickThrottle() {
        }

        public boolean isRapidClick() {
            long currentTimeMilllis = System.currentTimeMillis();
            long interval = currentTimeMilllis - lastClickTime;
            // An interval of 0 or less, as with equal timestamps or a clock set back, counts as
            // not rapid and resets the reference.
            if (interval < 300 && interval > 0) {
                return true;
            } else {
                lastClickTime = currentTimeMilllis;
                return false;
            }
        }
    }
}
