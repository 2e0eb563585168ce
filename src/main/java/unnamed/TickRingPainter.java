/*
 * Draws a ring of 180 short radial ticks, one every two degrees. setBounds picks a ring size of
 * two thirds of the smaller side, renders the ticks once into a cached bitmap, then builds the
 * clip squares. draw stamps the bitmap at the centre, clipped to the band between an outer square
 * and a smaller inner one, and turned by a rotation that advanceRotation steps by 0.1 degree.
 * setAlpha fades the whole ring through the paint used to draw the bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Region;

/**
 * @作用：设置扫描进度(圆环)
 */
public class TickRingPainter implements ProgressPainter {

    private float padding;
    private float size;
    private float strokeWidth;

    private Rect bounds;
    private Rect innerBounds;
    private PaintFlagsDrawFilter drawFilter;
    private float centerX;
    private float centerY;
    private int offset;

    private Bitmap cache;
    private int color;
    private Paint tickPaint;
    private float rotation;

    /**
     * 构造
     */
    public TickRingPainter(Context context, int color) {
        this.color = color;
        this.rotation = 0;
        this.drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        initPaint(context);
    }

    private void initPaint(Context context) {
        padding = DeviceUtil.dpToPx(3.8f, context);
        strokeWidth = DeviceUtil.dpToPx(2.0f, context);
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setDither(true);
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(color);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(strokeWidth);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void drawTicks(Canvas canvas) {
        // Moves the origin to the bitmap's centre so each rotated tick radiates from it.
        canvas.translate(offset, offset);
        // Ticks run from padding outside the ring radius back to padding inside it.
        float longStart = padding + this.size / 2.0F;
        float longStop = this.size / 2.0F - padding;
        for (int laps = 0; laps < 180; ++laps) {
            canvas.save();
            canvas.rotate(-90.0F + (float) laps * 2.0F);
            canvas.drawLine(longStart, 0.0F, longStop, 0.0F, this.tickPaint);
            canvas.restore();
        }

        canvas.translate(-offset, -offset);
    }

    private void updateBounds() {
        // Needs offset, which buildBitmap sets, so it must run after buildBitmap; it is built only
        // once.
        if (this.bounds == null && this.offset != 0 && this.centerX != 0.0F) {
            this.bounds = new Rect((int) (this.centerX - (float) this.offset),
                    (int) (this.centerY - (float) this.offset),
                    (int) (this.centerX + (float) this.offset),
                    (int) (this.centerY + (float) this.offset));
            this.innerBounds = new Rect(this.bounds);
            // Cuts a square of half the outer size out of the clip, so ticks that reach inside it
            // are hidden.
            this.innerBounds.inset(this.offset / 2, this.offset / 2);
        }

    }

    private void buildBitmap() {
        // Rendered only once; a later setBounds with another size keeps the first bitmap and
        // bounds.
        if (this.cache == null && this.size != 0.0F) {
            // The offset is half the bitmap side. With size 600, padding 11 and stroke 6, it is
            // 314, the bitmap is 628 pixels wide, and the ticks run from radius 311 to 289.
            this.offset = (int) (this.size / 2.0F + this.padding + this.strokeWidth / 2.0F);
            int halfSize = (int) (this.size + this.padding * 2.0F + this.strokeWidth);
            this.cache = Bitmap.createBitmap(halfSize, halfSize, Bitmap.Config.ARGB_4444);
            Canvas buf = new Canvas(this.cache);
            buf.setDrawFilter(this.drawFilter);
            this.drawTicks(buf);
        }
    }

    public Rect getBounds() {
        return this.bounds != null ? this.bounds : new Rect(0, 0, 0, 0);
    }

    @Override
    public void setAlpha(int value) {
        if (this.tickPaint != null && this.cache != null) {
            // Replaces the tick colour with white at the given alpha. Because draw hands this
            // paint to drawBitmap, its alpha fades the cached ticks, which keep the colour they
            // were rendered with.
            this.tickPaint.setColor(Color.argb(value, 255, 255, 255));
        }

    }

    @Override
    public void setSize(int width, int height) {
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        this.centerX = (float) ((left + right) / 2);
        this.centerY = (float) ((top + bottom) / 2);
        int rawWidth = right - left;
        int rawHeight = bottom - top;
        int size = rawWidth <= rawHeight ? rawWidth : rawHeight;
        // Uses integer arithmetic: a 900 by 1200 view gives 600.
        this.size = size * 2 / 3;
        this.buildBitmap();
        this.updateBounds();
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.cache != null) {
            canvas.setDrawFilter(this.drawFilter);
            canvas.save();
            canvas.clipRect(this.bounds);
            canvas.clipRect(this.innerBounds, Region.Op.DIFFERENCE);
            canvas.translate(this.centerX, this.centerY);
            // A rotation of exactly zero skips the rotate call.
            if (this.rotation > 0.0F) {
                canvas.rotate(this.rotation);
            }

            // The negative offset puts the bitmap's centre on the translated origin.
            canvas.drawBitmap(this.cache, (float) (-this.offset),
                    (float) (-this.offset), this.tickPaint);
            canvas.translate(-this.centerX, -this.centerY);
            canvas.restore();
        }
    }

    public void advanceRotation() {
        this.rotation += 0.1F;
        // Keeps the angle below 360 so it never grows without bound.
        this.rotation %= 360.0F;
    }
}
