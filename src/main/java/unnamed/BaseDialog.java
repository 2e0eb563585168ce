/*
 * Dialog base that keeps its owning Activity for string lookups and lets callers size and position
 * the window. The shorter constructors fall through to the full one with the base dialog theme
 * and, by default, no closing on an outside touch.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import com.elrevex.security.R;

public abstract class BaseDialog extends Dialog{

	protected Activity activity;

	public BaseDialog(Activity context) {
		this(context, false);
	}
	
	public BaseDialog(Activity context, boolean cancelable) {
		this(context, R.style.base_dialog_theme, cancelable);
	}
	
	public BaseDialog(Activity activity, int theme, boolean cancelable) {
		super(activity, theme);
		this.activity = activity;
		// The flag only governs closing when the user touches outside the window; back-key
		// cancelling keeps Dialog's default.
		setCanceledOnTouchOutside(cancelable);
	}

	public void setSize(int w, int h){
		getWindow().setLayout(w, h);
	}
	
	public void setLocation(int x, int y, int gravity){
		Window window = getWindow();

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = x;
		lp.y = y;

		// x and y are offsets that the window reads relative to the gravity set here.
		window.setGravity(gravity);
	}
	
	protected String getStringById(int resid) {
		return this.activity.getString(resid);
	}
	
}
