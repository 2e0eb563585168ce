package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elrevex.security.R;

/**
 * The ad card shown on the lock screen in place of the big app icon.
 */
public class LockerAdsView {
    private final View root;
    private final TextView titleView;
    private final TextView descView;
    private AdHolder adHolder;

    public LockerAdsView(Context context, View root) {
        this.root = root;
        this.titleView = (TextView) root.findViewById(R.id.app_lock_ads_title);
        this.descView = (TextView) root.findViewById(R.id.app_lock_ads_desc);
    }

    public void setAdHolder(AdHolder holder) {
        this.adHolder = holder;
        AdItem item = holder != null ? holder.getAdItem() : null;
        titleView.setText(item != null && !TextUtils.isEmpty(item.getTitle()) ? item.getTitle() : "");
        descView.setText(item != null && !TextUtils.isEmpty(item.getDescription()) ? item.getDescription() : "");
        root.setVisibility(holder != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the card and lets the ad go, so the next lock screen takes a fresh one.
     */
    public void dismissAd() {
        root.setVisibility(View.GONE);
        if (adHolder != null) {
            adHolder.setState(AdHolder.STATE_RELEASED);
            adHolder = null;
            AdManager.getInstance().clearCurrentAd();
        }
    }
}
