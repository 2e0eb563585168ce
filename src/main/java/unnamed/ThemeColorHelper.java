/*
 * Picks a background color by theme name: a fixed constant for the classic theme, a color resource
 * for the simple theme, and 0 for any other name. A null theme throws NullPointerException.
 */
package unnamed;

import android.content.Context;

import com.elrevex.security.R;

public class ThemeColorHelper {
    public static int getThemeBackgroundColor(Context context, String theme) {
        int color = 0;
        if (theme.equals("com.elrevex.security.internal.classic")) {
            color = 0xFF5D9CEC;
        } else if (theme.equals("com.elrevex.security.internal.simple")) {
            color = context.getResources().getColor(R.color.simple_theme_background_color);
        }
        return color;
    }
}
