/*
 * Draws two white photo cards, one turned 179° and one -5° about the centre, each with a thin
 * shadow strip. Each card holds either a copy of the set image or a two-colour gradient
 * placeholder. While no image is set, three white dots pulse in the middle: a daemon Timer posts a
 * message every 500 ms, and the Handler turns each message into invalidate(). Setting an image
 * stores a bitmap copy and cancels the timer.
 */
package com.elrevex.security.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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

public class RotatedImageView extends ImageView {
  /**
   * Static, so every instance reads and advances the same phase counter.
   */
  private static int circleAlpha = 0xFF;
  private Bitmap bitmap;
  private int circleRadius;
  private int circleSpacing;
  private int inset;
  /**
   * Bound to the looper of the thread that constructs the view, so invalidate() runs there and not
   * on the Timer thread.
   */
  final Handler refreshHandler = new Handler() {

    @Override public void handleMessage(Message msg) {
      invalidate();
    }
  };
  private int innerInset;
  private int offset;
  private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
  private int shadowHeight;
  private Timer refreshTimer;

  public RotatedImageView(Context context) {
    super(context);
    initDimensions();
  }

  public RotatedImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initDimensions();
  }

  /**
   * Steps alpha down by 100 and wraps back to full below zero, giving the three-value cycle 255 →
   * 155 → 55 → 255.
   */
  private int nextAlpha(int alpha) {
    int nextAlpha = alpha - 100;
    return nextAlpha < 0 ? 0xFF : nextAlpha;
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
      // Example: with circleAlpha 255 the dots get 255, 155, 55, and circleAlpha then steps twice
      // to 55. The next frame gives 55, 255, 155 and the one after 155, 55, 255, so the brightest
      // dot moves one place right per redraw.
      int a = circleAlpha;
      paint.setAlpha(a);
      canvas.drawCircle(hCentre - circleSpacing, vCentre, circleRadius, paint);
      a = nextAlpha(a);
      paint.setAlpha(a);
      canvas.drawCircle(hCentre, vCentre, circleRadius, paint);
      a = nextAlpha(a);
      paint.setAlpha(a);
      canvas.drawCircle(hCentre + circleSpacing, vCentre, circleRadius, paint);
      circleAlpha = nextAlpha(circleAlpha);
      circleAlpha = nextAlpha(circleAlpha);
    }
  }

  private void drawRotatedFrame(Canvas canvas, int angle, boolean gradBefore) {
    int paddingLeft = getPaddingLeft(), paddingTop = getPaddingTop(), paddingRight =
        getPaddingRight(), paddingBottom = getPaddingBottom();
    int width = getWidth() - paddingLeft - paddingRight, height =
        getHeight() - paddingTop - paddingBottom;
    Rect rect = new Rect();
    getDrawingRect(rect);
    // The card is the drawing rect shrunk on every side by the 15 dp inset plus offset. The
    // rotation pivot, however, is taken from the padded content area.
    rect.inset(inset, inset);
    rect.inset(offset, offset);
    Rect shadowRect= null;
    // gradBefore puts the strip against the card's top edge, otherwise against its bottom. The
    // 179° card uses the top strip because a near half-turn carries that edge to the bottom on
    // screen.
    if(gradBefore){
      shadowRect = new Rect(rect.left, rect.top - shadowHeight,
                                                      rect.right, rect.top);
    }else{
      shadowRect = new Rect(rect.left, rect.bottom , rect.right, rect.bottom + shadowHeight);
    }
    int centerX = width / 2 + paddingLeft, centerY = height / 2 + paddingTop;

    canvas.save();
    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
                                                     | Paint.ANTI_ALIAS_FLAG));
    // The rotation is set before any drawing so card, picture and shadow turn together.
    // save/restore keeps it from carrying into the next call.
    canvas.rotate(angle, centerX, centerY);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);
    canvas.drawRect(rect, paint);
    rect.inset(innerInset, innerInset);
    Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint2.setAntiAlias(true);
    if (bitmap != null) {
      paint2.setFilterBitmap(true);
      // MULTIPLY combines the picture with the white card pixels beneath it instead of simply
      // covering them.
      paint2.setXfermode(xfermode);
      canvas.drawBitmap(bitmap, null, rect, paint2);
      paint2.setXfermode(null);
    } else {
      Shader shader =
          new LinearGradient(rect.left, rect.top, rect.left, rect.bottom,
                                Color.parseColor("#d6beff"), Color.parseColor("#69b4ff"),
                                Shader.TileMode.MIRROR);
      paint2.setShader(shader);
      canvas.drawRect(rect, paint2);
    }

    Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    shadowPaint.setAntiAlias(true);
    // Both gradients run from transparent at the far side to translucent black at the card edge,
    // so each strip darkens toward the card.
    if(gradBefore){
      Shader  shadowShader =
          new LinearGradient(shadowRect.left, shadowRect.top, shadowRect.left, shadowRect.bottom,
                                Color.parseColor("#00000000"), Color.parseColor("#66000000"),
                                Shader.TileMode.MIRROR);
      shadowPaint.setShader(shadowShader);
    }else{
      Shader  shadowShader =
          new LinearGradient(shadowRect.left, shadowRect.top, shadowRect.left, shadowRect.bottom,
                                Color.parseColor("#66000000"), Color.parseColor("#00000000"),
                                Shader.TileMode.MIRROR);
      shadowPaint.setShader(shadowShader);
    }
    canvas.drawRect(shadowRect, shadowPaint);

    canvas.restore();
  }

  private void initDimensions() {
    inset = DeviceUtil.dpToPx(15.0F, getContext());
    innerInset = DeviceUtil.dpToPx(6.0F, getContext());
    shadowHeight = DeviceUtil.dpToPx(2, getContext());
    circleRadius = DeviceUtil.dpToPx(3, getContext());
    circleSpacing = DeviceUtil.dpToPx(20.0F, getContext());
    startTimer();
  }

  public Bitmap drawableToBitmap(Drawable drawable) {
    // The copy uses the drawable's intrinsic size. It keeps an alpha channel unless the drawable
    // reports itself opaque, in which case RGB_565 is used.
    int w = drawable.getIntrinsicWidth();
    int h = drawable.getIntrinsicHeight();
    Bitmap bitmap =
        Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                                                                 : Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, w, h);
    drawable.draw(canvas);
    return bitmap;
  }

  /**
   * The daemon thread fires every 500 ms and is cancelled once a non-null bitmap is set or the view
   * is detached.
   */
  public void startTimer() {
    refreshTimer = new Timer(true);
    refreshTimer.schedule(new TimerTask() {

      @Override public void run() {
        Message message = Message.obtain();
        refreshHandler.sendMessage(message);
      }
    }, 500, 500);
  }

  @Override protected void onDraw(Canvas canvas) {
    // The 179° card is drawn first, so it lies beneath the -5° card, and the dots go on top.
    // super.onDraw is not called, so the ImageView's own drawable appears only through the copied
    // bitmap.
    drawRotatedFrame(canvas, 179, true);
    drawRotatedFrame(canvas, -5, false);
    drawLoadingCircles(canvas);
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (bitmap == null && refreshTimer == null) {
      startTimer();
    }
  }

  @Override protected void onDetachedFromWindow() {
    if (refreshTimer != null) {
      refreshTimer.cancel();
      refreshTimer = null;
    }
    refreshHandler.removeCallbacksAndMessages(null);
    super.onDetachedFromWindow();
  }

  @Override public void setImageBitmap(Bitmap bitmap) {
    super.setImageBitmap(bitmap);
    this.bitmap = bitmap;
    // The timer is cancelled but the field keeps its reference, so onAttachedToWindow will not
    // restart it. A null bitmap leaves the dots running.
    if (this.bitmap != null && refreshTimer != null) {
      refreshTimer.cancel();
    }
  }

  @Override public void setImageResource(int resId) {
    super.setImageResource(resId);
    // The resource becomes a bitmap right away because drawRotatedFrame draws only the bitmap
    // field, never the drawable.
    bitmap = drawableToBitmap(getDrawable());
    if (bitmap != null && refreshTimer != null) {
      refreshTimer.cancel();
    }
  }
}
