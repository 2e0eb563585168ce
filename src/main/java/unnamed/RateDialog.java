/*
 * Rate-the-app prompt whose showing is limited by two stored values: a show counter and the time
 * of the last dismissal. show() asks canShowRate() and raises the counter. The no button and back
 * record a dismissal time. The yes button opens the rating flow and stamps the static shownTime.
 * checkResumeTimer() later compares that stamp with the current time and either records a
 * dismissal or retires the prompt by setting the counter to 3. Statistics events are tagged by
 * whether the no button has been hidden.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;

public class RateDialog extends BaseDialog {

    /**
     * Static so the rate-click time outlives this dialog instance and can be read by
     * checkResumeTimer() on whichever RateDialog is asked; 0 means no click is pending.
     */
    private static long shownTime;
    private Prefs prefs = Prefs.open(SecurityApplication.getAppContext());
    private TextView titleView;
    private TextView descTitleView;
    private TextView descView;
    private TextView noButton;
    private TextView yesButton;
    private AnimationDrawable starAnimation;

    public RateDialog(Activity activity) {
        super(activity, false);
        initViews();
    }

    // Shown at most twice: first when never dismissed, again exactly two days after the last dismissal.
    public static boolean canShowRate() {
        Prefs prefs = Prefs.open(SecurityApplication.getAppContext());

        // The counter goes up on each show and is set to 3 by checkResumeTimer(), so any value of
        // 2 or more blocks the prompt for good.
        int count = prefs.getInt("com.evrotia.security.key.rate.count", 0);
        if (count < 2) {
            long last = prefs.getLong("com.evrotia.security.key.rate.last", 0);
            // A zero timestamp means no dismissal was ever recorded, so the prompt may show at any
            // time while the counter allows it.
            if (last == 0) {
                return true;
            }

            // Whole days elapsed, truncated by integer division: a dismissal 50 hours ago gives 2
            // and allows a show, while 47 hours gives 1 and 72 hours gives 3, so the window runs
            // only from hour 48 to just before hour 72.
            long day = (System.currentTimeMillis() - prefs.getLong("com.evrotia.security.key.rate.last", 0)) / 1000 / 60 / 60 / 24;
            if ((int) day == 2) {
                return true;
            }
        }
        return false;
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(SecurityApplication.getAppContext());
        View content = inflater.inflate(R.layout.dialog_googleplay_like, null);
        titleView = (TextView) content.findViewById(R.id.googleplay_like_rate_title);
        descTitleView = (TextView) content.findViewById(R.id.googleplay_like_desc_title);
        descView = (TextView) content.findViewById(R.id.googleplay_like_desc);
        ImageView starButton = (ImageView) content.findViewById(R.id.googleplay_like_star);
        // The star background must be an AnimationDrawable, or the cast below throws; the
        // animation starts as soon as the views are built.
        starButton.setBackgroundResource(R.drawable.googleplay_like_star);
        starAnimation = (AnimationDrawable) starButton.getBackground();
        starAnimation.start();
        noButton = (TextView) content.findViewById(R.id.googleplay_like_no_btn);
        yesButton = (TextView) content.findViewById(R.id.googleplay_like_yes_btn);
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stamping the dismissal time starts the two-day wait that canShowRate() checks.
                recordRateDismissed();
                dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                SystemUtils.rateApp(SecurityApplication.getAppContext());
                new FingerGuide(SecurityApplication.getAppContext()).start();
                // Set after the rating flow is launched so checkResumeTimer() can tell a quick
                // return from a longer absence.
                shownTime = System.currentTimeMillis();
                reportRateClick();
            }
        });
        setContentView(content);
    }

    private boolean isNoButtonHidden() {
        return noButton.getVisibility() == View.GONE;
    }

    /**
     * Only the dismissal time is written, through the ensureEditor, put, applyAsync sequence used
     * for every write here; the counter is left as is.
     */
    private void recordRateDismissed() {
        prefs.ensureEditor();
        prefs.putLong("com.evrotia.security.key.rate.last", System.currentTimeMillis());
        prefs.applyAsync();
    }

    private void reportRateWin() {
        int count = prefs.getInt("com.evrotia.security.key.rate.count", 0);
        Statistics101Bean bean;
        // score_win1 while the no button is visible, score_win2 after hideNoButton(); entrance
        // carries the stored counter plus one.
        if (!isNoButtonHidden()) {
            bean = new Statistics101Bean("score_win1");
        } else {
            bean = new Statistics101Bean("score_win2");
        }
        bean.entrance = String.valueOf(count + 1);
        StatisticsReporter.report(bean);
    }

    private void reportRateClick() {
        int count = prefs.getInt("com.evrotia.security.key.rate.count", 0);
        Statistics101Bean bean;
        if (!isNoButtonHidden()) {
            bean = new Statistics101Bean("score_win1_rate");
        } else {
            bean = new Statistics101Bean("score_win2_rate");
        }
        // Unlike reportRateWin(), the counter is sent without adding one; the click can only
        // follow show(), which has already raised it.
        bean.entrance = String.valueOf(count);
        StatisticsReporter.report(bean);
    }

    // Coming back within five seconds of the rate click counts as a dismissal; otherwise the prompt is retired.
    public void checkResumeTimer() {
        Log.d(">>> BaseDialog", "onResume time:" + shownTime);
        // Runs once per rate click, because shownTime is cleared afterwards; 0 means the yes
        // button was not pressed since the last check.
        if (shownTime > 0) {
            if ((System.currentTimeMillis() - shownTime) < 5000) {
                Log.d(">>> BaseDialog", "onResume time:" + shownTime);
                recordRateDismissed();
            } else {
                prefs.ensureEditor();
                // A counter of 3 is above the limit of 2 in canShowRate(), so the prompt never
                // shows again.
                prefs.putInt("com.evrotia.security.key.rate.count", 3);
                prefs.applyAsync();
            }
            shownTime = 0;
        }
    }

    public void setDescTitle(String descTitle) {
        descTitleView.setText(descTitle);
    }

    public void hideNoButton() {
        noButton.setVisibility(View.GONE);
    }

    /**
     * Sets the title, description and button texts from resources; the description title is left
     * to setDescTitle().
     */
    public void applyStrings() {
        titleView.setText(R.string.googleplay_dialog_titel);
        descView.setText(R.string.googleplay_dialog_desc);
        noButton.setText(R.string.googleplay_dialog_no_btn);
        yesButton.setText(R.string.googleplay_dialog_yes_btn);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back counts as a dismissal, the same as the no button.
        recordRateDismissed();
    }

    @Override
    public void show() {
        // When canShowRate() is false, nothing is shown, counted or reported.
        if (canShowRate()) {
            super.show();
            int count = prefs.getInt("com.evrotia.security.key.rate.count", 0);
            prefs.ensureEditor();
            // Counting happens on show, not on answer, so two showings reach the limit checked by
            // canShowRate().
            prefs.putInt("com.evrotia.security.key.rate.count", (count + 1));
            prefs.applyAsync();
            reportRateWin();
        }
    }
}
