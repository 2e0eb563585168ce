/*
 * Paints a circle filled with a radial gradient from the start colour to the end colour, with a
 * title and a subtitle centred on it. setBounds works out the centre and radius, builds the
 * gradient once, then renders the circle and text into an offscreen bitmap whose side is the
 * diameter. draw only copies that bitmap into drawBounds, scaled to fit. setAlpha widens
 * drawBounds so the same bitmap is drawn larger, and contains answers whether a point lies inside
 * the circle. Title and subtitle changes show only after refresh renders a new bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * @作用：在屏幕正中间设置圆圈进度样式
 */
public class CircleTextPainter implements ProgressPainter {
    private Bitmap bitmap;
    private Paint paint;
    private TextPaint textPaint;
    private float centerX;
    private float centerY;
    private float radius;
    private PaintFlagsDrawFilter drawFilter;
    private float margin;
    private int startColor;
    private int endColor;
    private Shader shader;// 设置渐变色
    private Typeface typeface;
    private String title;
    private String subtitle;
    private int textColor;
    private float titleSize;
    private float subtitleSize;
    private float textOffset;
    private float textScale;
    private int marginDp;
    private float subtitleOffset;
    private RectF gradientBounds;
    private RectF drawBounds;

    public CircleTextPainter(Context context, int color, int endColor,
                             String title, String subtitle, float titleSize, float subtitleSize) {

        // These defaults are replaced by the constructor arguments below; the text colour and
        // scale keep theirs.
        this.titleSize = 20f;
        this.subtitleSize = 20f;
        this.textColor = Color.WHITE;
        this.textOffset = 0f;
        this.textScale = 1f;
        this.marginDp = 10;
        this.startColor = Color.WHITE;
        this.endColor = Color.WHITE;
        this.shader = null;

        this.startColor = color;
        this.endColor = endColor;
        this.title = title;
        this.subtitle = subtitle;
        this.titleSize = titleSize;
        this.subtitleSize = subtitleSize;
        // A 10 dp inset that setBounds subtracts from the radius.
        this.margin = DeviceUtil.dpToPx(marginDp, context);
        // The 20 dp gap between the title baseline and the subtitle baseline.
        subtitleOffset = DeviceUtil.dpToPx(20f, context);

        this.drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        drawBounds = new RectF(0.0F, 0.0F, 0.0F, 0.0F);

        this.initPaints(context);
    }

    private void initPaints(Context context) {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.textPaint = new TextPaint();
        this.textPaint.setStrokeWidth(1.0F);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setColor(this.textColor);
        this.typeface = FontManager.getInstance().getTypeface(context,
                2, Typeface.NORMAL);
    }

    private void drawToBitmap() {
        // Without a bitmap, or before the gradient exists, nothing is painted and drawBounds keeps
        // its last value.
        if (this.bitmap != null) {
            Canvas canvas = new Canvas(this.bitmap);
            canvas.setDrawFilter(this.drawFilter);
            if (this.shader != null) {
                // Clearing first matters when setTextColor repaints the same bitmap, so the old
                // text does not show through.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                // The circle is centred at (radius, radius) in bitmap space, so it exactly fills
                // the diameter-sized bitmap.
                canvas.drawCircle(this.radius, this.radius, this.radius,
                        this.paint);
                this.drawText(canvas);
                // Resets drawBounds to the circle's on-screen square, undoing any enlargement from
                // setAlpha.
                drawBounds.set(centerX - radius, centerY - radius, centerX
                        + radius, centerY + radius);
            }
        }
    }

    private void createBitmap() {
        // Each call allocates a new bitmap; a radius below half a pixel truncates to zero and
        // skips it.
        if ((int) (2.0F * this.radius) > 0) {
            int size = (int) (2.0F * this.radius);
            this.bitmap = Bitmap.createBitmap(size, size,
                    Bitmap.Config.ARGB_8888);
            this.drawToBitmap();
        }
    }

    private void createShader() {
        // Built once, and only when the centre is non-zero and the radius positive; a later size
        // change keeps the old gradient and hit area.
        if (shader == null && centerX != 0.0F && centerY != 0.0F
                && radius > 0.0F) {

            // The gradient's centre is in bitmap coordinates, not screen ones, because it paints
            // the offscreen bitmap.
            shader = new RadialGradient(this.radius, this.radius, this.radius,
                    new int[]{startColor, endColor}, null, Shader.TileMode.REPEAT);
            if (paint != null) {
                paint.setShader(shader);
            }
            if (gradientBounds == null) {
                gradientBounds = new RectF(centerX - radius, centerY - radius,
                        centerX + radius, centerY + radius);
            }
        }
    }

    public void refresh() {
        this.createBitmap();
    }

    @Override
    public void setAlpha(int alpha) {
        // Grows the destination square by alpha pixels on every side; with radius 100 and alpha
        // 10, the 200-pixel bitmap is stretched to 220.
        this.drawBounds.set(this.centerX - this.radius - (float) alpha,
                this.centerY - this.radius - (float) alpha, this.centerX
                        + this.radius + (float) alpha, this.centerY + this.radius
                        + (float) alpha);
    }

    @Override
    public void setSize(int width, int height) {

    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        this.centerX = (float) ((left + right) / 2);
        this.centerY = (float) ((top + bottom) / 2);
        // The radius is a third of the width less the margin, so width 900 with a 30-pixel margin
        // gives 270. Height is ignored.
        this.radius = (float) ((right - left) / 3) - margin;
        // The shader must exist before the bitmap, because drawToBitmap paints nothing without it.
        this.createShader();
        this.createBitmap();
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.bitmap != null) {
            canvas.setDrawFilter(this.drawFilter);
            canvas.drawBitmap(this.bitmap, (Rect) null, this.drawBounds,
                    (Paint) null);
        }
    }

    public void setSubtitle(String title) {
        this.subtitle = title;
    }

    /**
     * Tests the circle rather than its square: within the horizontal span it computes the half
     * chord at x and checks y against it. With centre (200, 200), radius 100 and x 260, the half
     * chord is 80, so y from 120 to 280 is inside. The result is false until the gradient has been
     * built.
     */
    public boolean contains(float x, float y) {
        boolean inBounds = false;
        if (this.gradientBounds != null) {
            if (x >= this.gradientBounds.left
                    && x <= this.gradientBounds.right) {
                double range = Math.sqrt(this.radius * this.radius
                        - (x - this.centerX) * (x - this.centerX));
                float top = (float) ((double) this.centerY - range);
                float bottom = (float) ((double) this.centerY + range);
                if (y >= top && y <= bottom) {
                    inBounds = true;
                }
            }
        }

        return inBounds;
    }

    public void setTextColor(int color) {
        // Repainting only on a real change avoids redrawing the bitmap when the same colour is set
        // again.
        if (this.textColor != color) {
            this.textColor = color;
            if (this.textPaint != null) {
                this.textPaint.setColor(this.textColor);
                this.drawToBitmap();
            }
        }
    }

    public void drawText(Canvas canvas) {// 文字分两种字符，并且分不同的字体大小

        textPaint.setTypeface(typeface);
        textPaint.setTextSize(titleSize * textScale);
        // Baselines sit 12 pixels below the bitmap centre; the title uses the managed typeface and
        // the subtitle the default one.
        canvas.drawText(title, radius, radius + 12, textPaint);

        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(subtitleSize * textScale);
        canvas.drawText(subtitle, radius, radius + subtitleOffset + 12,
                textPaint);

    }

    public void setTitle(String mCurrentDensity) {
        this.title = mCurrentDensity;
    }

}
