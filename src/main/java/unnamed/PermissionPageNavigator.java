/*
 * Adds the permission detail page into R.id.container for index 1; any other index commits
 * nothing.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elrevex.security.R;

public class PermissionPageNavigator extends ActivityDelegate {
    private FragmentManager fragmentManager;

    public PermissionPageNavigator(FragmentActivity activity){
        super(activity);
        fragmentManager = getFragmentManager();
    }

    public void showPage(final int index){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (1 == index) {
            PermissionDetailFragment fragment = PermissionDetailFragment.newInstance();
            // Uses add, not replace, so each call puts another detail fragment on top of what the
            // container already holds, and nothing joins the back stack.
            ft.add(R.id.container, fragment, fragment.getClass().getSimpleName());
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void switchFragment(BaseFragment fragment, Class clazz, Bundle bundle) {

    }
}
