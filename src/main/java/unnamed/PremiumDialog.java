package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.security.R;

/**
 * The "subscription expired, renew?" prompt. Type 0 is the lapsed annual subscription.
 */
public class PremiumDialog extends ConfirmDialog {

    private final int type;

    public PremiumDialog(Activity activity, int type) {
        super(activity);
        this.type = type;
        setTitleRes(R.string.premium_dialog_title);
        setConfirmRes(R.string.premium_dialog_renew);
    }

    @Override
    protected void inflateContent(RelativeLayout parent) {
        TextView content = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.dialog_premium_layout, parent, false);
        parent.addView(content);
        content.setText(R.string.premium_dialog_content);
    }
}
