/*
 * Shows the feedback common-problems page: the layout is inflated, the header gets its title and
 * this activity as the one its back tap finishes, and the embedded web view is initialised before
 * a page is loaded into it.
 */
package com.sytadex.go.feedback.fdbk.web;

import android.os.Bundle;
import android.text.TextUtils;

import com.sytadex.go.feedback.common.BaseActivity;
import com.sytadex.go.feedback.widget.HeaderView;

import unnamed.ConfigHolder;

/**
 * 反馈界面的常见问题页面，用来显示后台的常见问题反馈网页内容
 * 
 */
public class FeedbackCommonProblemActivity extends BaseActivity {

    private HeaderView headerView;
    private MessageCenterWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout("feedback_commonproblem_activity_layout.xml");

        headerView = (HeaderView) findTaggedView("feedback_title");
        headerView.setTitle(getStringByName("feedback_problem"));
        headerView.setContext(this);

        webView = (MessageCenterWebView) findTaggedView("feedback_common_problem_webview");
        webView.initWebView();
        // The configured channelName is used as the page address; when it is null or empty, a
        // fixed help page is loaded instead.
        String url = ConfigHolder.getInstance().channelName;
        url = TextUtils.isEmpty(url) ? "http://help.example/dynamic/pros/summary.html" : url;
        webView.loadPage(url);
    }

}
