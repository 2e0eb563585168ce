package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.elrevex.security.activity.BaseFragmentActivity;

/**
 * Fragment hosted by a BaseFragmentActivity; asks the activity's delegate to switch pages.
 */
public class BaseFragment extends Fragment {

    /** Opens fragment class clazz with the given arguments through the host's delegate. */
    protected void switchFragment(Class clazz, Bundle bundle) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).getDelegate().switchFragment(this, clazz, bundle);
        }
    }

    /** Closes this page: pops the back-stack entry that showed it. */
    protected void finish() {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            manager.popBackStack();
        }
    }

    /** Back was pressed; returns true if the fragment closed something of its own (a menu). */
    protected boolean hideMenu() {
        return false;
    }
}
