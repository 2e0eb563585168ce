/*
 * Draws four scaled copies of one bitmap that drift along random paths while fading in and out, in
 * repeating cycles that begin once the view has been laid out. The first layout pass records the
 * view bounds and posts a delayed message. The handler then calls startAnimation, which picks new
 * sizes, starts and paths and runs a single reused alpha animator from 0 up to 255 and back. Each
 * animator update moves the four draw rectangles and repaints their path bounds, and the end of a
 * cycle clears the draw flag and posts the next message one second later. stopAndRemove breaks
 * this loop by dropping the pending message and the animator and detaching the view.
 */
package com.elrevex.security.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elrevex.security.R;

import java.lang.ref.WeakReference;

/**
 * 病毒粒子动画处理。
 */
public class WanderingVirusView extends View {

    /**
     * 动画激励类。
     */
    static class WeakViewHandler extends Handler {
        /**
         * Held weakly so that a queued message does not keep the view alive; if the view has been
         * collected, handleMessage does nothing.
         */
        private WeakReference viewRef;

        /**
         * @param view view
         */
        public WeakViewHandler(WanderingVirusView view) {
            super();
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            WanderingVirusView view = (WanderingVirusView) viewRef.get();
            if (view != null) {
                // Each message starts one full fade cycle, and the end of that cycle posts the
                // next message, so the loop goes on only while messages keep arriving.
                view.startAnimation();
            }
        }

    }

    /**
     * 病毒粒子图片个数。
     */
    private static final int BITWISE_COUNT = 4;

    /**
     * Peak alpha of the fade; startAnimation also uses twice this value (510) as the full length
     * of a sprite's path in its position formula.
     */
    private static final int FADEIN_FADEOUT_TIME = 255;
    private PaintFlagsDrawFilter drawFilter;
    private Paint paint;

    private ValueAnimator alphaAnimator;

    /**
     * 图片起始位置X坐标。
     */
    private int[] startX;
    /**
     * 图片起始位置Y坐标。
     */
    private int[] startY;
    /**
     * 图片偏移X坐标。
     */
    private int[] deltaX;
    /**
     * 图片偏移Y坐标。
     */
    private int[] deltaY;
    /**
     * 图片宽度。
     */
    private int[] spriteWidth;
    /**
     * 图片高度。
     */
    private int[] spriteHeight;
    /**
     * 图片动画目标范围。
     */
    private Rect[] targetRects;
    /**
     * 图片当前绘制范围。
     */
    private Rect[] currentRects;

    /**
     * Decoded once per view in initState and drawn, stretched, for all four sprites.
     */
    private Bitmap shadowBitmap;
    /**
     * viewport中点X坐标。
     */
    private int centerX;
    /**
     * viewport中点Y坐标。
     */
    private int centerY;
    /**
     * viewport宽度。
     */
    private int areaWidth;
    /**
     * viewport高度。
     */
    private int areaHeight;
    /**
     * viewport初始位置X坐标。
     */
    private int originX;

    /**
     * Set by the first layout pass so that only one message chain starts; it is never cleared in
     * this class.
     */
    private boolean scheduled = false;
    /**
     * Last alpha applied to the paint; the update listener compares against it to skip small
     * changes and to tell fade-in from fade-out. The value carries over from one cycle to the
     * next.
     */
    private int lastAlpha = 0;
    /**
     * True from randomizePositions until the cycle ends, so onDraw paints nothing before the first
     * cycle or during the gap between cycles.
     */
    private boolean ready = false;

    private WeakViewHandler handler;

    /**
     * @param context context
     */
    public WanderingVirusView(Context context) {
        super(context);
        initState();
    }

    /**
     * @param context context
     * @param attrs attrs
     */
    public WanderingVirusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    /**
     * @param context context
     * @param attrs attrs
     * @param defStyle defStyle
     */
    public WanderingVirusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initState();
    }

    /**
     * Returns a random offset in [0, delta*9) whose sign points toward center: it is negated when
     * origin lies past center. Example: delta 10, origin 300 and center 200 give a value in (-90,
     * 0].
     */
    private int randomOffset(int delta, int origin, int center) {
        int offset = (int) (Math.random() * delta * 9);
        if (origin > center) {
            offset = -offset;
        }
        return offset;
    }

    private Bitmap loadShadowBitmap(Context context, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 has no alpha channel and uses two bytes per pixel, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(
                id), null, options);
    }

    private void initState() {
        startX = new int[BITWISE_COUNT];
        startY = new int[BITWISE_COUNT];
        deltaX = new int[BITWISE_COUNT];
        deltaY = new int[BITWISE_COUNT];
        spriteWidth = new int[BITWISE_COUNT];
        spriteHeight = new int[BITWISE_COUNT];
        targetRects = new Rect[BITWISE_COUNT];
        currentRects = new Rect[BITWISE_COUNT];
        for (int i=0; i<BITWISE_COUNT; i++) {
            targetRects[i] = new Rect();
            currentRects[i] = new Rect();
        }
        // Uses the context handed to the super constructor, so initState has to run after
        // super(...).
        shadowBitmap = loadShadowBitmap(getContext(), R.drawable.ic_shadow);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        initPaint();
        handler = new WeakViewHandler(this);
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
    }

    private void randomizePositions() {
        int shadowWidth = shadowBitmap.getWidth();
        int shadowHeight = shadowBitmap.getHeight();
        for (int i=0; i<BITWISE_COUNT; i++) {
            // Scale factor in [0.3, 1.0): random*7 lies in [0, 7), plus 3, divided by 10. A
            // 100-pixel-wide bitmap gives sprites from 30 to 99 pixels wide.
            float factor = ((float) ((Math.random() * 7 + 3) / 10));
            spriteWidth[i] = (int) (shadowWidth * factor);
            spriteHeight[i] = (int) (shadowHeight * factor);
            // The random start keeps the whole sprite within areaWidth measured from originX. This
            // relies on onLayout having recorded the area first.
            startX[i] = ((int) (Math.random() * (areaWidth - spriteWidth[i]))) + originX;
            startY[i] = ((int) (Math.random() * (areaHeight - spriteHeight[i]))) + originX;
            // Each sprite heads toward the recorded center: one starting past centerX gets a
            // negative deltaX and moves left, and the others move right.
            deltaX[i] = randomOffset(originX, startX[i], centerX);
            deltaY[i] = randomOffset(originX, startY[i], centerY);
            currentRects[i].set(startX[i], startY[i], startX[i] + spriteWidth[i], startY[i]
                    + spriteHeight[i]);
            // targetRects[i] is the bounding box of the sprite at its start and at start plus
            // delta, so invalidating it covers every position the sprite takes. Example: startX
            // 100, deltaX -40 and width 50 give x1 60 and x2 150.
            int x1 = deltaX[i] < 0 ? startX[i] + deltaX[i] : startX[i];
            int x2 = deltaX[i] < 0 ? startX[i] + spriteWidth[i] : startX[i] + deltaX[i]
                    + spriteWidth[i];
            int y1 = deltaY[i] < 0 ? startY[i] + deltaY[i] : startY[i];
            int y2 = deltaY[i] < 0 ? startY[i] + spriteHeight[i] : startY[i] + deltaY[i]
                    + spriteHeight[i];
            targetRects[i].set(x1, y1, x2, y2);
        }
        ready = true;
    }

    private void startAnimation() {
        randomizePositions();
        // init animation.
        if (alphaAnimator == null) {
            // Created once and restarted on every cycle; its value rises from 0 to 255 and falls
            // back to 0 over 10 seconds.
            alphaAnimator = ValueAnimator.ofInt(0, FADEIN_FADEOUT_TIME, 0);
            alphaAnimator.setDuration(10000);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Clearing ready makes later onDraw calls paint nothing until
                    // randomizePositions runs for the next cycle, which scheduleNext posts one
                    // second later.
                    ready = false;
                    scheduleNext();
                }
            });
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final int alpha = (int) animation.getAnimatedValue();
                    // Acts only when alpha has moved by 10 or more since the last applied value,
                    // which limits how often the sprites are moved and repainted.
                    if (lastAlpha + 10 <= alpha || lastAlpha - 10 >= alpha) {
                        int movingAlpha = alpha;
                        // On the way down, alpha is mapped to 510 - alpha so that path progress
                        // keeps rising from 255 toward 510 instead of reversing. Alpha 200 gives
                        // progress 200 while rising and 310 while falling.
                        if (lastAlpha > alpha) {
                            movingAlpha = (FADEIN_FADEOUT_TIME * 2) - alpha;
                        }
                        lastAlpha = alpha;
                        paint.setAlpha(alpha);
                        for (int i = 0; i < BITWISE_COUNT; i++) {
                            // The position is start plus delta scaled by progress/510. Example:
                            // deltaX -90 and progress 310 give -27900/510, truncated to -54, so x
                            // = startX - 54.
                            int x = startX[i] + deltaX[i] * movingAlpha / (FADEIN_FADEOUT_TIME * 2);
                            int y = startY[i] + deltaY[i] * movingAlpha / (FADEIN_FADEOUT_TIME * 2);
                            currentRects[i].set(x, y, x + spriteWidth[i], y + spriteHeight[i]);
                            // Invalidating the whole path box repaints both the old and the new
                            // sprite position.
                            invalidate(targetRects[i]);
                        }
                    }
                }
            });
        }
        alphaAnimator.start();
    }

    /**
     * 进入下一个动画。
     */
    private void scheduleNext() {
        // Uses what 0, the code that stopAndRemove removes.
        Message msg = handler.obtainMessage(0);
        handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * 开始病毒动画。
     */
    private void startOnce() {
        // Only the first layout pass starts the chain; later passes only update the geometry that
        // the next randomizePositions reads.
        if (!scheduled) {
            scheduled = true;
            scheduleNext();
        }
    }

    /**
     * 停止并移除病毒动画
     * 
     * @param parentView
     */
    public void stopAndRemove(ViewGroup parentView) {
        if (handler != null) {
            // Drops a pending cycle start so the handler cannot restart the animation after
            // removal.
            handler.removeMessages(0);
        }
        // cancel animations.
        if (alphaAnimator != null) {
            // The listeners go first, so the cancel cannot schedule another cycle. The animator is
            // dropped, so a later startAnimation builds a new one with fresh listeners.
            alphaAnimator.removeAllListeners();
            alphaAnimator.removeAllUpdateListeners();
            if (alphaAnimator.isStarted()) {
                alphaAnimator.cancel();
            }
            alphaAnimator = null;
        }
        // detach from parent.
        if (parentView != null) {
            parentView.removeView(this);
        }
    }

    /**
     * True while the view has a parent, which attachTo gives it and stopAndRemove takes away.
     */
    public boolean isAttached() {
        return getParent() != null;
    }

    /**
     * 将病毒动画董事听加入到viewGroup中
     * 
     * @param viewGroup
     */
    public void attachTo(ViewGroup viewGroup) {
        // Margins are in pixels; the layout pass that follows addView calls onLayout, and that
        // call starts the animation chain.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(10, 10, 10, 10);
        setLayoutParams(lp);
        viewGroup.addView(this);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each sprite stretches the whole bitmap into its current rectangle, drawn with the alpha
        // set by the latest update.
        if (ready) {
            for (int i=0; i<BITWISE_COUNT; i++) {
                canvas.drawBitmap(shadowBitmap, null, currentRects[i], paint);
            }

        }
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	// Bounds are the view's position in its parent; randomizePositions uses originX both as
    	// the start offset and as the input for the path offsets.
    	originX = left;
        centerX = (right + left) / 2;
        centerY = (bottom + top) / 2;
        areaWidth = right - left;
        areaHeight = bottom - top;
        startOnce();
    }

}
