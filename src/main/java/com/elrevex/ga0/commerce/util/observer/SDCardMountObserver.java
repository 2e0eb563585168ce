package com.elrevex.ga0.commerce.util.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton that forwards media mounted and unmounted broadcasts to SDCardMountListener objects.
 */
public class SDCardMountObserver {

	private static SDCardMountObserver instance = null;

	public static class SDCardMountReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null || instance == null) {
				return;
			}
			String action = intent.getAction();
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

	/**
	 * Listeners are called while the lock is held, so a listener must not block for long.
	 */
	private void handleMountAction(String action) {
		synchronized (lock) {
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				notifyMountState(true);
			} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				notifyMountState(false);
			}
		}
	}

	private void notifyMountState(boolean mounted) {
		// Java locks are reentrant, so copyListeners can take the same lock again while
		// handleMountAction holds it.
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
