/*
 * Lists every entry that can appear on the settings screen. Each constant has a preference key
 * string and the string resource used for its title. Titles are read from resources with the given
 * Context, and getTitleHtml parses them as HTML so a title string can carry markup such as
 * emphasis.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.elrevex.security.R;

public enum SettingItemType {

    REAL_TIME_PROTECTION( "real_time_protection", R.string.settings_real_time_protection ),
    
    /**
     * The title reuses the dialog title string rather than a separate settings string.
     */
    ADVANCED_PROTECTION( "advanced_protection", R.string.settings_advanced_protection_dialog_title ),

    IGNORE_LIST( "ignore_list", R.string.settings_ignore_list ),

    BROWSER_HISTORY( "browser_history", R.string.settings_browser_history ),
    SEARCH_HISTORY( "search_history", R.string.settings_search_history ),
    CLIPBOARD_CONTENT( "clipboard_content", R.string.settings_clipboard_content ),
    LANGUAGE( "language", R.string.settings_language ),
    UPDATE( "update", R.string.settings_update ),
    USER_EXPERIENCE_PROGRAM( "user_experience_program", R.string.settings_user_experience_program ),
    WIFI_STRANGE( "wifi_strange", R.string.settings_wifi_strange ),
    WIFI_RISK( "wifi_risk", R.string.settings_wifi_risk ),
    ONGOING_NOTIFICATION( "ongoing_notification", R.string.settings_ongoing_notification ),

    SETTING_UPDATE( "setting_update", R.string.menu_update ),
    SETTIING_ABOUT( "setting_about", R.string.menu_about ),
    ;

    private String mPreferenceKey;
    private int mTitleResId;

    private SettingItemType( String preferenceKey, int titleResId ) {
        mPreferenceKey = preferenceKey;
        mTitleResId = titleResId;
    }

    public String getPreferenceKey() {
        return mPreferenceKey;
    }

    public String getTitle( Context context ) {
        return context.getResources().getString( mTitleResId );
    }
    
    public Spanned getTitleHtml( Context context ) {
        // A title with no markup comes back as plain text; entities in the resource are decoded.
        return Html.fromHtml( getTitle( context ) );
    }
}
