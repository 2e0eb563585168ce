/*
 * Turns package added, removed and replaced broadcasts into callbacks on registered listeners.
 * getInstance creates the single observer once and registers an AppChangedReceiver with the
 * application context. The receiver takes the action and package name from each broadcast and
 * hands them to dispatchPackageAction, which picks the matching notify method. Each notify method
 * copies the listener list under the lock and calls the listeners on that copy. A receiver that
 * runs while no instance exists returns without doing anything.
 */
package com.elrevex.ga0.commerce.util.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppChangeObserver {

	public static class AppChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null || instance == null) {
				return;
			}
			String action = intent.getAction();
			// The data is a package URI, so the scheme-specific part is the package name:
			// package:com.example.app gives com.example.app.
			String pkgName = intent.getData().getSchemeSpecificPart();
			if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
					|| Intent.ACTION_PACKAGE_REPLACED.equals(action)
					|| Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				instance.dispatchPackageAction(action, pkgName);
			}
		}
	}

	public interface AppChangeListener {
		/**
		 * 该应用安装后
		 * 
		 * @param pkg
		 */
		void onAppAdded(String pkg);

		/**
		 * 该应用删除后
		 * 
		 * @param pkg
		 */
		void onAppRemoved(String pkg);

		/**
		 * 该应用更换后
		 * 
		 * @param pkg
		 */
		void onAppReplaced(String pkg);
	}

	private static AppChangeObserver instance = null;

	/**
	 * Raw list of AppChangeListener objects, read and written only while holding lock.
	 */
	private ArrayList listeners;

	/**
	 * Empty array used only as the monitor that guards listeners.
	 */
	private byte[] lock;

	private AppChangeObserver() {
		listeners = new ArrayList();
		lock = new byte[0];
	}

	/**
	 * Creates the observer on first use and registers its receiver with the application context;
	 * a receiver declared in the manifest no longer gets these implicit broadcasts.
	 */
	public static synchronized AppChangeObserver getInstance(Context context) {
		if (instance == null) {
			instance = new AppChangeObserver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			// Package broadcasts carry a package URI, and a filter with actions but no data scheme
			// would not match them.
			filter.addDataScheme("package");
			Context app = context.getApplicationContext();
			if (Build.VERSION.SDK_INT >= 33) {
				app.registerReceiver(new AppChangedReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				app.registerReceiver(new AppChangedReceiver(), filter);
			}
		}
		return instance;
	}

	public void addListener(AppChangeListener listener) {
		synchronized (lock) {
			// Membership uses equals, so adding the same listener twice keeps a single entry.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(AppChangeListener listener) {
		synchronized (lock) {
			listeners.remove(listener);
		}
	}

	private void dispatchPackageAction(String action, String pkg) {
		if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			notifyAppRemoved(pkg);
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			notifyAppReplaced(pkg);
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			notifyAppAdded(pkg);
		}
	}

	private List copyListeners() {
		synchronized (lock) {
			// The snapshot is taken under the lock, so the notify loops can run outside it, and a
			// listener may add or remove listeners during its callback without breaking the
			// iteration.
			return (ArrayList) listeners.clone();
		}
	}

	private void notifyAppAdded(String pkg) {
		List allListeners = copyListeners();
		for (Iterator iterator = allListeners.iterator(); iterator.hasNext();) {
			AppChangeListener listener = (AppChangeListener) iterator.next();
			// addListener does not reject null, so the list may hold null entries.
			if (listener != null) {
				listener.onAppAdded(pkg);
			}
		}
	}

	private void notifyAppReplaced(String pkg) {
		List allListeners = copyListeners();
		for (Iterator iterator = allListeners.iterator(); iterator.hasNext();) {
			AppChangeListener listener = (AppChangeListener) iterator.next();
			if (listener != null) {
				listener.onAppReplaced(pkg);
			}
		}
	}

	private void notifyAppRemoved(String pkg) {
		List allListeners = copyListeners();
		for (Iterator iterator = allListeners.iterator(); iterator.hasNext();) {
			AppChangeListener listener = (AppChangeListener) iterator.next();
			if (listener != null) {
				listener.onAppRemoved(pkg);
			}
		}
	}
}
