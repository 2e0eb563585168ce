package unnamed;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.elrevex.security.R;

/**
 * Art of the lock screen (header menu, pattern cells and lines, keypad keys) for one app theme.
 */
public class LockerSkin {
    private final Resources res;
    private final boolean animationEnabled;
    private final Paint linePaint;
    private final Paint errorLinePaint;

    LockerSkin(Resources res, boolean animationEnabled) {
        this.res = res;
        this.animationEnabled = animationEnabled;
        float width = 6 * res.getDisplayMetrics().density;
        linePaint = newLinePaint(res.getColor(R.color.locker_line_color), width);
        errorLinePaint = newLinePaint(res.getColor(R.color.locker_error_line_color), width);
    }

    private static Paint newLinePaint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    public Drawable getTitleIconBackground() {
        return res.getDrawable(R.drawable.locker_title_icon_bg);
    }

    public Drawable getTitleIcon() {
        return res.getDrawable(R.drawable.locker_title_icon);
    }

    public Drawable getContentBackground() {
        return res.getDrawable(R.drawable.locker_menu_content_bg);
    }

    public Drawable getItemBackground() {
        return res.getDrawable(R.drawable.locker_menu_item_bg);
    }

    public Drawable getCellNormal() {
        return res.getDrawable(R.drawable.locker_cell_normal);
    }

    public Drawable getCellChecked() {
        return res.getDrawable(R.drawable.locker_cell_checked);
    }

    public Drawable getCellError() {
        return res.getDrawable(R.drawable.locker_cell_error);
    }

    public Drawable getCellBg() {
        return res.getDrawable(R.drawable.locker_cell_bg);
    }

    public Drawable getBackNormal() {
        return res.getDrawable(R.drawable.locker_key_normal);
    }

    public Drawable getBackPressed() {
        return res.getDrawable(R.drawable.locker_key_pressed);
    }

    public Drawable getBackFocused() {
        return res.getDrawable(R.drawable.locker_key_focused);
    }

    public Paint getLineColor() {
        return linePaint;
    }

    public Paint getErrorLineColor() {
        return errorLinePaint;
    }

    public int getBackTextColor() {
        return res.getColor(R.color.locker_key_text_color);
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }
}
