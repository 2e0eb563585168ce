package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.function.applock.intruder.IntruderGalleryActivity;
import com.elrevex.security.function.applock.intruder.IntruderShotInfoActivity;
import com.elrevex.security.function.applock.view.widget.LockerHeaderView;
import com.elrevex.security.function.applock.view.widget.LockerMainView;
import com.elrevex.security.function.applock.view.widget.LockerViewGroup;

import java.util.List;

/**
 * Drives the locker overlay through SHOWING, SHOWED and HIDDNED, and decides when intruder pages
 * or photos are offered after unlocks and failed attempts.
 */
public class LockerOverlayController extends LockerListener.LockerListenerAdapter implements
        LockerViewGroup.AnimationCallback {

    public static enum State{
        SHOWING,
        SHOWED,
        HIDDING,
        HIDDNED
    }

    private OverlayWindow overlay;
    protected LockerMainView mainView;
    private int direction;
    protected State state = State.HIDDNED;
    private int pressCount = 0;

    public LockerOverlayController(Context context) {
        overlay = new OverlayWindow(context);
        mainView = new LockerMainView(context);

        // A positive direction turns on the intruder features in checkIntruder and onKeyPressed; a
        // negative one turns them off.
        direction = AppBillingManager.isSubscriptionHidden() ? 1 : -1;
    }

    /**
     * The do-while(false) lets the early break skip the remaining checks. The first four
     * successful unlocks only bump the counter; from the fifth on, true is returned only if the
     * intruder page was never entered and its settings were never changed.
     */
    private boolean canShowIntruderShot() {
        boolean can = false;
        do {
            if (!FeatureSwitch.hasFrontCamera()) {
                Logger.debug("kvan", "has not front Camera");
            } else {
                ConfigManager config = AppComponents.getInstance().getConfigManager();
                int successTimes = config.getInt("key_app_lock_unlock_success_times", 0);
                if (successTimes < 4) {
                    Logger.debug("kvan", "success unlock time less than 4");
                    ++successTimes;
                    config.putInt("key_app_lock_unlock_success_times", successTimes);
                    break;
                }
                if (config.getBoolean("key_is_enter_intruder_show_page", false)) {
                    Logger.debug("kvan", "has show relative page");
                } else if (config.getBoolean("key_intruder_setting_changed", false)) {
                    Logger.debug("kvan", "has change intruder setting");
                } else {
                    can = true;
                }
            }
        } while (false);
        return can;
    }

    public void setHeaderItemClickListener(LockerHeaderView.OnLockerHeaderItemClickListener listener) {
        mainView.setOnLockerHeaderItemClickListener(listener);
    }

    @Override
    public void onPackageChanged(String packageName) {
        mainView.onPackageChanged(packageName);
    }

    /**
     * hiding is set before posting, so a checkIntruder that runs from the posted task still sees
     * it as true and skips the intruder pages. It is cleared only after that task finishes.
     */
    public void lockApp(final String packageName, final boolean intruderCheck) {
        hiding = true;
        AppLockCache.getInstance().record(packageName);
        if (!intruderCheck) {
            SecurityApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    onAnimationEnd2();
                    hiding = false;
                }
            });
        } else
            SecurityApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    checkIntruder();
                    hiding = false;
                }
            });
    }

    @Override
    public void onLockerChanged(LockerChangeListener listener) {
        mainView.setOnLockerChangeListener(listener);
    }

    @Override
    public void onLockStateChanged(boolean locked) {
        mainView.setCompactMode(locked);
    }


    /**
     * Both the controller state and the view must agree before the locker counts as showing.
     */
    public boolean isLockerShowing() {
        return (this.state == State.SHOWED || this.state == State.SHOWING)
                && mainView.isLockerShown();
    }

    public boolean showLocker(String packageName, boolean recordEnable,
                              boolean lockOtherApp, boolean confirmPassword) {
        if (packageName.equals(SecurityApplication.getAppContext().getPackageName())) {
            AdShowRecorder.getInstance().setFlag(true);
        }

        // Each new show restarts the count of failed attempts used for intruder shots.
        pressCount = 0;

        // Attaches the overlay only from a hidden state. When already showing, only the view
        // content is refreshed, so the overlay is never added twice.
        if (this.state == State.HIDDING || this.state == State.HIDDNED) {
            this.state = State.SHOWING;
            mainView.show(packageName, recordEnable, lockOtherApp, confirmPassword);
            mainView.setVisibility(View.VISIBLE);
            overlay.show(mainView);
            this.state = State.SHOWED;
        } else {
            mainView.show(packageName, recordEnable, lockOtherApp, confirmPassword);
        }

        return true;
    }

    public void checkIntruder() {
        if (mainView != null) {
            mainView.onKeyPressed();
        }

        // onUnlockFinished runs even when the locker is not shown; everything after it needs a
        // shown locker.
        if (this.state != State.SHOWED || mainView == null) {
            return;
        }

        mainView.setViewGroupListener(this);

        if(!hiding && direction > 0 ) {
            List unlockedMediaList = PhotoLockManager.getInstance(
                    SecurityApplication.getAppContext()).refreshUnlockedItems();
            // The gallery opens only if there are unlocked items, the flag was not set by our own
            // package, and not every item already has a stored path. Otherwise the shot info page
            // may be offered instead.
            if (unlockedMediaList.size() != 0
                    && !AdShowRecorder.getInstance().isFlagSet()
                    && !IntruderPathStore.getInstance().hasAllPaths(unlockedMediaList)) {

                Context appContext = SecurityApplication.getAppContext();
                Intent intent = IntruderGalleryActivity
                        .createIntent(appContext);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);

                AdShowRecorder.getInstance().setEnabled(true);

                //记录用户是否访问拍照提示页面
                final ConfigManager sp = AppComponents.getInstance()
                        .getConfigManager();
                if (!sp.getBoolean("key_is_enter_intruder_show_page",
                        false)) {
                    sp.putBoolean("key_is_enter_intruder_show_page",
                            true);
                }
            } else if (canShowIntruderShot()) {
                IntruderShotInfoActivity.launch();
                AdShowRecorder.getInstance().setEnabled(true);
            }
        }

        // The flag lasts for a single check and is cleared afterwards, whatever branch ran.
        if (AdShowRecorder.getInstance().isFlagSet()) {
            AdShowRecorder.getInstance().setFlag(false);
        }
    }

    public void setAnimated(boolean animating) {
        mainView.onLockStateChanged(animating);
    }

    @Override
    public void onAnimationStart2() {
        overlay.updateDimAmount(mainView, 0.0f);
    }

    @Override
    public synchronized void onAnimationEnd2() {
        if (this.state == State.SHOWED || this.state == State.SHOWING) {
            this.state = State.HIDDNED;
            mainView.setVisibility(View.GONE);
            overlay.hide(mainView);
        }
    }

    private boolean hiding = false;
    @Override
    public void onKeyPressed() {
        mainView.refreshLocker();
        ++pressCount;
        if(direction > 0) {
            int failCount = AppLockConfig.getInstance().getIntruderWrongTimes();
            if(pressCount == (failCount - 1) ) {
                mainView.startAntiPeep();
            } else if(pressCount == failCount){
                mainView.stopAntiPeep();
            }
        }
    }

    public void resetAndHide() {
        mainView.clearLocker();
        onAnimationEnd2();
    }


}
