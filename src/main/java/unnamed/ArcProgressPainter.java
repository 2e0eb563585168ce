/*
 * Draws a progress arc that starts at the top of a circle and sweeps clockwise, with the
 * percentage in its middle followed by a small "%" sign. A caller sets the circle's diameter with
 * setSize and its centre with setBounds. The arc rectangle is built once both are known, so both
 * must come before draw. setAlpha carries the progress as degrees of sweep and turns the text on,
 * and reset clears both.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.elrevex.security.R;

public class ArcProgressPainter implements ProgressPainter {
    private Paint paint;
    private float centerX;
    private float centerY;
    private float startAngle;
    private float sweepAngle;
    private RectF arcBounds;
    private float diameter;
    private int color;
    private Typeface typeface;
    private TextPaint textPaint;
    private float textSize;
    private boolean showText;
    private String text;
    private int textColor;

    public ArcProgressPainter(Context context, int color) {
        // -1 is 0xFFFFFFFF, which is opaque white, used for the percentage text.
        this.textColor = -1;
        // -90 degrees points straight up, so the arc grows clockwise from twelve o'clock.
        this.startAngle = -90F;
        this.sweepAngle = 0F;
        this.color = color;
        showText = false;
        this.initPaints(context);
    }

    private int measureTextWidth(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Adding left to the width gives the right edge of the inked glyphs measured from the
        // drawing origin, not just the width of the ink box.
        int width = bounds.left + bounds.width();
        return width;
    }


    private void initPaints(Context context) {
        final float SWEEP_INC = DeviceUtil.dpToPx(2f, context);
        final float START_INC = DeviceUtil.dpToPx(2f, context);
        // The arc stroke is 10.8 dp wide, rounded to whole pixels by dpToPx.
        final float SIZE = DeviceUtil.dpToPx(10.8f, context);
        textSize = context.getResources().getDimension(R.dimen.scan_process_text_size);

        paint = new Paint();
        paint.setStrokeWidth(SIZE);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        textPaint = new TextPaint();
        typeface = FontManager.getInstance().getTypeface(context,
                2, Typeface.NORMAL);
    }

    /**
     * 根据拖入的参数，计算实际位置
     */
    private void updateArcBounds() {
        // Built only once, and only when the centre and diameter are all non-zero; later calls to
        // setSize or setBounds do not move or resize the arc.
        if (arcBounds == null && centerX != 0.0F && centerY != 0.0F &&
                diameter != 0.0F) {
            float left = centerX - diameter / 2;
            float top = centerY - diameter / 2;
            float right = centerX + diameter / 2;
            float bottom = centerY + diameter / 2;
            arcBounds = new RectF();
            arcBounds.set(left, top, right, bottom);
        }
    }

    public void reset() {
        sweepAngle = 0F;
        showText = false;
        text = null;
    }

    @Override
    public void setAlpha(int value) {
        // The value is taken as sweep in degrees, and the label is its share of 360 as a floored
        // percent, so 180 gives "50" and 359 gives "99".
        sweepAngle = value;
        showText = true;
        text = String.valueOf((int) Math.floor(sweepAngle * 100F / 360F));
    }

    @Override
    public void setSize(int width, int height) {
        diameter = width;
        updateArcBounds();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Integer division happens before the float conversion, so an odd span drops the half
        // pixel: 0 and 301 give 150.
        centerX = (left + right) / 2;
        centerY = (top + bottom) / 2;
        updateArcBounds();
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setAntiAlias(true);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
        if (showText) {
            drawText(canvas);
        }
    }

    public void drawText(Canvas canvas) {

        if (text != null) {
            textPaint.setStrokeWidth(0);
            textPaint.setTypeface(typeface);
            textPaint.setAntiAlias(true);
            // 内容文字大小
            textPaint.setTextSize(this.textSize);
            // 内容文字颜色
            textPaint.setColor(textColor);
            // 文字居中
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // Places the baseline so the font's top-to-bottom box is centred on the arc's middle:
            // with top 100, bottom 300, metrics top -40 and bottom 10, (400 - 10 + 40) / 2 = 215.
            int offsetY = (int) (arcBounds.bottom + arcBounds.top
                    - fontMetrics.bottom - fontMetrics.top) / 2;

            textPaint.setTextAlign(Paint.Align.CENTER);
            // 绘制内容文字
            canvas.drawText(text, centerX, offsetY, textPaint);

            // Half the number's width, so the left-aligned "%" starts just past the right edge of
            // the centred number, at a quarter of the text size in the default typeface.
            int numWidth = measureTextWidth(text, textPaint) / 2;
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextSize(this.textSize / 4);
            canvas.drawText("%", numWidth + centerX, offsetY, textPaint);

        }

    }

}
