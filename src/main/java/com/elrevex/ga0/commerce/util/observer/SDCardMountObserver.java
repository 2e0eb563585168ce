/*
 * Relays media mounted and unmounted broadcasts to listeners as a single boolean. getInstance
 * creates the single observer once and registers an SDCardMountReceiver with the application
 * context. The receiver hands each action to handleMountAction, which maps mounted to true and
 * unmounted to false. No state is stored, so every matching broadcast notifies all listeners,
 * repeats included.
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

public class SDCardMountObserver {

	private static SDCardMountObserver instance = null;

	public static class SDCardMountReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null || instance == null) {
				return;
			}
			String action = intent.getAction();
			// Actions other than mounted and unmounted still reach handleMountAction and are
			// ignored there.
			instance.handleMountAction(action);
		}
	}

	public interface SDCardMountListener {
		/**
		 * sd卡挂载状态改变
		 * 
		 * @param mounted
		 */
		void onMountStateChanged(boolean mounted);
	}

	private ArrayList listeners;

	private byte[] lock;

	private SDCardMountObserver() {
		listeners = new ArrayList();
		lock = new byte[0];
	}

	/**
	 * Creates the observer on first use and registers its receiver with the application context;
	 * a receiver declared in the manifest no longer gets these implicit broadcasts.
	 */
	public static synchronized SDCardMountObserver getInstance(Context context) {
		if (instance == null) {
			instance = new SDCardMountObserver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			// Media broadcasts carry a file URI, and the filter must name that scheme to match
			// them.
			filter.addDataScheme("file");
			Context app = context.getApplicationContext();
			if (Build.VERSION.SDK_INT >= 33) {
				app.registerReceiver(new SDCardMountReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				app.registerReceiver(new SDCardMountReceiver(), filter);
			}
		}
		return instance;
	}

	public void addListener(SDCardMountListener listener) {
		synchronized (lock) {
			// Duplicates by equals are skipped, so each listener is called once per broadcast.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(SDCardMountListener listener) {
		synchronized (lock) {
			listeners.remove(listener);
		}
	}

	private void handleMountAction(String action) {
		// Listeners run while this thread holds lock, and copyListeners takes the same monitor
		// again, which Java allows for the owning thread. Other threads calling addListener or
		// removeListener wait until the callbacks finish.
		synchronized (lock) {
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				notifyMountState(true);
			} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				notifyMountState(false);
			}
		}
	}

	private void notifyMountState(boolean mounted) {
		List allListeners = copyListeners();
		for (Iterator iterator = allListeners.iterator(); iterator.hasNext();) {
			SDCardMountListener listener = (SDCardMountListener) iterator.next();
			if (listener != null) {
				listener.onMountStateChanged(mounted);
			}
		}
	}

	private List copyListeners() {
		synchronized (lock) {
			return (ArrayList) listeners.clone();
		}
	}

}
