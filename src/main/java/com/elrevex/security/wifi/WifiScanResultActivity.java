/*
 * Shows the result of a WiFi check from a problem bit mask passed in the starting intent. It marks
 * each problem row with a risk icon and picks one headline by priority. showProblemIcons reveals
 * one row per set bit, then onCreate hides the rows that do not apply to the chosen headline. The
 * activity listens to WifiMonitor so the action button text follows connection changes. The button
 * starts a new scan when connected to a network other than the checked one, and otherwise opens
 * the system WiFi settings.
 */
package com.elrevex.security.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;

import unnamed.ClickGuard;
import unnamed.ViewFinder;
import unnamed.WifiMonitor;
import unnamed.WifiStatistics;

public class WifiScanResultActivity extends BaseActivity implements WifiMonitor.WifiStateListener {

    // Problem bits: 1 disconnected, 2 needs portal, 4 no internet, 8 no encryption, 16 weak signal
    private int problemFlags = 0;
    private WifiMonitor wifiManager = WifiMonitor.getInstance();
    /**
     * SSID of the network the results describe. When the intent lacks it, the value is null and
     * any connected network counts as a different one.
     */
    private String targetWifiName = null;

    private TextView issuesTitle;
    private TextView issuesFound;
    private ViewGroup contentLayout;
    private TextView actionText;

    /**
     * Each bit is tested on its own, so several rows can show. For example, flags 12 (4 + 8)
     * reveals the internet and security rows.
     */
    private void showProblemIcons()
    {
        final ViewGroup connectiveCon = (ViewGroup)findViewById(R.id.wifi_connective_container);
        final ViewGroup portalCon = (ViewGroup)findViewById(R.id.wifi_portal_container);
        final ViewGroup internetCon = (ViewGroup)findViewById(R.id.wifi_internet_container);
        final ViewGroup securityCon = (ViewGroup)findViewById(R.id.wifi_security_container);
        final ViewGroup strengthCon = (ViewGroup)findViewById(R.id.wifi_strength_container);

        final ImageView connectiveImg = (ImageView)findViewById(R.id.wifi_connective_image);
        final ImageView portalImg = (ImageView)findViewById(R.id.wifi_portal_image);
        final ImageView internetImg = (ImageView)findViewById(R.id.wifi_internet_image);
        final ImageView securityImg = (ImageView)findViewById(R.id.wifi_security_image);
        final ImageView strengthImg = (ImageView)findViewById(R.id.wifi_strength_image);

        if((problemFlags & 1) == 1)
        {
            connectiveImg.setImageResource(R.drawable.ic_risk);
            connectiveCon.setVisibility(View.VISIBLE);
        }

        if((problemFlags & 2) == 2)
        {
            portalImg.setImageResource(R.drawable.ic_risk);
            portalCon.setVisibility(View.VISIBLE);
        }

        if((problemFlags & 4) == 4)
        {
            internetImg.setImageResource(R.drawable.ic_risk);
            internetCon.setVisibility(View.VISIBLE);
        }

        if((problemFlags & 8) == 8)
        {
            securityImg.setImageResource(R.drawable.ic_risk);
            securityCon.setVisibility(View.VISIBLE);
        }

        if((problemFlags & 16) == 16)
        {
            strengthImg.setImageResource(R.drawable.ic_risk);
            strengthCon.setVisibility(View.VISIBLE);
        }
    }

    private void setupBackButton() {
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * The text changes to offer a scan only when the connected network differs from the checked
     * one. Otherwise the current text stays.
     */
    @Override
    public void onWifiConnected() {
        if (targetWifiName == null || !targetWifiName.equals(wifiManager.getShortSsid())) {
            actionText.setText(getString(R.string.wifi_scanning_result_scan_wifi, wifiManager.getShortSsid()));
        }
    }

    @Override
    public void onWifiDisconnected() {
        actionText.setText(getString(R.string.wifi_scanning_result_select_wifi));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_scan_result);

        contentLayout = (ViewGroup) findViewById(R.id.ll_content);
        issuesTitle = (TextView) findViewById(R.id.tv_issues_title);
        issuesFound = (TextView) findViewById(R.id.tv_issues_found);
        actionText = (TextView) findViewById(R.id.btn_action_text);

        setupBackButton();

        // The listener is added here and removed in onDestroy.
        WifiMonitor.getInstance().addListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // With no extra, the flags stay 0: no row is revealed and none of the headline
            // branches below runs.
            problemFlags = intent.getIntExtra("wifi-problems", 0);
            targetWifiName = intent.getStringExtra("wifi-name");
        }

        // Rows are revealed first, then the else-if chain keeps only the first matching problem in
        // the order 1, 4, 8, 16, 2. For flags 12, bit 4 wins: the no-internet headline, the danger
        // background, and the security and strength rows hidden. That leaves only the internet row
        // visible.
        showProblemIcons();
        final ViewGroup portalCon = (ViewGroup)findViewById(R.id.wifi_portal_container);
        final ViewGroup internetCon = (ViewGroup)findViewById(R.id.wifi_internet_container);
        final ViewGroup securityCon = (ViewGroup)findViewById(R.id.wifi_security_container);
        final ViewGroup strengthCon = (ViewGroup)findViewById(R.id.wifi_strength_container);

        // The disconnected case hides the four other rows and leaves only the connectivity row.
        if ((problemFlags & 1) == 1) {
            issuesTitle.setText(getString(R.string.wifi_scanning_result_title_no_wifi));
            issuesFound.setText(getString(R.string.wifi_scanning_result_desc_no_wifi));
            securityCon.setVisibility(View.GONE);
            strengthCon.setVisibility(View.GONE);
            portalCon.setVisibility(View.GONE);
            internetCon.setVisibility(View.GONE);
        } else if ((problemFlags & 4) == 4) {
            issuesTitle.setText(getString(R.string.wifi_scanning_result_title_no_internet));
            issuesFound.setText(getString(R.string.wifi_scanning_result_desc_no_internet, wifiManager.getShortSsid()));
            contentLayout.setBackgroundResource(R.drawable.bg_danger);
            securityCon.setVisibility(View.GONE);
            strengthCon.setVisibility(View.GONE);
        } else if ((problemFlags & 8) == 8) {
            issuesTitle.setText(getString(R.string.wifi_scanning_result_title_no_encryption));
            issuesFound.setText(getString(R.string.wifi_scanning_result_desc_no_encryption, wifiManager.getShortSsid()));
            contentLayout.setBackgroundResource(R.drawable.bg_danger);
            strengthCon.setVisibility(View.GONE);
            portalCon.setVisibility(View.GONE);
        } else if ((problemFlags & 16) == 16) {
            issuesTitle.setText(getString(R.string.wifi_scanning_result_title_bad_signal));
            issuesFound.setText(getString(R.string.wifi_scanning_result_desc_bad_signal));
            portalCon.setVisibility(View.GONE);
        } else if ((problemFlags & 2) == 2) {
            issuesTitle.setText(getString(R.string.wifi_scanning_result_title_need_portal));
            issuesFound.setText(getString(R.string.wifi_scanning_result_desc_need_portal, wifiManager.getShortSsid()));
        }

        clickFilter = new ClickGuard();
        findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ClickGuard drops rapid repeat taps, so only one activity starts per burst.
                if (clickFilter.isQuickClick(view)) {
                    return;
                }

                // The scan branch finishes this screen. The settings branch keeps it open, so the
                // listener can update the button text on return.
                if (wifiManager.isConnected() && (targetWifiName == null
                        || !targetWifiName.equals(wifiManager.getShortSsid())) ) {
                    WifiStatistics.reportProtectionClick(true);
                    Intent intent = new Intent(getApplicationContext(), WifiScanActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    WifiStatistics.reportProtectionClick(false);
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
            }
        });

        WifiStatistics.reportProtectionShow(true);
    }

    @Override
    protected void onDestroy() {
        // Matches the addListener in onCreate.
        WifiMonitor.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Assigned in onCreate before the action button's listener can use it.
     */
    private ClickGuard clickFilter;
}
