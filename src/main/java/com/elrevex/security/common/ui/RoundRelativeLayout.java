/*
 * Clips its children to a rectangle with all four corners rounded. A white rounded-rect mask is
 * blended with DST_IN over an offscreen layer holding the content. The mask is built in
 * onSizeChanged, and drawing is unmasked while no mask exists.
 */
package com.elrevex.security.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elrevex.security.R;


/**
 * RelativeLayout with a rounded-corner mask.
 */
public class RoundRelativeLayout extends RelativeLayout {

  private Xfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
  private Bitmap maskBitmap;
  private Paint maskPaint;
  private final Paint layerPaint = new Paint();
  private int cornerRadius = 10;

  public RoundRelativeLayout(Context context) {
    this(context, null);
  }

  public RoundRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    final TypedArray args =
        context.obtainStyledAttributes(attrs, R.styleable.RoundRelativeLayout);
    // Radius in pixels from attribute index 0, defaulting to 10.
    cornerRadius =
        args.getDimensionPixelSize(0, 10);
    args.recycle();
    initPaint();
  }

  private void initPaint() {
    // Without this, the ViewGroup skip-draw flag would route drawing past the overridden draw().
    setWillNotDraw(false);
    maskPaint = new Paint();
    maskPaint.setAntiAlias(true);
    maskPaint.setFilterBitmap(true);
    maskPaint.setColor(Color.WHITE);
  }

  private void createMask() {
    // Returning here keeps any earlier mask, so a shrink to zero size leaves the previous mask in
    // use.
    if (getWidth() == 0 || getHeight() == 0) {
      // Layout not ready yet..
      return;
    }
    if (null != maskBitmap && !maskBitmap.isRecycled()) {
      maskBitmap.recycle();
      maskBitmap = null;
    }
    try {
      // If allocation fails after the old mask was recycled, maskBitmap stays null and content
      // draws without rounding.
      maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    } catch (OutOfMemoryError ex) {
    }
    if (null != maskBitmap) {
      final float radius = cornerRadius;
      final Canvas c = new Canvas(maskBitmap);
      c.drawRoundRect(new RectF(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), radius,
                         radius, maskPaint);
    }
  }

  @Override public void draw(Canvas canvas) {
    // Here the content is drawn after the layer is saved, so the mask is applied to the
    // content in that layer.
    if (null == maskBitmap) {
      super.draw(canvas);
    } else {
      int count =
          canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint, Canvas.ALL_SAVE_FLAG);
      super.draw(canvas);
      // DST_IN scales each content pixel by the mask's alpha, so the layer becomes transparent
      // outside the rounded rect. The mode is reset afterwards because createMask draws with the
      // same paint.
      maskPaint.setXfermode(dstInMode);
      canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
      maskPaint.setXfermode(null);
      canvas.restoreToCount(count);
    }
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    createMask();
  }

}
