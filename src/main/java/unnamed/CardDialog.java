package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.elrevex.security.R;

/**
 * Card-style dialog: a subclass builds its view in createView and wires its buttons to this
 * listener. The left button answers Activity.RESULT_CANCELED (0), any other button
 * Activity.RESULT_OK (-1); the answer goes to the result listener and the dialog closes.
 */
public abstract class CardDialog implements View.OnClickListener {

    /** Options set before show: enabled lets Back and outside taps close the dialog. */
    public static class Config {
        public boolean enabled;
    }

    public interface ResultListener {
        void onResult(CardDialog dialog, int resultCode, String message);
    }

    public interface OnButtonClickListener {
        void onButtonClick(CardDialog dialog, int button, String extra);
    }

    protected Context context;
    private Config config = new Config();
    private Dialog dialog;
    private ResultListener resultListener;
    private OnButtonClickListener buttonClickListener;

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    public void setOnResultListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    protected abstract View createView();

    public void show(Activity activity) {
        context = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createView());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(config.enabled);
        dialog.setCanceledOnTouchOutside(config.enabled);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int resultCode = v.getId() == R.id.btn_dialog_left ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (resultListener != null) {
            resultListener.onResult(this, resultCode, null);
        }
        if (buttonClickListener != null) {
            buttonClickListener.onButtonClick(this, resultCode, null);
        }
    }
}
