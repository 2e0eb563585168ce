package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Screen logic of a BaseFragmentActivity: owns its fragments, switches between them when a
 * fragment asks, and gets the first say on new intents and Back.
 */
public abstract class ActivityDelegate {
    private final FragmentActivity activity;

    public ActivityDelegate(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public FragmentManager getFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    /** A new intent reached the activity; delegates that take intents override this. */
    public void handleIntent(Intent intent) {
    }

    /**
     * Offers Back to the topmost visible BaseFragment. Returns true when it consumed it, false to
     * let the activity handle it.
     */
    public boolean handleBackPressed() {
        List<Fragment> fragments = getFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BaseFragment && fragment.isVisible()) {
                return ((BaseFragment) fragment).hideMenu();
            }
        }
        return false;
    }

    /** Called by a fragment of this screen that wants to open fragment class clazz with bundle. */
    protected abstract void switchFragment(BaseFragment fragment, Class clazz, Bundle bundle);
}
