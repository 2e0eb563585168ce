/*
 * Holds one browser bookmark or search for display, with an icon fallback and a duplicate test.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class BrowserEntry {

    public String title;
    public String url;
    public Drawable icon;
    public boolean hidden = false;

    public Drawable getIcon() {
        if (null == icon) {
            return BrowserUtils.getDefaultBrowserIcon();
        } else {
            return this.icon;
        }
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Compares by URL when this entry has one, otherwise by title; search entries have no URL, so
     * they match by title.
     */
    boolean isSameEntry(BrowserEntry entry) {
        if (!TextUtils.isEmpty(url)) {
            return TextUtils.equals(url, entry.url);
        }
        return TextUtils.equals(title, entry.title);
    }
}
