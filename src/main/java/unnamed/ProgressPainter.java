/*
 * Shared contract of the scan painters; each one gives setAlpha's value its own meaning before
 * drawing.
 */
package unnamed;

import android.graphics.Canvas;

/**
 * @作用：定义扫描进度接口
 */
public interface ProgressPainter {
    void setAlpha(int value);

    void setSize(int width, int height);

    void setBounds(int left, int top, int right, int bottom);

    void draw(Canvas canvas);
}
