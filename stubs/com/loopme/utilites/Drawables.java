// Stand-in for the LoopMe SDK's built-in button images of its in-ad browser: each is a plain
// solid square, one colour per button.
package com.loopme.utilites;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public enum Drawables {
    BTN_BACK_INACTIVE(0xFF9E9E9E),
    BTN_REFRESH(0xFF2196F3),
    BTN_NATIVE_BROWSER(0xFF4CAF50),
    BTN_CLOSE(0xFFF44336);

    private final int color;

    Drawables(int color) {
        this.color = color;
    }

    public Drawable decodeImage() {
        return new ColorDrawable(color);
    }
}
