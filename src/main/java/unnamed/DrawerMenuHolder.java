/*
 * Looks up each label in the main drawer menu by resource id and fills it with its string
 * resource. The constructor finds every view first and then calls applyTexts, so the labels are
 * set as soon as the holder exists. applyTexts overrides the base controller's method and only
 * sets text, so it can be called again to reapply the same strings without another lookup.
 */
package unnamed;

import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;

public class DrawerMenuHolder extends BaseViewController {

    TextView logoText;
    TextView appLockerText;
    TextView deepScanText;
    TextView notificationText;
    TextView cleanJunkText;
    TextView permissionText;
    TextView intruderText;
    TextView rateText;
    TextView feedbackText;
    TextView aboutText;
    TextView settingsText;

    protected DrawerMenuHolder(BaseActivity context) {
        super(context);
        // Each cast assumes the view found for that id is a TextView; a different widget type
        // would throw ClassCastException here, before any text is set.
        logoText = (TextView) ViewFinder.find(context, R.id.main_drawer_header_logo);
        appLockerText = (TextView) ViewFinder.find(context, R.id.main_drawer_app_locker_text);
        deepScanText = (TextView) ViewFinder.find(context, R.id.main_drawer_deep_scan_text);
        notificationText = (TextView) ViewFinder.find(context, R.id.main_drawer_notification_manager_text);
        cleanJunkText = (TextView) ViewFinder.find(context, R.id.main_drawer_clean_junk_text);
        permissionText = (TextView) ViewFinder.find(context, R.id.main_drawer_permission_scan_text);
        intruderText = (TextView) ViewFinder.find(context, R.id.main_drawer_intruder_text);
        rateText = (TextView) ViewFinder.find(context, R.id.main_drawer_rate_text);
        feedbackText = (TextView) ViewFinder.find(context, R.id.main_drawer_feedback_text);
        aboutText = (TextView) ViewFinder.find(context, R.id.main_drawer_about_text);
        settingsText = (TextView) ViewFinder.find(context, R.id.main_drawer_settings_text);
        // Runs last, after every field is assigned, because applyTexts dereferences all eleven
        // fields and would fail on any that were still null.
        applyTexts();
    }

    @Override
    public void applyTexts() {
        logoText.setText(R.string.app_name);
        appLockerText.setText(R.string.drawer_item_app_locker);
        deepScanText.setText(R.string.drawer_item_deep_scan);
        notificationText.setText(R.string.drawer_item_notification_manager);
        // The clean-junk row's label comes from the memory-boost string resource, not a clean-junk
        // one.
        cleanJunkText.setText(R.string.drawer_item_memory_boost);
        permissionText.setText(R.string.drawer_item_permission_scan);
        intruderText.setText(R.string.drawer_item_intruder);
        rateText.setText(R.string.drawer_item_rate);
        feedbackText.setText(R.string.menu_feedback);
        aboutText.setText(R.string.menu_about);
        settingsText.setText(R.string.common_settings);
    }
}
