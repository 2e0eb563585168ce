package unnamed;

import com.elrevex.security.activity.BaseActivity;

/**
 * Presenter half of a presenter/view pair: the constructor builds the view through
 * createViewHolder, and refreshTexts re-applies the view's strings.
 */
public abstract class BasePresenter {

    protected BaseActivity activity;
    protected BaseViewController view;

    public BasePresenter(BaseActivity activity) {
        this.activity = activity;
        this.view = createViewHolder(activity);
    }

    protected abstract BaseViewController createViewHolder(BaseActivity activity);

    public BaseActivity getActivity() {
        return activity;
    }

    public void refreshTexts() {
        if (view != null) {
            view.applyTexts();
        }
    }
}
