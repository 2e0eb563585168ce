/*
 * Collects the home screen's title, feature buttons, scan placeholders and footer views, and sets
 * their texts from string resources. The constructor only looks the views up and does not call
 * applyTexts, so the labels stay as the layout defines them until a caller runs applyTexts.
 * applyTexts overrides the base controller's method and can be run again to reapply the same
 * strings.
 */
package unnamed;

import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.view.FontFitTextView;
import com.elrevex.security.view.PanelView;

public class HomeDrawerHolder extends BaseViewController {

    TextView titleText;
    TextView brandText;
    /**
     * The two app-lock and Wi-Fi labels are FontFitTextView rather than plain TextView, and the
     * casts in the constructor require those exact types.
     */
    FontFitTextView lockText;
    FontFitTextView wifiText;
    PanelView scanButton;
    TextView virusHolder;
    TextView privacyHolder;
    TextView junksHolder;
    TextView poweredByText;
    TextView infoText;

    protected HomeDrawerHolder(BaseActivity context) {
        super(context);
        titleText = (TextView) ViewFinder.find(context, R.id.tv_home_title);
        brandText = (TextView) ViewFinder.find(context, R.id.tv_home_brand);
        lockText = (FontFitTextView) ViewFinder.find(context, R.id.rfl_app_lock_text);
        wifiText = (FontFitTextView) ViewFinder.find(context, R.id.rfl_wifi_security_text);
        scanButton = (PanelView) ViewFinder.find(context, R.id.pv_scan_button);
        virusHolder = (TextView) ViewFinder.find(context, R.id.tv_scan_virus_holder);
        privacyHolder = (TextView) ViewFinder.find(context, R.id.tv_scan_privacy_holder);
        junksHolder = (TextView) ViewFinder.find(context, R.id.tv_scan_junks_holder);
        poweredByText = (TextView) ViewFinder.find(context, R.id.tv_powered_by);
        infoText = (TextView) ViewFinder.find(context, R.id.tv_home_info);
    }

    @Override
    public void applyTexts() {
        titleText.setText(R.string.app_name);
        brandText.setText(R.string.main_brand);
        lockText.setText(R.string.app_lock_button_text);
        wifiText.setText(R.string.wifi_security);
        virusHolder.setText(R.string.scan_virus);
        privacyHolder.setText(R.string.scan_privacy);
        junksHolder.setText(R.string.scan_junk);
        poweredByText.setText(R.string.by_trustlook);
        infoText.setText(R.string.main_info_suspicious);
        // The scan button is a PanelView, not a TextView, so it receives no string here and is
        // told to refresh its own labels instead.
        scanButton.refreshLabels();
    }

}
