/*
 * Reads and clears the system clipboard as one lazily created shared instance. getClipboardTexts
 * collects the non-empty text of every item in the primary clip, scanClipboard counts them and
 * reports the count through an optional callback, and clearClipboard replaces the clip with empty
 * text.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ClipboardScanner {

  private ScanCallbacks.ScanCallback callback;
  private static ClipboardScanner instance;

  private ClipboardScanner() {

  }

  /**
   * Synchronized so concurrent first calls cannot create two instances.
   */
  public static synchronized ClipboardScanner getInstance() {
    if (instance == null) {
      instance = new ClipboardScanner();
    }

    return instance;
  }

  public void clearClipboard(Context paramContext) {
    // Clearing happens only while the clipboard setting is enabled; otherwise the call does
    // nothing.
    if (AppComponents.getInstance().getSettings().isClipboardContentEnabled()) {
      ((ClipboardManager) paramContext.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("go", ""));
    }
  }

  public int scanClipboard(Context paramContext) {
    int i = getClipboardTexts(paramContext).size();
    if (this.callback != null) {
      // Reports the change as going from 0 to the number of non-empty texts just found.
      this.callback.onCountChanged(0, i);
    }
    return i;
  }

  public List getClipboardTexts(Context paramContext) {
    ArrayList localArrayList = new ArrayList();
    ClipboardManager localClipboardManager = (ClipboardManager) paramContext.getSystemService("clipboard");
    if (localClipboardManager.hasPrimaryClip()) {
      ClipData localClipData = localClipboardManager.getPrimaryClip();
      if (localClipData != null) {
        int i = localClipData.getItemCount();
        int j = 0;
        while (j < i) {
          // coerceToText turns non-text items such as URIs or intents into text; items that come
          // out empty are skipped, so a clip with three items, one of them blank, yields two
          // strings.
          String str = localClipData.getItemAt(j).coerceToText(paramContext).toString();
          if (!TextUtils.isEmpty(str)) {
            localArrayList.add(str);
          }
          j++;
        }
      }
    }
    // Empty, never null, when there is no primary clip.
    return localArrayList;
  }


}
