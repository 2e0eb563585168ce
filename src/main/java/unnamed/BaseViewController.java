package unnamed;

import com.elrevex.security.activity.BaseActivity;

/**
 * View half of a presenter/view pair; it holds the activity whose views it looks up.
 */
public abstract class BaseViewController {

    private final BaseActivity activity;

    protected BaseViewController(BaseActivity activity) {
        this.activity = activity;
        onCreateContent();
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public void onCreateContent() {
    }

    public void applyTexts() {
    }
}
