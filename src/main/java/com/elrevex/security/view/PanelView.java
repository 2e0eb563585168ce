/*
 * Draws a round dial from five painter objects and drives it through a chain of ValueAnimators
 * keyed by an int state: 0 is idle, 2 is scanning, and 3 is set once the rotate phase ends. While
 * idle, the tick ring pulses. A press and release on the ring plays a short shift, then rotate
 * runs three passes, and its end starts either the sweep-in or the sweep-out phase plus a steady
 * spin. Sweep-in, hold and finish step the progress painter through 0–238, 239–299 and 300–360,
 * and each reports a stage number to the PanelListener when it ends. Animators are built lazily,
 * reused, and dropped on detach.
 */
package com.elrevex.security.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.elrevex.security.R;

import unnamed.AppConfig;
import unnamed.ArcProgressPainter;
import unnamed.CircleTextPainter;
import unnamed.ProgressPainter;
import unnamed.ScannerPainter;
import unnamed.SweepGlowPainter;
import unnamed.TickRingPainter;

public class PanelView extends View {

    /**
     * Phase that onDraw and onTouchEvent branch on: 0 means idle (ring shown, touch handled), 2
     * means scanning (scanner and spinner drawn), and 3 is set when rotate ends. No other value is
     * assigned in this class.
     */
    private int state;

    /**
     * Last alpha pushed to the tick painter by the pulse. It is static, so every PanelView
     * instance shares it and it is not reset per view.
     */
    static int alpha = 255;
    private CircleTextPainter ring;
    private TickRingPainter tick;
    private ArcProgressPainter progress;
    private ProgressPainter spinner;
    private ScannerPainter scanner;
    /**
     * Each animator is created on first use and reused by later starts until onDetachedFromWindow
     * cancels and nulls all of them.
     */
    private ValueAnimator alphaAnimator, shiftOutAnimator, shiftInAnimator, sweepInAnimator, sweepOutAnimator, holdAnimator, finishAnimator, rotateAnimator, spinAnimator;

    private PanelListener listener;
    /**
     * Single end listener for the shift-in animation, kept in a field so it can be removed before
     * being re-added and is never attached twice.
     */
    private AnimatorListenerAdapter endListener;

    /**
     * Stage numbers sent from this class: 1 after sweep-in, 2 after hold, 3 after finish and 4
     * after sweep-out.
     */
    private void notifyStage(int stage){
        if(listener != null) listener.onStageChanged(stage);
    }

    public PanelView(Context context) {
        super(context);
        loadAttributes(null, 0);
    }

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0);
    }

    public PanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs, defStyle);
    }

    /**
     * Reads the styled attributes by index, falling back to 20 px for both text sizes and white
     * for both colours, then builds every painter. onDraw and onLayout use the painters without
     * null checks, so they must exist before the first layout or draw. The method ends in state 0
     * with the pulse running.
     */
    private void loadAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PanelView, defStyle, 0);
        float dlSize = a.getDimension(0, 20);
        float tlSize = a.getDimension(1, 20);
        int lColor = a.getColor(2, Color.WHITE);
        int dColor = a.getColor(3, Color.WHITE);
        // Recycle only after every attribute has been read, because a recycled TypedArray must not
        // be read again.
        a.recycle();
        String hintTop = getContext().getResources().getString(R.string.scan);
        String hintBottom = getContext().getResources().getString(R.string.system);

        ring = new CircleTextPainter(getContext(), lColor, dColor, hintTop, hintBottom, dlSize, tlSize);
        tick = new TickRingPainter(getContext(), Color.WHITE);
        progress = new ArcProgressPainter(getContext(), Color.WHITE);
        spinner = new SweepGlowPainter();
        scanner = new ScannerPainter(getContext(), this, Color.WHITE);

        state = 0;
        startAlphaPulse();
    }


    /**
     * Plays the shift-in, passing -10 up to 0 to the ring over 200 ms. Only when repeat is true
     * does its end chain into startRotate, and canRepeat() is read at that moment rather than when
     * the touch ended.
     */
    private void startOffsetAnimation(boolean repeat){
        if(endListener == null) endListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);
                final boolean repeat = canRepeat();
                startRotate(repeat);
            }
        };
        if(shiftInAnimator == null){
            shiftInAnimator = ValueAnimator.ofInt(-10, 0);
            shiftInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int v = (int)animation.getAnimatedValue();
                    ring.setAlpha(v);
                    invalidate();
                }
            });
            shiftInAnimator.setDuration(200);
        }
        // endListener is always set by this point. Removing it first stops repeated calls from
        // stacking it, and with repeat false the shift-in ends without starting rotate.
        if(endListener!=null){
            shiftInAnimator.removeListener(endListener);
            if(repeat) shiftInAnimator.addListener(endListener);
        }
        shiftInAnimator.start();
    }

    private void notifyResult(boolean ret){
        if(listener != null) listener.onResult(ret);
    }

    /**
     * Loops the tick alpha 255 → 0 → 255 forever, one cycle per getDialDuration(). The duration is
     * reapplied on every start, so a changed speed mode takes effect on the next reset.
     */
    private void startAlphaPulse(){
        if(alphaAnimator == null){
            alphaAnimator = ValueAnimator.ofInt(255, 0, 255);
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final int v = (int)animation.getAnimatedValue();
                    // only redraw once the alpha has moved by at least 10 steps
                    if(alpha - 10 >= v || alpha + 10 <= v){
                        // Example: starting from alpha 255, a frame with v 250 is skipped and a
                        // frame with v 245 is applied. Only the tick bounds are invalidated.
                        alpha = v;
                        tick.setAlpha(alpha);
                        invalidate(tick.getBounds());
                    }
                }
            });
            alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        alphaAnimator.setDuration(getDialDuration());
        alphaAnimator.start();
    }

    /**
     * Cancels only an active pulse and restores full tick alpha, so the ticks do not stay
     * half-faded.
     */
    private void stopAlphaPulse(){
        if(alphaAnimator != null && (alphaAnimator.isStarted() || alphaAnimator.isRunning())) {
            alphaAnimator.cancel();
            tick.setAlpha(255);
            invalidate(tick.getBounds());
        }
    }

    /**
     * Pulse period by speed mode: 1600 ms normally, 1600 / 1.5 = 1066 ms for mode 1, and 800 ms
     * for mode 2. Any other mode keeps 1600.
     */
    private int getDialDuration() {
        int ret = 1600;
        switch (AppConfig.getInstance().getSpeedMode()){
            case 1:
                ret = (int)(ret / 1.5f);
                break;
            case 2:
                ret = (int)(ret / 2f);
                break;
        }
        return ret;
    }

    /**
     * Phase length for sweep-in, hold and finish is 66% of the listener's duration, e.g. 3000 →
     * 1980 ms. With no listener it is 10000 ms.
     */
    private int getTime(){
        return (int)(listener != null ? listener.getDuration() * 0.66 : 10000);
    }
    /**
     * The animated 0 to 1 value is unused; the endless animator only supplies a callback on each
     * frame. Because each frame calls advanceRotation, the turn rate follows the frame rate, not
     * the 1000 ms duration.
     */
    private void startSpin() {

        if(spinAnimator == null){
            spinAnimator = ValueAnimator.ofInt(0, 1);
            spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    tick.advanceRotation();
                    invalidate(tick.getBounds());
                }
            });
            spinAnimator.setDuration(1000);
            spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        spinAnimator.start();
    }

    private void stopSpin() {
        if(spinAnimator != null && (spinAnimator.isStarted() || spinAnimator.isRunning())) {
            spinAnimator.cancel();
        }
    }

    /**
     * Passes 0 down to -10 to the ring over 200 ms on press. startOffsetAnimation runs the reverse
     * range on release.
     */
    private void startShiftOut() {
        if(shiftOutAnimator == null){
            shiftOutAnimator = ValueAnimator.ofInt(0, -10);
            shiftOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int v = (int)animation.getAnimatedValue();
                    ring.setAlpha(v);
                    invalidate();
                }
            });
            shiftOutAnimator.setDuration(200);
        }
        shiftOutAnimator.start();
    }

    private void stopShiftOut() {
        if(shiftOutAnimator != null && (shiftOutAnimator.isStarted() || shiftOutAnimator.isRunning())) {
            shiftOutAnimator.cancel();
        }
    }
    private void stopShiftIn() {
        if(shiftInAnimator != null && (shiftInAnimator.isStarted() || shiftInAnimator.isRunning())) {
            shiftInAnimator.cancel();
        }
    }

    /**
     * Feeds 0 to 238 to the progress painter over getTime() with ease-in-out, then reports stage
     * 1. The duration is reapplied on every start, so a changed listener duration is picked up.
     */
    private void startSweepIn(){
        if(sweepInAnimator == null) {
            sweepInAnimator = ValueAnimator.ofInt(0, 238);
            sweepInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            sweepInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final int v = (int) animation.getAnimatedValue();
                    progress.setAlpha(v);
                    invalidate();
                }
            });
            sweepInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    notifyStage(1);
                }
            });
        }
        final int duration = getTime();
        sweepInAnimator.setDuration(duration);
        sweepInAnimator.start();
    }

    private void stopSweepIn(){
        if(sweepInAnimator != null && (sweepInAnimator.isStarted() || sweepInAnimator.isRunning())) {
            sweepInAnimator.cancel();
            invalidate();
        }
    }

    /**
     * Uses the same 0 to 238 range as sweep-in but a fixed 1000 ms, and its end reports stage 4
     * instead of 1.
     */
    private void startSweepOut(){
        if(sweepOutAnimator == null) {
            sweepOutAnimator = ValueAnimator.ofInt(0, 238);
            sweepOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final int v = (int) animation.getAnimatedValue();
                    progress.setAlpha(v);
                    invalidate();
                }
            });
            sweepOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    notifyStage(4);
                }
            });
        }
        sweepOutAnimator.setDuration(1000);
       sweepOutAnimator.start();
    }
    private void stopSweepOut(){
        if(sweepOutAnimator != null && sweepOutAnimator.isStarted()) {
            sweepOutAnimator.cancel();
            invalidate();
        }
    }

    private void stopHold(){
        if(holdAnimator != null && (holdAnimator.isStarted() || holdAnimator.isRunning())) {
            holdAnimator.cancel();
            invalidate();
        }
    }

    private void stopFinish(){
        if(finishAnimator != null && (finishAnimator.isStarted() || finishAnimator.isRunning())) {
            finishAnimator.cancel();
            invalidate();
        }
    }

    /**
     * Besides cancelling, it sets the progress painter value back to 0 so no partial progress
     * stays drawn.
     */
    private void stopRotate() {
        if(rotateAnimator != null && (rotateAnimator.isStarted() || rotateAnimator.isRunning())) {
            rotateAnimator.cancel();
            progress.setAlpha(0);
            invalidate();
        }
    }

    /**
     * With no listener, repeat is assumed, so a view without a listener goes on to sweep-in after
     * rotate.
     */
    private boolean canRepeat(){
        return listener != null ? listener.shouldRepeat() : true;
    }

    /**
     * Continues the progress from 239 to 299 over getTime() and reports stage 2, so its range
     * starts right after sweep-in's 238. Nothing in this class calls it.
     */
    public void startHold(){
        if(holdAnimator == null) {
            holdAnimator = ValueAnimator.ofInt(239, 299);
            holdAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int v = (int) animation.getAnimatedValue();
                    progress.setAlpha(v);
                    invalidate();
                }
            });
            holdAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    notifyStage(2);
                }
            });
        }
        final int duration = getTime();
        holdAnimator.setDuration(duration);
        holdAnimator.start();
    }
    /**
     * Runs the spinner value 0 to 360 linearly in 1000 ms, repeated twice, so about 3000 ms in
     * all. Both end handlers set state 3, stop the scanner, start the spin and report repeat as
     * the result. Repeat true then continues with sweep-in, and false with sweep-out.
     */
    public void startRotate(final boolean repeat){

        AnimatorListenerAdapter listener = !repeat?new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                state = 3;
                scanner.stop();
                startSweepOut();
                startSpin();
                notifyResult(repeat);
            }
        } : new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                state = 3;
                scanner.stop();
                startSweepIn();
                startSpin();
                notifyResult(repeat);
            }
        };
        if(rotateAnimator == null) {

            rotateAnimator = ValueAnimator.ofInt(0, 360);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int v = (int) animation.getAnimatedValue();
                    spinner.setAlpha(v);
                    invalidate();
                }
            });
            rotateAnimator.setDuration(1000);
            rotateAnimator.setRepeatCount(2);
        }
        // Clearing listeners first means only this call's end handler runs, whatever repeat value
        // an earlier call used.
        rotateAnimator.removeAllListeners();
        rotateAnimator.addListener(listener);
        rotateAnimator.start();
    }

    /**
     * Last progress segment, 300 to 360 over getTime(), reporting stage 3. Like hold, it is not
     * started anywhere in this class.
     */
    public void startFinish(){
        if(finishAnimator == null){
            finishAnimator = ValueAnimator.ofInt(300, 360);
            finishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int fv = (int)animation.getAnimatedValue();
                    progress.setAlpha(fv);
                    invalidate();
                }
            });
            finishAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    notifyStage(3);
                }
            });
        }
        final int duration = getTime();
        finishAnimator.setDuration(duration);
        finishAnimator.start();
    }

    /**
     * Starts scanning without a touch. State 2 makes onDraw show the scanner and spinner, and
     * canRepeat() decides which branch rotate ends in.
     */
    public void startScanning(){
        state = 2;
        if(scanner != null && state == 2) scanner.start();
        startRotate(canRepeat());
    }

    /**
     * Cancelling an animator also runs its end listeners, so stopping rotate restarts sweep and
     * spin. The sweep and spin stops placed after it cancel those again, and state returns to 0
     * only after every stop.
     */
    public void reset(){
        stopAlphaPulse();
        stopShiftOut();
        stopShiftIn();
        stopRotate();
        stopSweepIn();
        stopSweepOut();
        stopHold();
        stopFinish();
        stopSpin();
        scanner.stop();
        if(progress != null) progress.reset();
        state = 0;
        invalidate();
        startAlphaPulse();
    }

    /**
     * Reloads the title and subtitle from the string resources and asks the ring painter to
     * refresh.
     */
    public void refreshLabels(){
        if(ring != null){
            ring.setTitle(getContext().getResources().getString(R.string.scan));
            ring.setSubtitle(getContext().getResources().getString(R.string.system));
            ring.refresh();
        }
    }

    /**
     * Returning false tells the framework that alpha changes on this view need no offscreen
     * buffer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Uses a hardware layer while attached; onDetachedFromWindow sets the layer back to none.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The animators are dropped on detach; an idle dial gets its pulse back here.
        if(state == 0 && alphaAnimator == null) startAlphaPulse();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setLayerType(View.LAYER_TYPE_NONE, null);
        if(alphaAnimator != null) alphaAnimator.removeAllUpdateListeners();
        if(spinAnimator != null) spinAnimator.removeAllUpdateListeners();
        if(shiftOutAnimator != null) shiftOutAnimator.removeAllUpdateListeners();
        if(shiftInAnimator != null){
            shiftInAnimator.removeAllListeners();
            shiftInAnimator.removeAllUpdateListeners();
        }
        if(sweepInAnimator != null){
            sweepInAnimator.removeAllListeners();
            sweepInAnimator.removeAllUpdateListeners();
        }
        if(sweepOutAnimator != null){
            sweepOutAnimator.removeAllListeners();
            sweepOutAnimator.removeAllUpdateListeners();
        }
        if(holdAnimator != null) {
            holdAnimator.removeAllListeners();
            holdAnimator.removeAllUpdateListeners();
        }
        if(finishAnimator != null) {
            finishAnimator.removeAllListeners();
            finishAnimator.removeAllUpdateListeners();
        }
        if(rotateAnimator != null){
            rotateAnimator.removeAllListeners();
            rotateAnimator.removeAllUpdateListeners();
        }
        // Ended without listeners, so no stage callback fires; the next start builds new ones.
        for (ValueAnimator animator : new ValueAnimator[]{alphaAnimator, spinAnimator, shiftOutAnimator, shiftInAnimator, sweepInAnimator, sweepOutAnimator, holdAnimator, finishAnimator, rotateAnimator}) {
            if(animator != null) animator.cancel();
        }
        // Nulling makes every start method rebuild its animator and listeners, since the update
        // listeners were removed above.
        alphaAnimator = spinAnimator = shiftOutAnimator = shiftInAnimator = sweepInAnimator = sweepOutAnimator = holdAnimator = finishAnimator = rotateAnimator = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The draw order sets the stacking: ring (idle only), tick, scanner and spinner (scanning
        // only), then progress on top.
        if(state == 0) ring.draw(canvas);
        tick.draw(canvas);
        if (state == 2){
            scanner.draw(canvas);
            spinner.draw(canvas);
        }
        progress.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top,  right,  bottom);
        // The painters draw on this view's own canvas, so their bounds start at 0, 0.
        right -= left;
        bottom -= top;
        left = 0;
        top = 0;

        // keep the painted area square
        int width = right - left;
        int height = bottom - top;
        // Example: a 400 × 300 view gives right 300, a 300 × 300 box at the top-left. A taller
        // view is cut at its width instead.
        if(width > height){
            right = left + height;
        }else{
            bottom = top + width;
        }

        ring.setBounds(left, top,  right,  bottom);
        tick.setBounds(left, top,  right,  bottom);
        progress.setBounds(left, top,  right,  bottom);
        spinner.setBounds(left, top, right, bottom);
        scanner.setBounds(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Painters are sized from the smaller side. The scanner fills it and the others take two
        // thirds, e.g. 300 → 200 with integer division.
        final int mWidth = getMeasuredWidth();
        final int mHeight = getMeasuredHeight();
        final int size = mWidth > mHeight ? mHeight : mWidth;
        ring.setSize(size * 2 / 3, size * 2 / 3);
        tick.setSize(size * 2 / 3, size * 2 / 3);
        scanner.setSize(size, size);
        spinner.setSize(size * 2 / 3, size * 2 / 3);
        progress.setSize(size * 2 / 3, size * 2 / 3);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        final boolean ret = super.onTouchEvent(evt);
        // Only state 0 reacts to the ring; in other states the default View result is returned
        // unchanged.
        if(state == 0 && ring != null) {
            final float x = evt.getX();
            final float y = evt.getY();
            boolean consumed = ret;
            switch (evt.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // a press on the ring is always consumed
                    if(ring.contains(x, y)){
                        consumed = true;
                        stopAlphaPulse();
                        startShiftOut();
                    }
                    break;
                // A release inside the ring with a ready listener starts the scan and moves to
                // state 2. Any other release, including one outside the ring, plays only the
                // shift-in without chaining into rotate.
                case MotionEvent.ACTION_UP:
                    stopShiftOut();
                    if(ring.contains(x, y) && listener != null && listener.isReady()){
                        startOffsetAnimation(true);
                        state = 2;
                    }else {
                        startOffsetAnimation(false);
                    }
                    break;
                default:
                    break;
            }
            // True here only when the release above has just moved state to 2.
            if(scanner != null && state == 2) scanner.start();
            return consumed;
        }else{
            return ret;
        }

    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    public void setTextColor(int textColor) {
        if(ring != null) ring.setTextColor(textColor);
    }

    /**
     * Callbacks the dial relies on: isReady gates a scan on release, getDuration sets the phase
     * lengths, and shouldRepeat picks sweep-in over sweep-out. onResult receives the repeat flag,
     * and onStageChanged receives stages 1 to 4.
     */
    public interface PanelListener{
        boolean isReady();
        int getDuration();
        boolean shouldRepeat();
        void onResult(boolean result);
        void onStageChanged(int stage);
    }
}
