/*
 * Dialog that shows the size of ad junk and memory junk from a process scan and lets the user
 * untick either before pressing the action button. newInstance stores the scan result and enables
 * the config; createView fills the sizes and wires both checkboxes and the button to the dialog.
 * selectedCount tracks how many boxes are ticked, and each toggle relabels and recolours the
 * button between clean and skip.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.scan.result.view.GradientBgView;

public class JunkDialog extends CardDialog implements CompoundButton.OnCheckedChangeListener {

  private ProcessScanResult junkData;

  private TextView actionButton;

  private CheckBox adJunkCheckBox;
  private CheckBox memoryJunkCheckBox;

  /**
   * Starts at 2 because createView ticks both checkboxes; it must match the number of boxes ticked
   * when the view is built.
   */
  private int selectedCount = 2;

  public static JunkDialog newInstance(ProcessScanResult junkData) {
    Config dialogBuilder = new Config();

    dialogBuilder.enabled = true;

    JunkDialog dialog = new JunkDialog();
    dialog.junkData = junkData;
    dialog.setConfig(dialogBuilder);
    return dialog;
  }

  @Override
  protected View createView() {
    View dialogView = LayoutInflater.from(context).inflate(R.layout.scan_result_dialog_junk, null);

    GradientBgView titleBgView = (GradientBgView) ViewFinder.find(dialogView, R.id.bg_title);
    titleBgView.setDrawable(R.drawable.bg_suspicious);

    TextView titleTv = (TextView)ViewFinder.find(dialogView, R.id.tv_title);
    // The title shows the combined size through the platform Formatter, while the two rows below
    // use SystemUtils.formatFileSize for each part.
    titleTv.setText(Formatter.formatFileSize(context,
        junkData.memoryJunkSize + junkData.adJunkSize));

    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.home_icon_junkfiles_normal);
    BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), icon);
    // -1 is opaque white, so the icon is drawn white in its own shape.
    bitmapDrawable.setColorFilter(new PorterDuffColorFilter(-1, PorterDuff.Mode.SRC_ATOP));
    titleTv.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);

    TextView adJunkTv = (TextView)ViewFinder.find(dialogView, R.id.tv_ad_junk);
    adJunkTv.setText(SystemUtils.formatFileSize(junkData.adJunkSize));

    TextView memoryJunkTv = (TextView)ViewFinder.find(dialogView, R.id.tv_memory_junk);
    memoryJunkTv.setText(SystemUtils.formatFileSize(junkData.memoryJunkSize));

    adJunkCheckBox = (CheckBox)ViewFinder.find(dialogView, R.id.cb_ad_junk);
    // setChecked runs before the listener is attached, so this initial tick does not change
    // selectedCount.
    adJunkCheckBox.setChecked(true);
    adJunkCheckBox.setOnCheckedChangeListener(this);

    memoryJunkCheckBox = (CheckBox)ViewFinder.find(dialogView, R.id.cb_memory_junk);
    memoryJunkCheckBox.setChecked(true);
    memoryJunkCheckBox.setOnCheckedChangeListener(this);

    actionButton = (TextView)ViewFinder.find(dialogView, R.id.btn_clean);
    actionButton.setOnClickListener(this);

    return dialogView;
  }

  /**
   * True while at least one box is ticked, judged from the counter rather than from the
   * checkboxes.
   */
  public boolean hasSelection() {
    return selectedCount > 0;
  }

  /**
   * Reads the checkbox directly, so this and isMemoryJunkChecked need createView to have run
   * first; before that the fields are null.
   */
  public boolean isAdJunkChecked() {
    return adJunkCheckBox.isChecked();
  }

  public boolean isMemoryJunkChecked() {
    return memoryJunkCheckBox.isChecked();
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Starting at 2, unticking both boxes brings the count to 0, which shows the skip label and
    // colour; ticking one again makes it 1 and brings back the clean label.
    if (isChecked) {
      selectedCount++;
    } else {
      selectedCount--;
    }

    actionButton.setText(selectedCount > 0 ? R.string.scan_result_clean : R.string.scan_result_dialog_skip);
    actionButton.setTextColor(selectedCount > 0 ? context.getResources().getColor(R.color.junk_dialog_clean_text) :
        context.getResources().getColor(R.color.junk_dialog_skip_text));
  }
}
