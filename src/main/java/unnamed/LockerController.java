/*
 * Links the lock settings in AppLockManager and AppLockConfig to a LockerOverlayController,
 * through one shared instance that listens to the overlay's header clicks and locker input.
 * setTypedPassword stores the value being locked, compares it with this app's package name and
 * shows the overlay. Numeric input is checked once it reaches four characters, gesture input
 * through checkPassword; on a match, after 200 ms the stored value is marked unlocked in
 * AppLockCache and checkIntruder is called. release unregisters from the bus, hides the overlay
 * and drops the shared instance.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.function.applock.activity.PasswordFindbackActivity;
import com.elrevex.security.function.applock.view.widget.LockerHeaderView;

class LockerController implements LockerHeaderView.OnLockerHeaderItemClickListener, LockerChangeListener {

    /**
     * Cleared by release, so the next getInstance builds a new overlay and registers again.
     */
    private static LockerController instance = null;
    private AppLockManager lockSettings = null;
    private LockerOverlayController lockerView = null;
    /**
     * Value currently being locked; an empty string means none, and the delayed unlock reads it
     * when it runs.
     */
    private String typedPassword = "";
    protected Context context = null;

    public static LockerController getInstance(Context context) {
        if (null == instance) {
            instance = new LockerController(context);
        }
        return instance;
    }

    /**
     * The overlay is built before the listeners are attached to it, and lockSettings is
     * initialized before the instance registers on the bus.
     */
    private LockerController(Context context) {
        this.context = context;
        lockSettings = AppLockManager.getInstance();
        lockerView = new LockerOverlayController(context);
        lockerView.onLockerChanged(this);
        lockerView.setHeaderItemClickListener(this);
        lockSettings.initialize();
        SecurityApplication.getEventBus().register(this);
    }

    private void displayPassword(String password, boolean hasFilter) {
        lockerView.lockApp(password, hasFilter);
    }

    /**
     * In gesture mode the path is always visible; in numeric mode it follows
     * lockSettings.isGesturePathVisible.
     */
    public void setTypedPassword(String password) {
        this.typedPassword = password;
        boolean isNumPwdEnabled = AppLockConfig.getInstance().isNumberPasswordEnabled();
        boolean ispathEnable = isNumPwdEnabled ? lockSettings.isGesturePathVisible() : true;

        lockerView.showLocker(
                password, isNumPwdEnabled,
                isOwnPackage(password), ispathEnable);
    }

    /**
     * Re-shows the locker for the stored value, passing the flag through as the filter argument.
     */
    @Override
    public void onBackPressed(boolean showPassword) {
        displayPassword(typedPassword, showPassword);
    }

    /**
     * Answers from the overlay's showing state, not from the stored value.
     */
    public boolean hasPendingPassword() {
        return lockerView.isLockerShowing();
    }

    public void clearTypedPassword() {
        this.typedPassword = "";
        lockerView.checkIntruder();
    }

    /**
     * Example: in numeric mode, "123" returns after onPackageChanged; "1234" equal to the stored
     * number unlocks after 200 ms; "1234" that differs calls onKeyPressed and sets the lock state.
     */
    @Override
    public void onInputChanged(String password) {
        lockerView.onPackageChanged(password);
        boolean isNumPwdEnabled = AppLockConfig.getInstance().isNumberPasswordEnabled();
        if (!isNumPwdEnabled || password.length() != 4) {
            return;
        }
        if (password.equals(lockSettings.getNumberPassword())) {
            // The 200 ms delay comes before marking unlocked; the runnable reads typedPassword
            // when it runs, so a value stored in the meantime is the one marked.
            SecurityApplication.postToMainDelayed(new Runnable() {

                @Override
                public void run() {
                    AppLockCache.getInstance().markUnlocked(typedPassword);
                    lockerView.checkIntruder();
                }
            }, 200);
            return;
        }
        lockerView.onKeyPressed();
        lockerView.onLockStateChanged(true);
    }

    @Override
    public void onTitleIconClick() {
    }

    /**
     * Always false in numeric mode; only a gesture equal to the stored gesture password returns
     * true.
     */
    @Override
    public boolean checkPassword(String inputText) {
        boolean isNumPwdEnabled = AppLockConfig.getInstance().isNumberPasswordEnabled();
        if (isNumPwdEnabled) {
            return false;
        }
        if (inputText.equals(lockSettings.getGesturePassword())) {
            SecurityApplication.postToMainDelayed(new Runnable() {

                @Override
                public void run() {
                    AppLockCache.getInstance().markUnlocked(typedPassword);
                    lockerView.checkIntruder();
                }
            }, 200);
            return true;
        }
        return false;
    }

    /**
     * Starts at construction time, so a tap within the first second is ignored. Example: built at
     * T, taps at T+500 and T+1500; only the second opens the activity, and the next accepted tap
     * is from T+2500.
     */
    private long lastForgotClick = System.currentTimeMillis();

    @Override
    public void onForgetPwd() {
        long now = System.currentTimeMillis();
        if (now - lastForgotClick >= 1000) {
            lastForgotClick = now;
            Intent intent = new Intent(SecurityApplication.getAppContext(), PasswordFindbackActivity.class);
            // Needed to start an activity from the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SecurityApplication.getAppContext().startActivity(intent);
            // Clearing also calls checkIntruder on the overlay.
            clearTypedPassword();
        }
    }

    public boolean isOwnPackage(String inputText) {
        return context.getPackageName().equals(inputText);
    }

    /**
     * Stores lock mode 1 and turns overlay animation on; onReplaceGraphicLocker stores mode 2 with
     * animation off.
     */
    @Override
    public void onReplaceNumberLocker() {
        lockerView.setAnimated(true);
        AppLockConfig.getInstance().setLockMode(1);
    }

    @Override
    public void onReplaceGraphicLocker() {
        lockerView.setAnimated(false);
        AppLockConfig.getInstance().setLockMode(2);
    }

    /**
     * Unregisters first so no bus event reaches the overlay while it is reset.
     */
    public void release() {
        SecurityApplication.getEventBus().unregister(this);
        lockerView.resetAndHide();
        instance = null;
    }

    public String getTypedPassword() {
        return typedPassword;
    }

    /**
     * 事件处理
     * @param statusInfo
     */
    public void onEventMainThread(StatusInfo statusInfo) {
        // The event's message and enabled fields become the value and filter flag for lockApp.
        displayPassword(statusInfo.message, statusInfo.enabled);
    }
}
