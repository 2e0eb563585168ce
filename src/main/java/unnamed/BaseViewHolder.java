package unnamed;

import android.view.View;

/**
 * Holder of one list row: keeps the row's root view and looks up children in it.
 */
public class BaseViewHolder {
    private View rootView;

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public View getRootView() {
        return rootView;
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }
}
