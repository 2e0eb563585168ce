package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * Loads the app's bundled fonts once and hands them out. Style 2 is the font of the scan numbers
 * (assets/fonts/Roboto-Regular.ttf); any other style is the system font.
 */
public class FontManager implements TypefaceProvider {
    public static final int STYLE_NUMBER = 2;
    private static final String NUMBER_FONT = "fonts/Roboto-Regular.ttf";

    private static FontManager instance;

    private final SparseArray<Typeface> cache = new SparseArray<Typeface>();

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    @Override
    public synchronized Typeface getTypeface(Context context, int styleId, int fontId) {
        int key = styleId * 16 + fontId;
        Typeface typeface = cache.get(key);
        if (typeface == null) {
            if (styleId == STYLE_NUMBER) {
                try {
                    typeface = Typeface.create(Typeface.createFromAsset(context.getAssets(), NUMBER_FONT), fontId);
                } catch (RuntimeException e) {
                    android.util.Log.w("FontManager", "cannot load " + NUMBER_FONT, e);
                    typeface = Typeface.defaultFromStyle(fontId);
                }
            } else {
                typeface = Typeface.defaultFromStyle(fontId);
            }
            cache.put(key, typeface);
        }
        return typeface;
    }
}
