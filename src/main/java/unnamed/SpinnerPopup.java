package unnamed;

import android.app.Dialog;
import android.content.Context;

import java.util.List;

/**
 * The choice list a FeedbackSpinner opens: items, the selected one, a title and a negative button.
 * build() lays the list out once the items are set.
 */
public abstract class SpinnerPopup extends Dialog {

    public SpinnerPopup(Context context) {
        super(context);
    }

    public abstract void setSelected(String item);

    public abstract void setItems(List items);

    public abstract void build();

    public abstract void setNegativeButton(String text, SpinnerCancelListener listener);
}
