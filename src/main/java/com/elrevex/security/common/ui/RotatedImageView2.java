/*
 * Shows the set image as two stacked white cards, one turned 179° and one -5°, each with a shadow
 * strip. Once the view is measured and a drawable exists, buildBitmap renders the whole stack once
 * into a view-sized bitmap. From then on, onDraw only stretches that bitmap into the drawing rect,
 * shrunk by the offset that startAnimation animates. Until the composite exists, onDraw draws
 * gradient placeholder cards and three pulsing dots, redrawn by a Timer whose ticks reach
 * invalidate() through a Handler.
 */
package com.elrevex.security.common.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.DeviceUtil;

public class RotatedImageView2 extends ImageView {
  /**
   * Static, so all instances share one dot phase.
   */
  private static int circleAlpha = 255;
  private Bitmap bitmap;
  private int inset;
  final Handler refreshHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      invalidate();
    }
  };
  private int innerInset;
  private int shadowHeight;
  private Timer refreshTimer;
  private ValueAnimator animator;
  /**
   * Pixels by which onDraw shrinks the composite on every side. It stays 0 unless startAnimation
   * is running.
   */
  private int animatedOffset;
  private int circleSpacing, circleRadius;
  /**
   * Set in onMeasure. Both stay 0 until the first measure pass, which the building and placeholder
   * methods check for.
   */
  private int viewWidth, viewHeight;

  public RotatedImageView2(Context context) {
    super(context);
    initDimensions();
  }

  public RotatedImageView2(Context context, AttributeSet attrs) {
    super(context, attrs);
    initDimensions();
  }

  private int nextAlpha(int alpha) {
    int nextAlpha = alpha - 100;
    return nextAlpha < 0 ? 255 : nextAlpha;
  }

  /**
   * Renders one card: a white rectangle the size of the view minus inset on each side, with the
   * drawable drawn innerInset in from its edges, then rotated about its centre. The rotated bitmap
   * is larger than the card because its bounds must hold the turned corners; a 100 × 100 card at
   * -5° comes out about 108 × 108. The caller owns the result.
   */
  private Bitmap drawableToRotatedBitmap(Drawable drawable, int angle) {
    if (drawable == null)
      return null;
    Rect rect = new Rect(0, 0, viewWidth - inset * 2, viewHeight - inset * 2);
    Bitmap bmp = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmp);
    canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                                                     Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
    canvas.drawColor(Color.WHITE);
    drawable.setBounds(innerInset, innerInset, rect.right - innerInset, rect.bottom - innerInset);
    drawable.draw(canvas);

    Matrix matrix = new Matrix();
    matrix.setRotate(angle, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
    try {
      Bitmap tmp =
          Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
      // createBitmap can return the source itself, as it does for an identity matrix, and
      // recycling it then would destroy the result.
      if (tmp != bmp) {
        bmp.recycle();
      }
      bmp = tmp;
    } catch (OutOfMemoryError e) {
      // keep the unrotated bitmap
    }
    return bmp;
  }

  private void drawLoadingCircles(Canvas canvas) {
    if (bitmap == null) {
      Rect rect = new Rect();
      getDrawingRect(rect);
      int vCentre = rect.centerY();
      int hCentre = rect.centerX();
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setAntiAlias(true);
      paint.setColor(Color.WHITE);
      int a = circleAlpha;
      paint.setAlpha(a);
      canvas.drawCircle(hCentre - circleSpacing, vCentre, circleRadius, paint);
      a = nextAlpha(a);
      paint.setAlpha(a);
      canvas.drawCircle(hCentre, vCentre, circleRadius, paint);
      a = nextAlpha(a);
      paint.setAlpha(a);
      canvas.drawCircle(hCentre + circleSpacing, vCentre, circleRadius, paint);
      // Two steps per frame move the brightest dot one place: alphas 255, 155, 55 on one frame
      // become 55, 255, 155 on the next.
      circleAlpha = nextAlpha(circleAlpha);
      circleAlpha = nextAlpha(circleAlpha);
    }
  }

  private void drawShadowRotated(Canvas canvas, int angle) {
    // The strip lies just below the unrotated card's bottom edge in view coordinates. It therefore
    // fits both the on-screen canvas and the view-sized composite.
    Rect shadowRect =
        new Rect(inset, viewHeight - inset, viewWidth - inset, viewHeight - inset + shadowHeight);
    Shader shadowShader =
        new LinearGradient(shadowRect.left, shadowRect.top, shadowRect.left, shadowRect.bottom,
                              Color.parseColor("#66000000"), Color.parseColor("#00000000"),
                              Shader.TileMode.MIRROR);
    canvas.save();
    canvas.rotate(angle, viewWidth / 2, viewHeight / 2);

    Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    shadowPaint.setAntiAlias(true);
    shadowPaint.setShader(shadowShader);
    canvas.drawRect(shadowRect, shadowPaint);

    canvas.restore();
  }

  private void drawCenteredBitmap(Canvas canvas, Bitmap bmp) {
    if (bmp != null) {
      // Centring by the bitmap's own size keeps the enlarged rotated card centred on the view. The
      // bitmap is recycled right after drawing, so callers must not use it again.
      float x = (viewWidth - bmp.getWidth()) / 2f, y = (viewHeight - bmp.getHeight()) / 2f;
      canvas.drawBitmap(bmp, x, y, null);
      bmp.recycle();
    }
  }

  private void drawGradientFrame(Canvas canvas, int angle) {
    // Skipped before the first measure, when the size is still 0, and once a composite exists.
    if (bitmap == null && viewWidth != 0 && viewHeight != 0) {
      Rect frame =
          new Rect(inset, inset, viewWidth - inset, viewHeight - inset);
      canvas.save();
      canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                                                       Paint.FILTER_BITMAP_FLAG
                                                           | Paint.ANTI_ALIAS_FLAG));
      canvas.rotate(angle, viewWidth / 2, viewHeight / 2);
      Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint1.setAntiAlias(true);
      paint1.setColor(Color.WHITE);
      canvas.drawRect(frame, paint1);
      frame.inset(innerInset, innerInset);
      Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint2.setAntiAlias(true);
      Shader shader2 =
          new LinearGradient(frame.left, frame.top, frame.left, frame.bottom,
                                Color.parseColor("#d6beff"), Color.parseColor("#69b4ff"),
                                Shader.TileMode.MIRROR);
      paint2.setShader(shader2);
      canvas.drawRect(frame, paint2);
      canvas.restore();
    }
  }

  private void initDimensions() {
    inset = DeviceUtil.dpToPx(15.0F, getContext());
    innerInset = DeviceUtil.dpToPx(6.0F, getContext());
    shadowHeight = DeviceUtil.dpToPx(2, getContext());
    circleRadius = DeviceUtil.dpToPx(3, getContext());
    circleSpacing = DeviceUtil.dpToPx(20.0F, getContext());
    startTimer();
  }

  private void buildBitmap() {
    if (bitmap == null && viewWidth != 0 && viewHeight != 0) {
      Drawable drawable = getDrawable();
      if (drawable == null)
        return;
      // Only the first successful build counts: every caller checks for a null composite, so a
      // later image does not replace it.
      bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                                                       Paint.FILTER_BITMAP_FLAG
                                                           | Paint.ANTI_ALIAS_FLAG));
      Bitmap tmp = drawableToRotatedBitmap(drawable, 179);
      // bottom paper
      drawCenteredBitmap(canvas, tmp);
      // bottom shadow
      drawShadowRotated(canvas, -1);
      tmp = drawableToRotatedBitmap(drawable, -5);
      // top paper
      drawCenteredBitmap(canvas, tmp);
      // top shadow
      drawShadowRotated(canvas, -5);
    }
  }

  public void startAnimation() {
    if (animator == null) {
      // Runs the offset 0 → 20 → 0 px over 500 ms, briefly shrinking the composite by up to 20 px
      // per side. The animator is created once and restarted on later calls.
      animator = ValueAnimator.ofInt(0, 20, 0);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override public void onAnimationUpdate(ValueAnimator animation) {
          animatedOffset = (Integer) animation.getAnimatedValue();
          invalidate();
        }
      });
      animator.setDuration(500);
    }
    animator.start();
  }

  public void startTimer() {
    refreshTimer = new Timer(true);
    refreshTimer.schedule(new TimerTask() {
      @Override public void run() {
        Message message = Message.obtain();
        refreshHandler.sendMessage(message);
      }
    }, 500, 500);
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (bitmap == null && refreshTimer == null) {
      startTimer();
    }
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (refreshTimer != null) {
      refreshTimer.cancel();
      refreshTimer = null;
    }
  }

  @Override protected void onDraw(Canvas canvas) {
    if (bitmap != null) {
      Rect rect = new Rect();
      getDrawingRect(rect);
      rect.inset(animatedOffset, animatedOffset);
      // A null source rect stretches the whole composite into rect, so it scales down while
      // animatedOffset is above 0.
      canvas.drawBitmap(bitmap, null, rect, null);
    } else {

      drawGradientFrame(canvas, -1);
      drawShadowRotated(canvas, -1);
      drawGradientFrame(canvas, -5);
      drawShadowRotated(canvas, -5);
    }
    drawLoadingCircles(canvas);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    viewWidth = getMeasuredWidth();
    viewHeight = getMeasuredHeight();
    // Measuring is the first point where the size is known, so a drawable set earlier is
    // composited here.
    if (bitmap == null) {
      buildBitmap();
    }
    if (bitmap != null && refreshTimer != null) {
      // cancel() leaves the field set, so onAttachedToWindow will not start a second timer while
      // attached state repeats.
      refreshTimer.cancel();
    }
  }

  @Override public void setImageBitmap(Bitmap bitmap) {
    super.setImageBitmap(bitmap);
    // this.bitmap is the composite, not the argument; the new image reaches buildBitmap only
    // through getDrawable().
    if (this.bitmap == null) {
      buildBitmap();
    }
    if (this.bitmap != null && refreshTimer != null) {
      refreshTimer.cancel();
    }
  }

  @Override public void setImageResource(int resId) {
    super.setImageResource(resId);
    if (bitmap == null) {
      buildBitmap();
    }
    if (bitmap != null && refreshTimer != null) {
      refreshTimer.cancel();
    }
  }
}
