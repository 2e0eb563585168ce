package unnamed;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Supplies the app's typefaces: styleId picks the font family, fontId the Typeface style
 * (Typeface.NORMAL, BOLD, ...).
 */
public interface TypefaceProvider {
    Typeface getTypeface(Context context, int styleId, int fontId);
}
