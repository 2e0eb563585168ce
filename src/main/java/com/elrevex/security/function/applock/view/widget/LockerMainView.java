/*
 * Hosts the lock screen for one locked app, together with an optional anti-peep view. show
 * inflates a LockerViewGroup once and reuses it, applying the package name, listeners and header
 * state on each call, so listeners set afterwards take effect only at the next show. The back key
 * and the home key both post a StatusInfo with the current package on the application event bus.
 * The home key is caught by a SystemDialogReceiver that lives from attach to detach.
 * startAntiPeep, stopAntiPeep and removeAntiPeep manage the anti-peep view, and antiPeepStarted
 * makes sure start is called once per view.
 */
package com.elrevex.security.function.applock.view.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;

import unnamed.AntiPeepView;
import unnamed.AppLockConfig;
import unnamed.Logger;
import unnamed.HomeKeyListener;
import unnamed.LockerChangeListener;
import unnamed.LockerListener;
import unnamed.StatusInfo;
import unnamed.SystemDialogReceiver;
import unnamed.ViewInjector;

/**
 * 提供给外部调用的屏锁的总View
 */
public class LockerMainView extends RelativeLayout implements
        AntiPeepView.OnAntiPeepListener, LockerListener {

    private SystemDialogReceiver backPressHandler = null;
    private LockerHeaderView.OnLockerHeaderItemClickListener headerItemListener;
    private LockerViewGroup lockerView;
    private AntiPeepView antiPeepView;
    private String lockerApp = null;
    private boolean antiPeepStarted = false;
    public LockerChangeListener lockerChangeListener;

    /**
     * 构造函数
     * 
     * @param context
     */
    public LockerMainView(final Context context) {
        super(context);
        ViewInjector.inject(this);
    }

    /**
     * 去除当前屏锁正在展示防偷窥界面
     */
    private void removeAntiPeep() {
        // Clears the started flag, detaches the listener and destroys the view, so the next
        // startAntiPeep builds a fresh one.
        if (antiPeepView != null) {
            antiPeepStarted = false;
            removeView(antiPeepView.getView());
            antiPeepView.setListener((AntiPeepView.OnAntiPeepListener) null);
            antiPeepView.destroy();
            antiPeepView = null;
        }
    }

    @Override
    public void onAntiPeepRemoved() {
        removeAntiPeep();
    }

    /**
     * 设置当前屏锁中锁屏ViewGroup的监听器, 用于删除当前屏锁的实例化View
     * 
     * @param listener
     */
    public void setViewGroupListener(final LockerViewGroup.AnimationCallback listener) {
        // detachLocker is called right after the hide starts, not from the animation callback.
        if (lockerView != null) {
            lockerView.hideWithAnimation(listener);
            lockerView.detachLocker();
        }
    }

    public void onPackageChanged(final String label) {
        if (lockerView != null) {
            lockerView.onPackageChanged(label);
        }
    }
    
    /**
     * Needs show to have run first, since lockerView is created only there.
     */
    public void onLockStateChanged(final boolean showLockerType) {
        lockerView.setShowLockerType(showLockerType);
    }

    public void updateHeader(boolean showForgetPwd,
            boolean mode,
            boolean step) {
        // Note the argument order: mode goes first, then showForgetPwd, then step.
        lockerView.setHeaderState(mode, showForgetPwd, step);
    }

    public boolean show(String packageName, boolean showForgetPwd,
            boolean mode, boolean step) {
        lockerApp = packageName;

        // Added at index 0 so that the anti-peep surface, added at index 1, sits above it.
        if (lockerView == null) {
            lockerView = (LockerViewGroup) LayoutInflater.from(getContext())
                    .inflate(R.layout.applock_widget_locker_main, this, false);
            addView(lockerView, 0);
        }
        lockerView.setLockerApp(packageName);
        lockerView.attachLocker();
        lockerView.setOnLockerChangeListener(lockerChangeListener);
        lockerView.setOnLockerHeaderItemClickListener(headerItemListener);
        updateHeader(showForgetPwd, mode, step);
        lockerView.showBlueBackground();
        lockerView.setTag(packageName);
        return true;
    }

    @Override
    public void onAntiPeepShown() {

    }

    public void setCompactMode(final boolean enable) {
        if (lockerView != null) {
            lockerView.onLockStateChanged(enable);
        }
    }

    @Override
    public void onAntiPeepCancelled() {
        removeAntiPeep();
    }

    /**
     * True once show has run. lockerView is never set back to null here, so hiding or clearing
     * does not change this.
     */
    public boolean isLockerShown() {
        return lockerView != null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key posts the status, and it returns false without passing
        // the event to children. The key press and all other keys go through normally.
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            SecurityApplication.getEventBus().post(new StatusInfo(true,lockerApp));
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public void onKeyPressed() {
        removeAntiPeep();
    }

    public void refreshLocker() {
        if (lockerView != null) {
            lockerView.resetPanel();
        }
    }

    public void startAntiPeep() {
        if (AppLockConfig.getInstance().isIntruderEnabled() && antiPeepView == null) {
            antiPeepView = new AntiPeepView(getContext());
            antiPeepView.setListener((AntiPeepView.OnAntiPeepListener) this);

            View surface = antiPeepView.getView();
            // The anti-peep surface is given a 2 by 2 pixel size.
            surface.setLayoutParams(new ViewGroup.LayoutParams(2, 2));
            Logger.error("AntiPeep", "Add View : " + lockerApp);
            addView(surface, 1);
        }

        // The package name is refreshed on every call, but start runs only while antiPeepStarted
        // is false.
        if (antiPeepView != null) {
            antiPeepView.setPackageName(lockerApp);

            if (antiPeepStarted == false) {
                antiPeepStarted = true;
                antiPeepView.start();
            }
        }
    }

    /**
     * Leaves the view and the started flag in place, so a later startAntiPeep does not call start
     * again until removeAntiPeep has run.
     */
    public void stopAntiPeep() {
        if (antiPeepView != null) {
            antiPeepView.stop();
        }
    }

    public void setVisible(int visibleType, int type) {

    }

    public void clearLocker() {
        if (lockerView != null) {
            // Passes the key press to the locker view, then drops the anti-peep view.
            lockerView.onKeyPressed();

        }
        removeAntiPeep();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new receiver is created on each attach and unregistered on detach.
        backPressHandler = new SystemDialogReceiver(getContext(),
                new HomeKeyListener.HomeKeyListenerAdapter() {
                    @Override
                    public void onHomeKey() {
                        SecurityApplication.getEventBus().post(new StatusInfo(true,lockerApp));
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (backPressHandler != null) {
            backPressHandler.unregister();
            backPressHandler = null;
        }
    }

    public void setOnLockerChangeListener(LockerChangeListener l) {
        this.lockerChangeListener = l;
    }

    /**
     * 设定屏锁顶部菜单的点击事件的监听器
     * 
     * @param listener
     */
    public void setOnLockerHeaderItemClickListener(
            final LockerHeaderView.OnLockerHeaderItemClickListener listener) {
        this.headerItemListener = listener;
    }
}
