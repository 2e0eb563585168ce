/*
 * Draws the image scaled to fill the view's padded width while keeping its aspect ratio. onDraw
 * renders the drawable into an offscreen bitmap at its intrinsic size, scales that copy by padded
 * width divided by intrinsic width, and paints the result at the left edge. A scaled image taller
 * than the padded height is shifted up by half the overflow so its middle shows, while a shorter
 * one sits at the top. If a bitmap cannot be allocated, drawing falls back to the plain ImageView
 * rendering.
 */
package com.elrevex.security.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.Logger;

public class AdjustImageView extends ImageView {

    private static final String TAG = "AdjustImageView";

    private Paint paint;

    private Matrix matrix;

    public AdjustImageView(Context context) {
        this(context, null);
    }

    public AdjustImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.paint = new Paint();
        this.matrix = new Matrix();
    }

    public AdjustImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (null != drawable) {
            // 获得原图片的宽高
            int rawWidth = drawable.getIntrinsicWidth();
            int rawHeight = drawable.getIntrinsicHeight();
            Logger.info(TAG, "drawableWidth = " + rawWidth + ";drawableHeight = "
                    + rawHeight);
            // Drawables without a positive intrinsic size, such as those reporting -1, draw
            // nothing at all.
            if (rawWidth > 0 && rawHeight > 0) {
                // 原始画布的宽高
                int rawCanvasWidth = getHeight();
                int canvasWidth = getWidth();
                Logger.info(TAG, "imageViewWidth = " + canvasWidth + ";imageViewHeight = "
                        + rawCanvasWidth);
                int paddingLeft = getPaddingLeft();
                int paddingRight = getPaddingRight();
                int paddingTop = getPaddingTop();
                int paddingBottom = getPaddingBottom();
                int height = rawCanvasWidth - paddingTop - paddingBottom;
                int width = canvasWidth - paddingLeft - paddingRight;
                Logger.info(TAG, "drawWidth=" + width + ";drawHeight =" + height);
                // 图片宽度和画布宽度的比例
                float scale = (float) width / rawWidth;
                Logger.info(TAG, "Scale = " + scale);
                try {
                    // Keeps an alpha channel only when the drawable is not opaque, otherwise uses
                    // the smaller 16-bit RGB_565 format.
                    Bitmap source = Bitmap.createBitmap(
                            rawWidth, rawHeight, drawable.getOpacity() != PixelFormat.OPAQUE ?
                                    Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                    //根据源代码获得ARGB
                    Canvas canvasTemp = new Canvas(source);
                    drawable.setBounds(0, 0, rawWidth, rawHeight);
                    drawable.draw(canvasTemp);
                    if (null == matrix) {
                        matrix = new Matrix();
                    }
                    matrix.reset();
                    matrix.postScale(scale, scale);
                    // 创建要显示的bitmap
                    Bitmap aim = null;
                    try {
                        aim = Bitmap.createBitmap(source, 0, 0, rawWidth, rawHeight,
                                matrix,
                                true);
                    } catch (Exception e) {
                        Logger.info(TAG, e.toString());
                    }

                    canvas.save();
                    // Half the vertical slack, truncated to whole pixels; with a 1200-high area
                    // and a 1920-high scaled image this is (1200 - 1920) / 2 = -360, so the bitmap
                    // is drawn 360 px up.
                    float y = (int) ((height - rawHeight * scale) / 2);
                    Logger.info(TAG, "y = " + y);
                    // 图片高度小于绘制区域时从顶部绘制，否则向上偏移 y
                    if (y > 0) {
                        canvas.drawBitmap(aim, 0, 0, paint);
                    } else {
                        canvas.drawBitmap(aim, 0, y, paint);
                    }
                    canvas.restore();
                } catch (OutOfMemoryError e) {
                    super.onDraw(canvas);
                    Logger.info(TAG, "super.onDraw()");
                }
            }
        }

    }
}
