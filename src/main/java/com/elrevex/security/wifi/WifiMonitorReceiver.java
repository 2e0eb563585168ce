/*
 * Reacts to Wi-Fi network state broadcasts. When a connection comes up and either setting is on,
 * it classifies a network it has not yet recorded by security type, may show a notification and
 * posts a connection event. When the connection drops, it clears the notification and posts a
 * disconnect event. Networks are recorded in the app store by SSID and network id.
 */
package com.elrevex.security.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.elrevex.security.application.SecurityApplication;

import unnamed.AppComponents;
import unnamed.WifiConnectionEvent;
import unnamed.WifiMonitor;

public class WifiMonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo ni = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            Log.d("WifiMonitorReceiver", "networkInfo >>> " + ni);
            // A missing network info extra ends handling; states other than CONNECTED and
            // DISCONNECTED are ignored.
            if (ni != null) {
                State state = ni.getState();
                if (state == State.CONNECTED) { // connected to network
                    WifiInfo connectInfo = WifiMonitor.getInstance().wifiManager.getConnectionInfo();
                    if (connectInfo != null) {
                        boolean autoJoin = AppComponents.getInstance().getSettings().isWifiStrangeEnabled();
                        boolean autoLeave = AppComponents.getInstance().getSettings().isWifiRiskEnabled();
                        
                        String ssid = WifiMonitor.getInstance().getSsid();
                        // The network is judged only if the store holds no record for this SSID
                        // and network id pair; with both settings off, nothing is posted on
                        // connect.
                        if ((autoJoin || autoLeave) && !AppComponents.getInstance().getAppStore().isWifiScanned(ssid, connectInfo.getNetworkId())) {     
                            int type = WifiMonitor.getInstance().getSecurityType();
                            // Types 0 and 1 count as dangerous and every other type as safe, the
                            // same rule WifiScanActivity applies when it saves a finished scan.
                            if (type != 0 && type != 1) {    // safe
                            	if (autoJoin) {
                            		// Only this branch saves the network. A dangerous network, or
                            		// a safe one with autoJoin off, is therefore judged again on
                            		// each later connection.
                            		AppComponents.getInstance().getAppStore().saveScannedWifi(ssid, connectInfo.getNetworkId(), true);
                            		WifiMonitor.getInstance().showNotification(WifiMonitor.getInstance().getShortSsid(), true);
                            	}
                            	
                            	// Both branches post an event flagged true; only the notification
                            	// differs.
                            	SecurityApplication.getEventBus().post(new WifiConnectionEvent(true));
                            } else {    // dangerous
                            	if (autoLeave) {
                            		WifiMonitor.getInstance().showNotification(WifiMonitor.getInstance().getShortSsid(), false);
                            	}
                            	
                            	SecurityApplication.getEventBus().post(new WifiConnectionEvent(true));
                            }
                        }
                    }
                } else if (state == State.DISCONNECTED) { // disconnected from network
                    // Any notification shown on connect is removed as soon as the network drops.
                    WifiMonitor.getInstance().clearNotification();
                    
                    SecurityApplication.getEventBus().post(new WifiConnectionEvent(false));
                }
            }
        }
    }

}
