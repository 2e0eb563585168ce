/*
 * Swaps the page shown in R.id.scrollView: index 1 shows the app list, index 2 shows the
 * permission-group list, and any other index commits nothing.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elrevex.security.R;

public class MainPageNavigator extends ActivityDelegate {
    private FragmentManager fragmentManager;

    public MainPageNavigator(FragmentActivity activity) {
        super(activity);
        fragmentManager = getFragmentManager();
    }

    public void showPage(final int index, boolean fromPermission) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (1 == index) {
            AppListFragment fragment = AppListFragment.newInstance(fromPermission);
            // The app list joins the back stack only when opened from permissions, so Back then
            // restores the page it replaced.
            ft.replace(R.id.scrollView, fragment, fragment.getClass().getSimpleName());
            if (fromPermission) {
                ft.addToBackStack(null);
            }
            // commitAllowingStateLoss lets this run after state is saved, at the cost of losing
            // the change if the activity is restored.
            ft.commitAllowingStateLoss();
        } else if (2 == index) {
            PermissionListFragment fragment = PermissionListFragment.newInstance();
            ft.replace(R.id.scrollView, fragment, fragment.getClass().getSimpleName());
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void switchFragment(BaseFragment fragment, Class clazz, Bundle bundle) {

    }
}
