package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Translucent status bar: a screen that asks for it draws under the status bar, and its title
 * bars grow by the status bar height (applyStyle) and move their content below it (applyInsets).
 * On a screen without the translucent status bar the view methods change nothing.
 */
public class ViewEffectUtil {

    public static void applyWindowStyle(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** Makes a fixed-height bar taller by the status bar height. */
    public static void applyStyle(final View view) {
        int inset = getStatusBarInset(view);
        if (inset > 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                // Still inflating (onFinishInflate): the parent sets the params right after.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        applyStyle(view);
                    }
                });
            } else if (params.height > 0) {
                params.height += inset;
                view.setLayoutParams(params);
            }
        }
    }

    /** Moves the view's content below the status bar. */
    public static void applyInsets(View view) {
        int inset = getStatusBarInset(view);
        if (inset > 0) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + inset,
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /** Both at once, for a title bar that holds its own content. */
    public static void adjustTitleBar(View titleBar) {
        applyStyle(titleBar);
        applyInsets(titleBar);
    }

    private static int getStatusBarInset(View view) {
        if (view == null) {
            return 0;
        }
        Context context = view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return 0;
        }
        int flags = ((Activity) context).getWindow().getAttributes().flags;
        if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
            return 0;
        }
        int resId = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? view.getResources().getDimensionPixelSize(resId) : 0;
    }
}
