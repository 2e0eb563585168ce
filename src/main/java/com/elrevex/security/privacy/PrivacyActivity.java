/*
 * Shows the start-up privacy consent screen. onCreate finds the views, hides some of them, wires
 * clicks and fills the texts. 400 ms later it plays a staggered slide-and-fade entrance that also
 * makes the hidden views visible. The two text links open the privacy policy or the UEP agreement
 * and set backSource. The start button stores the UEP choice, records agreement through
 * ConsentHelper and finishes. Back, refresh, start and destroy each post a
 * PrivacyStateChangedEvent so listeners can recheck consent. Showing the screen, the links, start
 * and leaving are all reported through StatisticsReporter.
 */
package com.elrevex.security.privacy;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.application.SecurityApplication;

import unnamed.CubicBezierInterpolator;
import unnamed.PrivacyStateChangedEvent;
import unnamed.ConsentHelper;
import unnamed.StatisticsReporter;
import unnamed.Statistics101Bean;

/**
 * 隐私页面
 */
public class PrivacyActivity extends BaseActivity implements View.OnClickListener {
    private TextView privacyPolicyText, startButton;
    private View iconView, nameView;
    private TextView descText, declarationText;
    private View joinUepContainer;
    private TextView joinUepText;
    private CheckBox joinUepCheckBox;
    /**
     * Records which link the user last opened: "0" none, "1" privacy policy, "2" UEP agreement. It
     * is sent with every back report.
     */
    private String backSource = "0";

    private void reportPolicyLink(boolean isAgree) {
        Statistics101Bean statistics = Statistics101Bean.create();
        statistics.operateId = "start_link_cli";
        // Entrance is "1" for the privacy policy link and "2" for the UEP agreement link.
        statistics.entrance = isAgree ? "2" : "1";
        StatisticsReporter.reportWithFlag(statistics, true);
    }

    private void reportEnter() {
        Statistics101Bean statistics = Statistics101Bean.create();
        statistics.operateId = "start_enter_cli";
        StatisticsReporter.reportWithFlag(statistics, true);
    }

    /**
     * Marks the policy text as selected and enables the start button together.
     */
    private void setStartEnabled(boolean enable) {
        privacyPolicyText.setSelected(enable);
        startButton.setEnabled(enable);
    }

    private void onAgreeComplete() {
    }

    private void onDecline() {
        ConsentHelper.openPrivacyPolicy(this);
        reportPolicyLink(false);
    }

    private void onAgree() {
        ConsentHelper.openUepAgreement(this);
        reportPolicyLink(true);
    }

    private AnimationSet createEnterAnimation() {
        AnimationSet animationSet = new AnimationSet(getApplicationContext(), null);
        // Slides the view up from one parent height below its final place (parent-relative Y from
        // 1 to 0) with no horizontal move. Together with the alpha fade from transparent to
        // opaque, both run over 1500 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_PARENT, 1, TranslateAnimation.RELATIVE_TO_PARENT, 0);
        translateAnimation.setDuration(1500);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(1500);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new CubicBezierInterpolator(0f, 1f, 0f, 1f));
        // Fill-after keeps each view at its final position and full opacity once the animation
        // ends.
        animationSet.setFillAfter(true);
        return animationSet;
    }

    private void playEntranceAnimations() {
        View[] animViews = {
                iconView,
                nameView,
                descText,
                startButton,
                joinUepContainer,
                privacyPolicyText,
                declarationText
        };
        for (int i = 0; i < animViews.length; i++) {
            View view = animViews[i];
            view.setVisibility(View.VISIBLE);
            AnimationSet animationSet = createEnterAnimation();
            // Each view starts 60 ms after the previous one: the icon at 0 ms and the declaration
            // text last at 360 ms. A new set is built per view because each needs its own start
            // offset.
            animationSet.setStartOffset(i * 60);
            view.startAnimation(animationSet);
        }
    }

    public void refreshTexts() {
        descText.setText(R.string.common_slogan);
        declarationText.setText(R.string.law_one_setting_about);
        startButton.setText(R.string.private_start);
        // Built with Html.fromHtml so that markup in these string resources is rendered as styled
        // text.
        privacyPolicyText.setText(Html.fromHtml(getString(R.string.privacy_start_by_agree_policy)));
        joinUepText.setText(Html.fromHtml(getString(R.string.private_join_uep)));
    }

    @Override
    public void refresh() {
        SecurityApplication.postEvent(new PrivacyStateChangedEvent());
        finish();
        super.refresh();
    }

    @Override
    public void onBackPressed() {
        reportBack();
        // Without agreement, the screen is closed through closeActivity instead of the normal back
        // handling. Either way, the event below is posted afterwards.
        if (!ConsentHelper.isPrivacyAgreed()) {
            closeActivity();
        } else {
            super.onBackPressed();
        }
        SecurityApplication.postEvent(new PrivacyStateChangedEvent());
    }

    @Override
    public void onClick(View v) {
        if (v.equals(privacyPolicyText)) {
            backSource = "1";
            onDecline();
        } else if (v.equals(joinUepText)) {
            backSource = "2";
            onAgree();
        } else if (v.equals(startButton)) {
            // The checkbox starts checked in onCreate, so the UEP choice is stored as joined
            // unless the user unchecks it. The choice is stored before agreement is recorded.
            ConsentHelper.setJoinUep(joinUepCheckBox.isChecked());
            ConsentHelper.agreePrivacy();
            SecurityApplication.postEvent(new PrivacyStateChangedEvent());
            onAgreeComplete();
            finish();
            // Still runs after finish(), which only schedules the close.
            reportEnter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        // Views
        privacyPolicyText = (TextView) findViewById(R.id.private_policy_tv);
        startButton = (TextView) findViewById(R.id.start_btn);
        // These views start invisible and are made visible only when the delayed entrance
        // animation runs.
        startButton.setVisibility(View.INVISIBLE);
        iconView = findViewById(R.id.icon);
        nameView = findViewById(R.id.name);
        descText = (TextView) findViewById(R.id.desc);
        declarationText = (TextView) findViewById(R.id.declaration);
        declarationText.setVisibility(View.INVISIBLE);
        joinUepContainer = findViewById(R.id.join_uep_container);
        joinUepContainer.setVisibility(View.INVISIBLE);
        joinUepCheckBox = (CheckBox) findViewById(R.id.join_uep_cb);
        joinUepCheckBox.setChecked(true);
        joinUepText = (TextView) findViewById(R.id.join_uep_tv);

        // Buttons
        startButton.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        joinUepText.setOnClickListener(this);
        joinUepCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // nothing
            }
        });


        // Settings
        setStartEnabled(true);

        // Entrance animation
        SecurityApplication.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                playEntranceAnimations();
            }
        }, 400);

        refreshTexts();

        reportShow();
    }

    @Override
    public void onDestroy() {
        SecurityApplication.postEvent(new PrivacyStateChangedEvent());
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving through Home or another app is also reported as a back, carrying the same
        // backSource.
        reportBack();
    }

    private void reportShow() {
        Statistics101Bean s = Statistics101Bean.create();
        s.operateId = "start_show";
        StatisticsReporter.reportWithFlag(s, true);
    }

    private void reportBack() {
        Statistics101Bean s = Statistics101Bean.create();
        s.operateId = "start_back";
        s.entrance = backSource;
        StatisticsReporter.reportWithFlag(s, true);
    }

}
