/*
 * Dialog that lists the clipboard texts a scan found, with a title giving their count. newInstance
 * enables the dialog config and stores the scan result, which createView then reads to fill one
 * text row per item. Both buttons route their clicks to the dialog itself, whose handling lies in
 * CardDialog.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.scan.ScanResultActivity;
import com.elrevex.security.scan.result.view.GradientBgView;

import java.util.List;

public class ClipboardDialog extends CardDialog {

  private ClipboardScanResult clipboardData;

  /**
   * clipboardData must be non-null with a non-null items list before createView runs, because the
   * title and rows read it directly.
   */
  public static ClipboardDialog newInstance(ClipboardScanResult clipboardData) {
    Config dialogBuilder = new Config();

    dialogBuilder.enabled = true;

    ClipboardDialog dialog = new ClipboardDialog();
    dialog.clipboardData = clipboardData;
    dialog.setConfig(dialogBuilder);
    return dialog;
  }

  @Override
  protected View createView() {
    View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_clipboard_privacy, null);

    GradientBgView titleBgView = (GradientBgView) ViewFinder.find(dialogView, R.id.bg_title);
    titleBgView.setDrawable(R.drawable.bg_safe);

    TextView titleTv = (TextView) ViewFinder.find(dialogView, R.id.tv_title);
    // The count fills the title string's format argument, so three items give a title built from
    // the number 3.
    titleTv.setText(context.getString(R.string.scan_result_clipboard, clipboardData.items.size()));

    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_clipboard);
    BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), icon);
    // -1 is the ARGB value for opaque white; with SRC_ATOP every visible pixel of the icon is
    // painted white while its transparency is kept.
    bitmapDrawable.setColorFilter(new PorterDuffColorFilter(-1, PorterDuff.Mode.SRC_ATOP));
    titleTv.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);

    ViewGroup contentLayout = (ViewGroup)ViewFinder.find(dialogView, R.id.ll_content);
    ViewGroup contentView = contentLayout;
    LayoutInflater inflater = LayoutInflater.from(context);
    // The raw list is cast to strings; ClipboardScanner fills it only with non-empty strings.
    for (String item : (List<String>) clipboardData.items) {
      // Inflating with the container as parent but attachToRoot false gives the row the
      // container's layout params; it is added explicitly further down.
      TextView itemView = (TextView) inflater.inflate(R.layout.scan_result_item_virus_summary,
          contentView, false);
      itemView.getPaint().setFakeBoldText(true);
      itemView.setText(item);
      // Long clipboard entries are cut to three lines ending in an ellipsis.
      itemView.setMaxLines(3);
      itemView.setEllipsize(TextUtils.TruncateAt.END);
      itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
      itemView.setTextColor(ScanResultActivity.getColorCompat(context, R.color.clipboard_dialog_item_text));
      contentView.addView(itemView);
    }

    ViewFinder.find(dialogView, R.id.btn_dialog_left).setOnClickListener(this);
    ViewFinder.find(dialogView, R.id.btn_dialog_right).setOnClickListener(this);

    return dialogView;
  }
}
