/*
 * Hosts the main intruder page: the constructor adds an IntruderMainFragment to the main content
 * container, and any fragment switch opens ImageSharePagerFragment there with the given arguments,
 * ignoring the fragment and class passed in.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.elrevex.security.R;

public class IntruderMainHost extends ActivityDelegate {

    public IntruderMainHost(FragmentActivity pHost) {
        super(pHost);
        addMainFragment();
    }

    @Override
    protected void switchFragment(BaseFragment pNewFragment, Class pDestClass, Bundle pParams) {
        ImageSharePagerFragment.showIn(R.id.intruder_main_fragment_content, pParams, getFragmentManager());
    }

    private void addMainFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.intruder_main_fragment_content, new IntruderMainFragment());
        transaction.commit();
    }
}
