/*
 * Base AppCompat activity that routes resource lookups through the app's resource manager and
 * fonts through FontManager, and maps a numeric risk level to a window background or colour. On
 * creation it installs the shared view factory and registers a helper on the application event
 * bus; the helper calls refresh whenever a StringHolder event arrives, and onDestroy unregisters
 * it. Each resume reports to AppsFlyerLib, starts GuardService and posts a page-shown event
 * carrying the class name. Every setContentView variant ends by setting a translucent window
 * format.
 */
package com.elrevex.security.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.service.GuardService;

import unnamed.FontManager;
import unnamed.PageShowEvent;
import unnamed.StringHolder;
import unnamed.AppComponents;
import unnamed.TextViewInflaterFactory;
import unnamed.TypefaceProvider;

public class BaseActivity extends AppCompatActivity implements TypefaceProvider {
    private BaseActivity.ActivityEventHandler eventHandler;
    protected boolean destroyed;

    @Override
    public Typeface getTypeface(Context context, int styleId, int fontId) {
        return FontManager.getInstance().getTypeface(context, styleId, fontId);
    }

    // 1 为可疑，2 为危险，其余为安全
    public void setBackgroundForLevel(int level) {
        int bgRes = R.drawable.bg_safe;
        // Levels other than 1 and 2, including 0 and negatives, keep the safe background.
        switch (level) {
            case 1:
                bgRes = R.drawable.bg_suspicious;
                break;
            case 2:
                bgRes = R.drawable.bg_danger;
                break;
            default:
                break;
        }
        Resources r = getResources();
        Drawable bg;
        // Above LOLLIPOP the overload that takes a theme is used with a null theme; older levels
        // use the single-argument form.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            bg = r.getDrawable(bgRes, null);
        } else {
            bg = r.getDrawable(bgRes);
        }
        if (bg != null) {
            getWindow().setBackgroundDrawable(bg);
        }
    }

    public int getLevelColor(int level) {
        int res = R.color.safe_shallow;
        switch (level) {
            case 2:
                res = R.color.danger_shallow;
                break;
            case 1:
                res = R.color.suspicious_shallow;
                break;
            default:
                break;
        }
        // getColor(int, Theme) exists from API 23, the first level above LOLLIPOP_MR1; earlier
        // levels use the single-argument call.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? getResources().getColor(res, null) : getResources().getColor(res);
    }

    /**
     * Empty hook for subclasses; the event handler calls it on each StringHolder event.
     */
    protected void refresh() {
    }

    public void closeActivity() {
        this.finish();
    }

    /**
     * Every getResources call in this activity, including those in the level helpers above, goes
     * through AppComponents' resource manager rather than the framework's.
     */
    public Resources getResources() {
        return AppComponents.getInstance().getResourceManager().getResources();
    }

    public boolean isDestroyed() {
        // Activity.isDestroyed exists from API 17; below that the flag set in onDestroy is
        // reported.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? super.isDestroyed() : this.destroyed;
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void onBackPressed() {
        // If the framework's back handling throws, the activity is finished instead of crashing.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            this.finish();
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because a LayoutInflater accepts only one factory, and
        // AppCompat installs its own during onCreate when none is present; setting it afterwards
        // would throw.
        this.getLayoutInflater().setFactory2(TextViewInflaterFactory.getInstance());
        super.onCreate(savedInstanceState);
        this.eventHandler = new BaseActivity.ActivityEventHandler(this);
        this.eventHandler.register();
    }

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View tv = super.onCreateView(parent, name, context, attrs);
        if (tv == null) {
            TextViewInflaterFactory.getInstance().onCreateView(parent, name, context, attrs);
        }

        return tv;
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View tv = super.onCreateView(name, context, attrs);
        if (tv == null) {
            TextViewInflaterFactory.getInstance().onCreateView(name, context, attrs);
        }

        return tv;
    }

    protected void onDestroy() {
        // Set first so isDestroyed reports true on devices below API 17 for the rest of teardown.
        this.destroyed = true;
        // Without this the bus keeps the handler and, through it, this activity, and could still
        // call refresh.
        this.eventHandler.unregister();
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();

        try {
            // Throwable is caught so a failure in the tracking library cannot break the pause
            // lifecycle.
            AppsFlyerLib.onActivityPause(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    protected void onResume() {
        super.onResume();

        try {
            AppsFlyerLib.onActivityResume(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Started on every resume; calling startService on a running service only delivers another
        // start command.
        this.startService(GuardService.newIntent(this));
        SecurityApplication.postEvent(new PageShowEvent(this.getClass().getSimpleName()));
    }

    public void setContentView(int layoutResID) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflating with a null root drops the root element's layout attributes; the view is then
        // passed on so the window format below is also applied.
        View layoutView = layoutInflater.inflate(layoutResID, null);
        this.setContentView(layoutView);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        // -3 is PixelFormat.TRANSLUCENT, so the window can show through transparent parts of its
        // background.
        this.getWindow().setFormat(-3);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.getWindow().setFormat(-3);
    }

    /**
     * Registered on the event bus in place of the activity itself, and holds the activity until
     * unregister.
     */
    class ActivityEventHandler {
        private BaseActivity activity;

        public ActivityEventHandler(BaseActivity activity) {
            this.activity = activity;
        }

        public void register() {
            SecurityApplication.getEventBus().register(this);
        }

        public void unregister() {
            SecurityApplication.getEventBus().unregister(this);
        }

        /**
         * Any StringHolder posted on the bus makes the activity refresh; the payload is ignored.
         */
        public void onEventMainThread(StringHolder data) {
            this.activity.refresh();
        }
    }
}
