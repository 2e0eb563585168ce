package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * findViewById without the cast at each call site.
 */
public class ViewFinder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public static <T extends View> T findView(Activity activity, int id) {
        return find(activity, id);
    }

    public static <T extends View> T findChildView(View parent, int id) {
        return find(parent, id);
    }
}
