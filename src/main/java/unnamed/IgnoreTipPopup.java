/*
 * Popup labelled with the scan-result ignore string. When it is not already showing, show places
 * it at the anchor view's window position, moved left by half of 75 dp and down by half of 90 dp.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.elrevex.security.R;

public class IgnoreTipPopup extends CardMenuPopup {

	public IgnoreTipPopup(Context context) {
		super(context, R.string.scan_result_ignore);
	}

	@Override
	public void show(View v) {
		if (!popupWindow.isShowing()) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, dm);
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, dm);

			int[] location = new int[2];
			v.getLocationInWindow(location);
			// Gravity 0 measures the offsets from the window's top-left corner. At density 2, an
			// anchor at (300, 400) gives width 150 and height 180, so the popup appears at (225,
			// 490).
			popupWindow.showAtLocation(v, 0, location[0] - width / 2,
					location[1] + height / 2);
		}
	}
}
