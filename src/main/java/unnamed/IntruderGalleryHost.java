/*
 * Hosts the intruder gallery in an activity: the constructor adds an IntruderGalleryFragment once,
 * and any fragment switch opens ImageSharePagerFragment in the same container with the given
 * arguments.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.elrevex.security.R;

public class IntruderGalleryHost extends ActivityDelegate {

    public IntruderGalleryHost(FragmentActivity pHost) {
        super(pHost);
        addGalleryFragment();
    }

    @Override
    protected void switchFragment(BaseFragment pNewFragment, Class pDestClass, Bundle pParams) {
        ImageSharePagerFragment.showIn(R.id.intruder_gallery_fragment_content, pParams, getFragmentManager());
    }

    private void addGalleryFragment() {
        // The fragment is tagged with this class's simple name, so a fragment already restored
        // under that tag is not added a second time.
        if (getFragmentManager().findFragmentByTag(IntruderGalleryHost.class.getSimpleName()) != null) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.intruder_gallery_fragment_content, new IntruderGalleryFragment(),
                IntruderGalleryHost.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }
}
