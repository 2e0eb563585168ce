/*
 * Gives the module's activities name-based access to layouts, strings, string arrays and images
 * through FeedbackResources, ResourceFinder and ResourceCache, and finds views by tag instead of
 * by ID. Subclasses call super.onCreate first, which sets up ResourcePaths with a context if none
 * is stored yet.
 */
package com.sytadex.go.feedback.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import unnamed.ResourceCache;
import unnamed.ResourceFinder;
import unnamed.FeedbackResources;
import unnamed.ResourcePaths;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The module's screens read their layouts, strings and images from the assets.
		if (ResourcePaths.appContext == null) {
			// Only the first activity to get here runs init; later ones see a non-null appContext
			// and skip it.
			ResourcePaths.init(this);
		}
	}

	/**
	 * A null or empty name leaves that state's drawable null; all three values, nulls included, go
	 * to createStateDrawable. Arguments are in the order normal, pressed, focus.
	 */
	public StateListDrawable getSelectorDrawable(String normal, String pressed,
			String focus) {
		Drawable normalDrawable = null;
		Drawable pressedDrawable = null;
		Drawable focusDrawable = null;
		if (!TextUtils.isEmpty(normal)) {
			normalDrawable = FeedbackResources.getDrawable(normal);
		}
		if (!TextUtils.isEmpty(pressed)) {
			pressedDrawable = FeedbackResources.getDrawable(pressed);
		}
		if (!TextUtils.isEmpty(focus)) {
			focusDrawable = FeedbackResources.getDrawable(focus);
		}
		StateListDrawable drawable = FeedbackResources.createStateDrawable(
				normalDrawable, pressedDrawable, focusDrawable);
		return drawable;
	}

	/**
	 * Must run before any findTaggedView call, because tag lookups search the window's decor view,
	 * which holds only what setContentView has placed there.
	 */
	public void setLayout(String name) {
		View view = findViewByName(name);
		setContentView(view);
	}

	public View findViewByName(String name) {
		return FeedbackResources.loadView(name);
	}

	public String getStringByName(String name) {
		return FeedbackResources.getString(name);
	}

	/**
	 * A cached value is returned only if it is a String[]. Otherwise the result of the last lookup
	 * is returned as is, so it can be null or an empty array.
	 */
	public String[] getStringArrayByName(String name) {
		String key = ResourceFinder.buildKey(name);
		Object obj = ResourceCache.getInstance().get(key);
		if (obj != null && obj instanceof String[]) {
			return (String[]) obj;
		}
		String[] values = null;
		// In Chinese, arrayZhPath is tried first and arrayPath is the fallback. Other locales use
		// the reverse order. The fallback runs when the first result is null or has length zero.
		if (ResourceFinder.isChinese()) {
			values = ResourceFinder.findStringArray(ResourcePaths.arrayZhPath,
					name, true);
			if (values == null || values.length <= 0) {
				values = ResourceFinder.findStringArray(ResourcePaths.arrayPath,
						name, false);
			}
		} else {
			values = ResourceFinder.findStringArray(ResourcePaths.arrayPath,
					name, true);
			if (values == null || values.length <= 0) {
				values = ResourceFinder.findStringArray(ResourcePaths.arrayZhPath,
						name, false);
			}
		}
		return values;
	}

	public Drawable getDrawableByName(String name) {
		return FeedbackResources.getDrawable(name);
	}

	public View findViewByTag(String tag) {
		// Returns the first view in the window hierarchy whose tag equals the string, or null if
		// none matches.
		View view = getWindow().getDecorView().findViewWithTag(tag);
		return view;
	}

	public View findTaggedView(String tag) {
		return findViewByTag(tag);
	}

}
