/*
 * Shows short toasts through a single lazily created instance that reuses one Toast, built from
 * the application context on first use.
 */
package unnamed;

import android.widget.Toast;

import com.elrevex.security.application.SecurityApplication;

public class ToastUtil {
    /** 单例 */
    private static ToastUtil instance = null;
    /** 显示toast */
    private Toast toast;

    private ToastUtil() {
    }

    public static ToastUtil getInstance() {
        if (instance == null) {
            instance = new ToastUtil();
        }
        return instance;
    }

    /**
     * 显示文字
     */
    public void showMessage(int stringId) {
        // Reusing one Toast means a new message replaces the text of the current one instead of
        // queueing another toast behind it.
        if (null == toast) {
            toast = Toast.makeText(SecurityApplication.getAppContext(), "", Toast.LENGTH_SHORT);
        }
        // The argument is a string resource id, not literal text.
        toast.setText(stringId);
        toast.show();
    }

}
