/*
 * Shows the main menu as a dialog anchored to the top right. The items are added as fixed child
 * views of a LinearLayout, built by MainMenuAdapter. Each click passes the child, its index and
 * the adapter's id to the listener. showMenu first lays the items out at wrap size, and a one-time
 * pre-draw step then caps the dialog at the screen width and stretches every item to the dialog
 * width.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.elrevex.security.R;

public class MainMenuDialog extends BaseDialog {

	private LinearLayout list;
	private MainMenuAdapter adapter;
	private MenuItemListener listener;
	private int maxWidth;

	public void setOnItemClickListener(MenuItemListener listener) {
		this.listener = listener;
	}

	public MainMenuDialog(Activity activity) {
		super(activity, R.style.main_menu_dialog_theme, true);
		list = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.main_menu_list, null, false);
		setContentView(list);
		// The rows are created once here. Later opens only rebind them through refreshItems, so
		// the child count must stay equal to adapter.getCount().
		adapter = new MainMenuAdapter(this.activity);
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			final View child = adapter.getView(i, null, list);
			list.addView(child);
			final int position = i;
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onMenuItemClick(child, position, adapter.getItemId(position));
					}
				}
			});
		}
		// Screen width in pixels, the upper limit for the dialog width.
		maxWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
	}

	private void setItemWidth(int width) {
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = list.getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			params.width = width;
			child.setLayoutParams(params);
		}
	}

	private void refreshItems() {
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = list.getChildAt(i);
			adapter.getView(i, child, list);
		}
	}

	// Once measured, limits the dialog width and stretches the items to it
	private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			// The listener removes itself, so the width is fixed only on the first draw after each
			// showMenu call.
			list.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
			int width = Math.min(list.getWidth(), maxWidth);
			setSize(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			setItemWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			return true;
		}
	};

	public void showMenu() {
		list.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
		// The items are reset to wrap size before measuring, so the list width comes from the
		// widest item and not from an earlier stretch.
		setItemWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		refreshItems();
		setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLocation(activity.getResources().getDimensionPixelOffset(R.dimen.abc_text_size_headline_material), activity.getResources().getDimensionPixelOffset(R.dimen.common_title_height), Gravity.TOP | Gravity.RIGHT);
		show();
	}
}
