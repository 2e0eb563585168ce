/*
 * Wraps text in a SpannableString whose lines get a leading margin, one indent for the first line
 * of each paragraph and another for every line after it.
 */
package unnamed;

import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;

/**
 * <pre>
 *     Description : 给后几行增加缩进
 * </pre>
 */
public class SpanUtil {
    public static SpannableString createIndentedText(String text,
                                                     int marginFirstLine, int marginNextLines) {
        SpannableString result = new SpannableString(text);
        // The span covers every character from 0 to the text's length, with flags 0.
        result.setSpan(new LeadingMarginSpan.Standard(marginFirstLine,
                        marginNextLines), 0, text.length(),
                0);
        return result;
    }
}
