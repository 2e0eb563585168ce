/*
 * Abstract fragment-activity counterpart of BaseActivity, sharing the font provider, resource
 * routing, resume tracking, GuardService start, page-shown event and bus-driven refresh.
 * Subclasses supply an ActivityDelegate, which is created in onCreate and receives each new
 * intent. Window styling is applied through ViewEffectUtil after creation, and every
 * setContentView variant sets a translucent format.
 */
package com.elrevex.security.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.service.GuardService;

import unnamed.ActivityDelegate;
import unnamed.FontManager;
import unnamed.PageShowEvent;
import unnamed.StringHolder;
import unnamed.AppComponents;
import unnamed.TypefaceProvider;
import unnamed.ViewEffectUtil;

public abstract class BaseFragmentActivity extends FragmentActivity implements TypefaceProvider {
  private FragmentEventHandler eventHandler;
  /**
   * Null until onCreate calls createDelegate.
   */
  private ActivityDelegate delegate;

  public final ActivityDelegate getDelegate() {
    return delegate;
  }

  protected void refresh() {
  }

  /**
   * Called once from onCreate; it must return non-null because onNewIntent calls handleIntent on
   * the result.
   */
  protected abstract ActivityDelegate createDelegate();

  @Override
  public Typeface getTypeface(Context context, int styleId, int fontId) {
    return FontManager.getInstance().getTypeface(context, styleId, fontId);
  }

  public Resources getResources() {
    return AppComponents.getInstance().getResourceManager().getResources();
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built after super.onCreate and before any new intent can arrive, since onNewIntent relies on
    // it.
    delegate = createDelegate();
    eventHandler = new FragmentEventHandler(this);
    eventHandler.register();
    ViewEffectUtil.applyWindowStyle(this);
  }

  protected void onDestroy() {
    super.onDestroy();
    eventHandler.unregister();
  }

  public void setContentView(View view) {
    super.setContentView(view);
    getWindow().setFormat(PixelFormat.TRANSLUCENT);
  }

  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Runs when an existing instance is relaunched with a new intent; the delegate handles it.
    getDelegate().handleIntent(intent);
  }

  protected void onPause() {
    super.onPause();
    try {
      AppsFlyerLib.onActivityPause(this);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  protected void onResume() {
    super.onResume();
    // Same lifecycle tracking, service start and page-shown event as BaseActivity.onResume.
    try {
      AppsFlyerLib.onActivityResume(this);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    startService(GuardService.newIntent(this));
    SecurityApplication.postEvent(new PageShowEvent(getClass().getSimpleName()));

  }

  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    getWindow().setFormat(PixelFormat.TRANSLUCENT);
  }

  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    getWindow().setFormat(PixelFormat.TRANSLUCENT);
  }

  class FragmentEventHandler {
    private BaseFragmentActivity activity;

    public FragmentEventHandler(BaseFragmentActivity activity) {
      this.activity = activity;
    }

    public void register() {
      SecurityApplication.getEventBus().register(this);
    }

    public void unregister() {
      SecurityApplication.getEventBus().unregister(this);
    }

    public void onEventMainThread(StringHolder obj) {
      activity.refresh();
    }
  }
}
