/*
 * Dialog that explains what ignoring browser or search history means, with part of a hint sentence
 * coloured. newInstance records which mode to show and enables the config; createView chooses the
 * body text by mode and routes both buttons to the dialog.
 */
package unnamed;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.scan.ScanResultActivity;

public class PrivacyIgnoreDialog extends CardDialog {

  private boolean browserMode;

  public static PrivacyIgnoreDialog newInstance(boolean browserMode) {
    Config dialogBuilder = new Config();

    dialogBuilder.enabled = true;

    PrivacyIgnoreDialog dialog = new PrivacyIgnoreDialog();
    dialog.browserMode = browserMode;
    dialog.setConfig(dialogBuilder);
    return dialog;
  }

  @Override
  protected View createView() {
    View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_privacy_ignore, null);

    TextView contentTv = (TextView)ViewFinder.find(dialogView, R.id.tv_content);
    contentTv.setText(browserMode ? R.string.privacy_history_dialog_browser_content :
        R.string.privacy_history_dialog_search_content);

    TextView hintTv = (TextView)ViewFinder.find(dialogView, R.id.tv_hint);
    String s2 = context.getString(R.string.privacy_history_dialog_hint2);
    // The highlighted phrase is itself the format argument, so indexOf below finds where it was
    // inserted; the hint format must contain it or pos would be -1.
    String hintStr = context.getString(R.string.privacy_history_dialog_hint, s2);
    SpannableString hintSs = new SpannableString(hintStr);
    int pos = hintStr.indexOf(s2);
    // For example, with s2 "Ignore list" placed at index 10, the span covers indices 10 to 21;
    // inclusive flags make text typed at either edge take the colour too.
    hintSs.setSpan(
        new ForegroundColorSpan(ScanResultActivity.getColorCompat(context, R.color.privacy_ignore_hint_highlight)),
        pos, pos + s2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    hintTv.setText(hintSs);

    ViewFinder.find(dialogView, R.id.btn_dialog_left).setOnClickListener(this);
    ViewFinder.find(dialogView, R.id.btn_dialog_right).setOnClickListener(this);

    return dialogView;
  }
}
