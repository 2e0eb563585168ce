/*
 * Presenter whose createViewHolder supplies a HomeDrawerHolder, so the base presenter drives the
 * home screen's views.
 */
package unnamed;

import com.elrevex.security.activity.BaseActivity;

public class HomeDrawerController extends BasePresenter {

    public HomeDrawerController(BaseActivity context) {
        super(context);
    }

    @Override
    protected BaseViewController createViewHolder(BaseActivity context) {
        return new HomeDrawerHolder(context);
    }
}
