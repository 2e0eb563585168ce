/*
 * Connects LanguageTipper to the screen: the constructor registers an event subscriber and starts
 * the check. A TipShowEvent then either switches directly to a ready pack or has the view show the
 * dialog, while a TipRefreshEvent reruns the check. release unregisters the subscriber.
 */
package unnamed;

import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.application.SecurityApplication;

public class TipPresenter extends BasePresenter {

    private LanguageTipper tipHelper;
    private boolean tipShowing;

    private final Object eventSubscriber = new Object() {

        public void onEventMainThread(TipShowEvent event) {
            if (!tipShowing && tipHelper != null) {

                LanguageTipper.TipBean tipBean = tipHelper.getTipBean();
                if (tipBean != null) {

                    LanguageBean lang = tipBean.getLanguage();
                    if (lang != null) {

                        String localeKey = lang.getLocaleKey();

                        // A pack accepted by isPackageReady is switched to without asking.
                        // tipShowing is never reset here, so each presenter shows the dialog at
                        // most once.
                        if (AppComponents.getInstance().getLanguageManager().isPackageReady
                                (localeKey)) {
                            AppComponents.getInstance().getLanguageManager().switchLanguage
                                    (localeKey);

                        } else {
                            tipShowing = true;
                            ((TipDialogController) view).showTip(tipBean);
                        }
                    }
                }
            }
        }


        public void onEventMainThread(TipRefreshEvent event) {
            tipHelper.start(getActivity());
        }
    };

    public TipPresenter(BaseActivity activity) {
        super(activity);
        // start can post TipShowEvent before it returns, so the subscriber is registered first.
        SecurityApplication.getEventBus().register(eventSubscriber);
        tipHelper = new LanguageTipper();
        tipHelper.start(activity);
    }

    @Override
    protected BaseViewController createViewHolder(BaseActivity activity) {
        return new TipDialogController(activity);
    }

    public void release() {
        SecurityApplication.getEventBus().unregister(eventSubscriber);
        tipHelper.stop();
    }
}
