/*
 * Tracks Wi-Fi connection and overall network availability, and tells listeners when either
 * changes. getInstance creates the single observer once and registers a NetStateReceiver for Wi-Fi
 * network state and connectivity broadcasts with the application context. The receiver passes on
 * either the Wi-Fi NetworkInfo's connected flag or the result of NetworkUtil.isNetworkAvailable.
 * It hands that value to a setter that stores it and notifies only when it differs from the stored
 * one. Notification copies the listener list under the lock and calls each non-null listener on
 * the copy.
 */
package com.elrevex.ga0.commerce.util.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.NetworkUtil;

/**
 * 网络状态监听器
 */
public class NetStateObserver {

	public static class NetStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null || instance == null) {
				return;
			}
			String action = intent.getAction();
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				// A broadcast without the network info extra is ignored and leaves the stored
				// Wi-Fi state unchanged.
				NetworkInfo info = (NetworkInfo) intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info != null) {
					instance.setWifiConnected(info.isConnected());
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// Availability is looked up from the context when the broadcast arrives rather
				// than read from the intent.
				instance.setNetworkAvailable(NetworkUtil.isNetworkAvailable(context));
			}
		}
	}

	public interface NetStateListener {
		/**
		 * 网络状态改变，有网或无网
		 */
		void onNetworkChanged(boolean available);

		/**
		 * WIFI连接状态改变
		 */
		void onWifiChanged(boolean connected);
	}

	private static NetStateObserver instance = null;

	private ArrayList listeners;

	/**
	 * Last reported Wi-Fi state; it starts false, so a first broadcast saying disconnected
	 * produces no callback.
	 */
	private boolean wifiConnected;

	/**
	 * Last reported availability; it also starts false and changes only through
	 * setNetworkAvailable.
	 */
	private boolean networkAvailable;

	private byte[] lock;

	private NetStateObserver() {
		listeners = new ArrayList();
		lock = new byte[0];
	}

	/**
	 * Creates the observer on first use and registers its receiver with the application context;
	 * a receiver declared in the manifest no longer gets these implicit broadcasts.
	 */
	public static synchronized NetStateObserver getInstance(Context context) {
		if (instance == null) {
			instance = new NetStateObserver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			Context app = context.getApplicationContext();
			if (Build.VERSION.SDK_INT >= 33) {
				app.registerReceiver(new NetStateReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				app.registerReceiver(new NetStateReceiver(), filter);
			}
		}
		return instance;
	}

	public void addListener(NetStateListener listener) {
		synchronized (lock) {
			// A listener already present by equals is not added again.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(NetStateListener listener) {
		synchronized (lock) {
			listeners.remove(listener);
		}
	}

	/**
	 * 通知网络状态变化
	 * 
	 * @param available
	 */
	private void notifyNetworkChanged(boolean available) {
		List allListeners = copyListeners();
		for (Iterator iterator = allListeners.iterator(); iterator.hasNext();) {
			NetStateListener listener = (NetStateListener) iterator.next();
			if (listener != null) {
				listener.onNetworkChanged(available);
			}
		}
	}

	private List copyListeners() {
		synchronized (lock) {
			// The copy is taken under the lock, so callbacks run without holding it and may change
			// the listener list.
			return (ArrayList) listeners.clone();
		}
	}

	/**
	 * 通知WIFI状态变化
	 * 
	 * @param available
	 */
	private void notifyWifiChanged(boolean available) {
		List allListeners = copyListeners();
		for (Iterator iterator = allListeners.iterator(); iterator.hasNext();) {
			NetStateListener listener = (NetStateListener) iterator.next();
			if (listener != null) {
				listener.onWifiChanged(available);
			}
		}
	}

	/**
	 * 记录并通知网络状态变化
	 * 
	 * @param networkAvailable
	 */
	private void setNetworkAvailable(boolean networkAvailable) {
		// Example: the stored value is false and a broadcast reports true, so the field becomes
		// true and listeners get onNetworkChanged(true); a second true broadcast matches the
		// stored value and notifies nobody.
		if (this.networkAvailable != networkAvailable) {
			this.networkAvailable = networkAvailable;
			notifyNetworkChanged(networkAvailable);
		}
	}

	/**
	 * 记录并通知WIFI状态变化
	 * 
	 * @param connected
	 */
	private void setWifiConnected(boolean connected) {
		if (this.wifiConnected != connected) {
			this.wifiConnected = connected;
			notifyWifiChanged(connected);
		}
	}

}
