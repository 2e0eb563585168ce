/*
 * Result record holding the clipboard texts found by a scan, tagged with type 3.
 */
package unnamed;

import java.util.List;

/**
 * 剪贴板扫描结果
 */
public class ClipboardScanResult extends ScanResult {

    /**
     * Raw List; PrivacyScanTask fills it with the Strings from ClipboardScanner.getClipboardTexts.
     */
    public List items;

    public ClipboardScanResult() {
        type = 3;
    }

}
