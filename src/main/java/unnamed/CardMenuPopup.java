/*
 * Shows a one-item pop-up menu beside an anchor view and forwards a tap on that item to a listener
 * the caller sets. The constructor builds the pop-up once from a layout whose item text comes from
 * a string resource; show places it, and the pop-up itself receives the item's click, dismisses
 * the window, then passes the click on.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrevex.security.R;

public class CardMenuPopup implements View.OnClickListener {

  protected Context context;
  protected PopupWindow popupWindow;
  private View.OnClickListener menuClickListener;

  public CardMenuPopup(Context paramContext, int menuTextResId) {
    // The application context is kept, so the pop-up does not hold on to an activity.
    context = paramContext.getApplicationContext();

    View mView = LayoutInflater.from(context).inflate(R.layout.scan_result_card_menu, null);
    TextView mContentTv = (TextView)ViewFinder.find(mView, R.id.ll_menu);
    mContentTv.setText(menuTextResId);
    mContentTv.setOnClickListener(this);

    popupWindow = new PopupWindow(context);
    popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    popupWindow.setTouchable(true);
    // Focusable plus outside-touchable lets a tap outside the menu or the back key close it.
    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setContentView(mView);
  }

  private void dismiss() {
    if (popupWindow.isShowing()) {
      popupWindow.dismiss();
    }
  }

  public void setOnMenuClickListener(View.OnClickListener clickListener) {
    menuClickListener = clickListener;
  }


  public void show(View anchorView) {
    if (!popupWindow.isShowing()) {
      // Shifts the menu 58dp left of the anchor and places it just below it; at density 2.0 the
      // offset is 116px, so an anchor at (300, 400) with height 50 puts the menu at (184, 450).
      int xOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58, context.getResources().getDisplayMetrics());
      int[] location = new int[2];
      anchorView.getLocationOnScreen(location);
      popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
          location[0] - xOffset, location[1] + anchorView.getHeight());
    }
  }

  @Override
  public void onClick(View v) {
    // Dismisses before notifying, so the listener never sees the menu still showing.
    dismiss();
    if (menuClickListener != null) {
      menuClickListener.onClick(v);
    }
  }
}
