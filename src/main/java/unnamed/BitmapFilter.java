package unnamed;

import android.graphics.Bitmap;

/**
 * Returns a bitmap made from source with the effect applied at the given strength.
 */
public interface BitmapFilter {
    Bitmap apply(Bitmap source, float strength);
}
