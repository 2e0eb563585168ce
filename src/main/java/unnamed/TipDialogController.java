/*
 * Shows the language-switch dialog on its activity, dismissing any dialog it still shows and
 * recording the tip as shown each time one is displayed.
 */
package unnamed;

import com.elrevex.security.activity.BaseActivity;

public class TipDialogController extends BaseViewController {

    private ConfirmDialog dialog;

    @Override
    public void onCreateContent() {

    }

    protected TipDialogController(BaseActivity activity) {
        super(activity);
    }

    public void showTip(LanguageTipper.TipBean tipBean) {
        BaseActivity activity = getActivity();
        // A finishing activity gets no dialog and the tip is not recorded, so it can be offered
        // again on a later start.
        if (!activity.isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = LanguageTipper.buildTipDialog(activity, tipBean);
            dialog.showFixedHeight();
            LanguageTipper.recordTipShown();
        }
    }
}
