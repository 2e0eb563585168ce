package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elrevex.security.R;

/**
 * The privacy consent given on the first start, and the user experience program (UEP) choice
 * that allows statistics to be sent.
 */
public class ConsentHelper {

    private static ConfigManager config() {
        return AppComponents.getInstance().getConfigManager();
    }

    public static boolean isPrivacyAgreed() {
        return config().getBoolean("key_agree_privacy", false);
    }

    public static void agreePrivacy() {
        config().putBoolean("key_agree_privacy", true);
    }

    /**
     * Consent for what is only done once the privacy terms were accepted.
     */
    public static boolean isEnabled() {
        return isPrivacyAgreed();
    }

    /**
     * Consent to the user experience program, which covers sending usage data.
     */
    public static boolean hasConsent() {
        return isPrivacyAgreed() && config().getBoolean("key_join_uep", false);
    }

    public static void setJoinUep(boolean join) {
        config().putBoolean("key_join_uep", join);
    }

    public static void openPrivacyPolicy(Context context) {
        openUrl(context, context.getString(R.string.privacy_policy_url));
    }

    public static void showPrivacyPolicy(Context context) {
        openPrivacyPolicy(context);
    }

    public static void openUepAgreement(Context context) {
        openUrl(context, context.getString(R.string.uep_agreement_url));
    }

    /**
     * The settings entry of the user experience program shows its agreement.
     */
    public static void show(Context context) {
        openUepAgreement(context);
    }

    private static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
