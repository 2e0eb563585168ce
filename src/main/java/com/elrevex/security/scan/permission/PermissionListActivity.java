/*
 * Lists sensitive apps in one of two groupings, and the more button switches between them. The
 * shared SensitiveAppManager holds the app lists and the MainPageNavigator delegate renders the
 * pages. onCreate fills the manager from the intent, wires the buttons, shows the first page and
 * then the count header. Each display and toggle sends a statistics event whose id depends on the
 * current mode.
 */
package com.elrevex.security.scan.permission;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseFragmentActivity;

import java.util.List;

import unnamed.ActivityDelegate;
import unnamed.MainPageNavigator;
import unnamed.SensitiveAppManager;
import unnamed.StatisticsReporter;
import unnamed.Statistics101Bean;
import unnamed.ViewFinder;

public class PermissionListActivity extends BaseFragmentActivity {
    /**
     * Takes the values 1 and 2, and the click handler flips between them. In the event ids, 1 goes
     * with the byapp ids and 2 with the bypri ids.
     */
    public int mode = 1;
    private TextView moreText;

    private void refreshList(int type, boolean isEnter) {
        updateTitle();
        MainPageNavigator pager = (MainPageNavigator) getDelegate();
        pager.showPage(type, isEnter);
    }

    private void logStatisticsSimple(String type) {
        Statistics101Bean reportStatistics = new Statistics101Bean();
        reportStatistics.operateId = type;
        reportStatistics.entrance = "1";
        StatisticsReporter.report(reportStatistics);
    }

    private void initData() {
        // Entrance "1" marks the first display; logResultShow reports the same ids with entrance
        // "2" after a toggle.
        logStatisticsSimple(mode == 1 ? "byapp_result_show" : "bypri_result_show");
        refreshList(mode, false);
    }

    private void bindActions() {
        // 返回按钮
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // more图标
        moreText = (TextView) ViewFinder.find(this, R.id.ib_more);
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both reports run before mode flips, so they read the old mode. From mode 1 they
                // send byapp_bypri_cli and bypri_result_show, which names the page about to
                // appear.
                logMoreClick();
                logResultShow();

                mode = mode == 1 ? 2 : 1;
                // showAppCount puts back the count title and makes the subtitle visible again,
                // which showTitle may have hidden.
                showAppCount(appModel.getSensitiveCount());
                refreshList(mode, false);
            }
        });
    }

    private SensitiveAppManager appModel;

    private void updateTitle() {
        // The label names the grouping that is not shown: mode 1 shows the privacy-group text
        // because a click leads to mode 2.
        moreText.setText(mode == 1 ? getResources().getText(R.string.permission_list_group_privacy) : getResources().getText(R.string.permission_list_group_app));
    }


    private void logMoreClick() {
        Statistics101Bean reportStatistics = new Statistics101Bean();
        reportStatistics.operateId = mode == 1 ? "byapp_bypri_cli" : "bypri_result_cli";
        StatisticsReporter.report(reportStatistics);
    }

    private void logResultShow() {
        Statistics101Bean reportStatistics = Statistics101Bean.create();
        reportStatistics.operateId = mode == 1 ? "bypri_result_show" : "byapp_result_show";
        reportStatistics.entrance = "2";
        StatisticsReporter.report(reportStatistics);
    }



    @Override
    protected ActivityDelegate createDelegate() {
        return new MainPageNavigator(this);
    }

    public void showAppCount(int count) {
        // The format string takes the count, for example 3 sensitive apps fills the app-count text
        // with 3.
        String desc = String.format(getResources().getString(R.string.permission_list_app_count), count);
        titleView.setText(desc);
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(R.string.permission_list_desc);
    }

    public void showTitle(String title) {
        titleView.setText(title);
        subtitleView.setVisibility(View.GONE);
    }

    public void showTitleAndSubtitle(String title, String subTitle) {
        titleView.setText(title);
        moreText.setVisibility(View.VISIBLE);
        subtitleView.setText(subTitle);
        subtitleView.setVisibility(View.VISIBLE);
    }

    private TextView titleView;
    private TextView subtitleView;

    /**
     * Fetches the shared manager if onCreate did not, stores the normal apps and redraws page 1
     * with isEnter true. mode is left as it is, so the more label still follows the current mode.
     */
    public void setData(List normalApps) {
        if (appModel == null) {
            appModel = SensitiveAppManager.getInstance();
        }
        appModel.setNormalApps(normalApps);
        refreshList(1, true);
    }

    public void initViews() {
        titleView = (TextView) ViewFinder.find(this, R.id.tv_title);
        subtitleView = (TextView) ViewFinder.find(this, R.id.tv_subtitle);
        // Shows 0 when no manager exists yet.
        showAppCount(appModel != null ? appModel.getSensitiveApps().size() : 0);

    }

    public void hideMore() {
        moreText.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_list);

        Intent intent = getIntent();
        if (intent != null) {
            appModel = SensitiveAppManager.getInstance();
            appModel.setSensitiveFromIntent(intent);
        }

        // Order matters. bindActions sets moreText, which updateTitle reads inside initData's
        // refreshList. initViews runs last, so the title views are only set up after the first
        // page is requested.
        bindActions();
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
