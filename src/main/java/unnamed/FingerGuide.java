/*
 * Runs a timed overlay that shows an animated finger on top of the Play Store. Calling start()
 * begins polling whether the Play Store is in the foreground, and an event-bus listener watches
 * for the same thing. Either path starts a 10-second timer that shows the overlay after 2 seconds
 * and, after 5 seconds with the Play Store still in front, calls
 * RateDialogHelper.markRateDialogShown. The overlay fades in a dark background, plays the finger
 * swipe twice, fades back out and removes itself. The three flags keep each step to a single run,
 * and pressing back marks the guide shown and done without that call.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;

public class FingerGuide implements View.OnKeyListener {
    private Context context;
    private GuideWindow guideWindow;
    /**
     * started stops the poll timer from starting dismissTimer a second time. guideShown makes sure
     * the overlay is added at most once from the timer. guideDone makes sure onGuideShown runs at
     * most once.
     */
    private boolean started;
    private boolean guideShown;
    private boolean guideDone;

    public FingerGuide(Context context) {
        this.context = context;
        guideWindow = new GuideWindow();
        ScreenUtils.init(SecurityApplication.getAppContext());
        // Field initializers run before this body, so playStoreListener already exists here. It
        // stays registered until dismissTimer finishes.
        SecurityApplication.getEventBus().register(playStoreListener);
    }

    /**
     * flag is true only when the Play Store was still in front 5 seconds into the timer. Back
     * presses pass false, which ends the guide without marking the rate dialog.
     */
    private void onGuideShown(boolean flag) {
        if (flag) {
            RateDialogHelper.markRateDialogShown();
        }
        guideDone = true;
    }

    private void showGuide() {
        guideWindow.show();
        guideShown = true;
    }

    /**
     * Ticks every 200 ms for 10 seconds. Timing inside is measured from the start as 10000 minus
     * the time left, so a tick with 7800 ms left counts as 2200 ms elapsed.
     */
    private CountDownTimer dismissTimer = new CountDownTimer(10000, 200) {

        @Override
        public void onTick(long millisUntilFinished) {
            long elapsed = 10000 - millisUntilFinished;
            // Fires on the first tick at or past 2 seconds. A back press already sets guideShown,
            // which suppresses the overlay.
            if (!guideShown && elapsed >= 2000) {
                showGuide();
            }
            // Checked on every tick from 5 seconds on, until it succeeds once or the timer ends.
            // If the user leaves the Play Store, no mark is made.
            if (!guideDone && elapsed >= 5000 && SystemUtils.isPlayStoreForeground(context)) {
                onGuideShown(true);
            }
        }

        @Override
        public void onFinish() {
            // The check avoids unregistering a listener that is not registered.
            if (SecurityApplication.getEventBus().isRegistered(playStoreListener)) {
                SecurityApplication.getEventBus().unregister(playStoreListener);
            }
        }
    };

    private EventSubscriber playStoreListener = new EventSubscriber() {
        public void onEventMainThread(FrontAppChangedEvent event) {
            String browserPackage = event.getPackageName();
            // Only the Play Store package starts the timer. Unlike pollTimer, this path does not
            // look at started, and calling start() again on a running CountDownTimer restarts its
            // countdown.
            if(!TextUtils.isEmpty(browserPackage) && "com.android.vending".equals(browserPackage)) {
                dismissTimer.start();
                started = true;
            }
        }

        @Override
        public void onEventMainThread(Object o) {
            // The bus delivers untyped events here, and they are cast to FrontAppChangedEvent.
            onEventMainThread((FrontAppChangedEvent) o);
        }
    };

    /**
     * Polls every 200 ms for up to 20 seconds. If the Play Store never comes to the front in that
     * time, the guide never starts from this path.
     */
    private CountDownTimer pollTimer = new CountDownTimer(20000, 200) {

        @Override
        public void onTick(long millisUntilFinished) {
            if (SystemUtils.isPlayStoreForeground(context)) {
                if (!started) {
                    dismissTimer.start();
                    started = true;
                }
                // Stops polling once the Play Store is seen, whether this tick or the listener
                // started dismissTimer.
                this.cancel();
            }
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * Full-screen overlay window. FLAG_NOT_TOUCHABLE lets touches pass through to the Play Store.
     * The overlay type needs the overlay permission; from Android 8 only TYPE_APPLICATION_OVERLAY
     * is accepted.
     */
    class GuideWindow {
        /**
         * attached mirrors whether view is currently added to the WindowManager, so show and hide
         * are each safe to call twice.
         */
        private boolean attached;
        private LayoutInflater inflater;
        private WindowManager windowManager;
        private WindowManager.LayoutParams layoutParams;
        private View view;
        private ImageView finger;

        public GuideWindow() {
            inflater = LayoutInflater.from(context);
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            initLayoutParams();
            initView();
        }

        private void initLayoutParams() {
            // On API 26 and above TYPE_APPLICATION_OVERLAY is chosen, otherwise TYPE_PHONE.
            // RGBA_8888 lets the semi-transparent background show what is underneath.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    android.os.Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.RGBA_8888);
        }

        /**
         * One swipe moves the finger up by 40% of the screen height while fading it to transparent
         * over 600 ms. On a 1920 px screen that is a 768 px move. A run with lastRun false
         * schedules one more run with lastRun true, and that second run then fades the background
         * out.
         */
        private void animateFinger(final boolean lastRun) {
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -ScreenUtils.screenHeight * 0.4f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);

            AnimationSet animationSet = new AnimationSet(context, null);
            animationSet.setDuration(600);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);
            // Fill-after keeps the finger hidden at its end point between the two swipes, instead
            // of snapping back into view.
            animationSet.setFillAfter(true);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (lastRun) {
                        fadeBackground(false);
                    } else {
                        // play the swipe once more after a short pause
                        SecurityApplication.postToMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animateFinger(true);
                            }
                        }, 500);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            finger.startAnimation(animationSet);
        }

        private void initView() {
            // Inflated with a null parent because the view becomes the root of its own overlay
            // window.
            view = inflater.inflate(R.layout.gp_mark_guide_layout, null);
            finger = (ImageView) view.findViewById(R.id.finger);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) finger.getLayoutParams();
            // Puts the finger a quarter of the screen height above the bottom, for example 480 px
            // on a 1920 px screen.
            layoutParams.bottomMargin = ScreenUtils.screenHeight / 4;
            finger.setLayoutParams(layoutParams);
        }

        /**
         * Animates the background alpha from 0 to 136 or back over 300 ms. When the fade-in ends
         * the finger swipe starts, and when the fade-out ends the window is removed.
         */
        private void fadeBackground(final boolean fadeIn) {
            ListenableValueAnimator animator;
            if (fadeIn) {
                animator = ListenableValueAnimator.ofInt(new int[]{0, 136});
            } else {
                animator = ListenableValueAnimator.ofInt(new int[]{136, 0});
            }

            animator.addUpdateListener(new ListenableValueAnimator.UpdateListener() {
                @Override
                public void onAnimationUpdate(ListenableValueAnimator animation) {
                    // the animated value is the alpha byte of a black background
                    int color = (Integer) animation.getAnimatedValue() * 0x01000000;
                    view.setBackgroundColor(color);
                }
            });

            animator.addListener(new ListenerAdapter() {
                @Override
                public void onStopped(ListenableItem item) {
                    super.onStopped(item);
                    if (fadeIn) {
                        animateFinger(false);
                    } else {
                        hide();
                    }
                }
            });

            animator.setDuration(300);
            animator.start();
        }

        private void show() {
            if (!attached) {
                // The fade starts only after the view is added, so its first frame has a window to
                // draw in.
                windowManager.addView(view, layoutParams);
                fadeBackground(true);
                attached = true;
            }
        }

        private void hide() {
            if (attached) {
                windowManager.removeView(view);
                attached = false;
            }
        }
    }

    /**
     * Entry point that begins the foreground polling. Everything else follows from the timers and
     * the bus listener.
     */
    public void start() {
        pollTimer.start();
    }


    /**
     * Back marks the guide as shown and done, so the timer will not add the overlay or make the
     * rate mark afterwards. Every key, back or not, is reported as handled because this always
     * returns true.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!guideShown) {
                guideShown = true;
            }
            if (!guideDone) {
                onGuideShown(false);
            }
        }
        return true;
    }
}
