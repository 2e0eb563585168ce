/*
 * Keeps one lazily built instance that watches Wi-Fi state, answers questions about the current
 * connection and runs portal checks. Its constructor registers a broadcast receiver; on CONNECTED
 * or DISCONNECTED the receiver calls every registered WifiStateListener, and a disconnect also
 * resets the stored portal result. Connection details (IP, /24 prefix, gateway, SSID, security
 * type, signal level) are read fresh from WifiManager on each call. checkPortal runs a
 * PortalDetector, stores the result and passes it to the caller and to every callback queued with
 * addListener(PortalCallback). showNotification replaces a single Wi-Fi notification and schedules
 * its removal after 20 seconds through a Timer.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.RemoteViews;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.wifi.WifiScanActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wi-Fi 상태 감시, 네트워크 정보 조회, 포털 감지 요청 및 Wi-Fi 알림 표시
 */
public class WifiMonitor {

    private Context context = null;

    /**
     * Registered in the constructor and never unregistered, so it lives as long as the singleton.
     */
    private WifiStateReceiver receiver;
    /**
     * WifiStateListener objects notified on connect and disconnect; addListener keeps them unique.
     */
    private ArrayList listeners;
    public WifiManager wifiManager;
    /**
     * The single pending removal timer; scheduling a new one cancels the old, so only the latest
     * notification's timeout applies.
     */
    private Timer clearTimer;
    private static final int NOTI_ID = 200;
    private static final String CHANNEL_ID = "wifi_monitor";
    /**
     * Last portal check result (1 none, 2 portal, 3 failure), 0 while none is known. Reset on
     * disconnect.
     */
    private int portalResult = 0;
    /**
     * True from the start of checkPortal until its result arrives; isScanning reports it.
     */
    private boolean portalChecking = false;
    /**
     * Portal callbacks waiting for the result of the running check; each is told once.
     */
    private ArrayList portalListeners = new ArrayList();
    /**
     * lastNotification is only tested for null, to decide whether the previous notification must
     * be cancelled before a new one is posted.
     */
    private NotificationManager notificationManager;
    private Notification lastNotification;
    private static WifiMonitor instance;

    /**
     * Wi-Fi 상태 변경 수신기
     */
    final class WifiStateReceiver extends BroadcastReceiver {
        private WifiStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only Wi-Fi network-state broadcasts are acted on; states other than CONNECTED and
            // DISCONNECTED, such as CONNECTING, are ignored.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.d("WifiApConnector", "networkInfo >>> " + networkInfo);
                if (networkInfo != null) {
                    NetworkInfo.State state = networkInfo.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        // 연결 완료
                        for (int i = 0; i < listeners.size(); i++) {
                            WifiStateListener listener = (WifiStateListener) listeners.get(i);
                            if (listener != null) {
                                listener.onWifiConnected();
                            }
                        }
                    } else if (state == NetworkInfo.State.DISCONNECTED) {
                        // 연결 해제
                        portalResult = 0;
                        for (int i = 0; i < listeners.size(); i++) {
                            WifiStateListener listener = (WifiStateListener) listeners.get(i);
                            if (listener != null) {
                                listener.onWifiDisconnected();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wi-Fi 상태 리스너 인터페이스
     */
    public interface WifiStateListener {
        void onWifiConnected();
        void onWifiDisconnected();
    }

    private WifiMonitor() {
        context = SecurityApplication.getAppContext();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The receiver is registered at construction, so events are only seen once getInstance has
        // been called.
        receiver = new WifiStateReceiver();
        listeners = new ArrayList();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
    }

    @SuppressWarnings("deprecation")
    private Notification buildNotification(Context context, String ssid, boolean isSecure) {
        // 알림 빌드
        Notification.Builder builder = new Notification.Builder(this.context);
        builder.setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists has no effect, so repeating this for every
            // notification is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_wifi), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }

        Notification notification = builder.getNotification();
        // The flag is set after building, so the posted notification is dismissed when tapped even
        // though the builder was told not to auto-cancel.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();
        notification.icon = R.drawable.notification_toggle_silver_icon;

        // 사용자 정의 알림 콘텐츠
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_wifi_monitor);
        if (isSecure) {
            contentView.setTextViewText(R.id.tv_noti_title, context.getString(R.string.notification_secure_wifi_title, ssid));
            contentView.setTextViewText(R.id.tv_noti_desc, context.getString(R.string.notification_secure_wifi_desc));
        } else {
            contentView.setTextViewText(R.id.tv_noti_title, context.getString(R.string.notification_insecure_wifi_title, ssid));
            contentView.setTextViewText(R.id.tv_noti_desc, context.getString(R.string.notification_insecure_wifi_desc));
        }
        contentView.setTextViewText(R.id.tv_noti_btn, context.getString(R.string.notification_wifi_btn));
        notification.contentView = contentView;
        // 알림 클릭 시 WifiScanActivity로 이동
        Intent intent = new Intent(context, WifiScanActivity.class);
        // "1" marks a secure network and "2" an insecure one, the same codes
        // reportNotificationShow sends.
        intent.putExtra("wifi_notification_type", isSecure ? "1" : "2");
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);
        // The parent stack lets Back from WifiScanActivity return through its declared parent
        // activities instead of leaving the app.
        stackBuilder.addParentStack(WifiScanActivity.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
        // notification replaces the previous extra. Android 12+ requires FLAG_IMMUTABLE or
        // FLAG_MUTABLE.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = pendingIntent;
        lastNotification = notification;
        return notification;
    }

    /**
     * The int from WifiInfo and DhcpInfo holds the first octet in its lowest byte, so bytes are
     * read from low to high; e.g. 0x6401A8C0 gives 192.168.1.100.
     */
    private String intToIp(int ip) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(ip >> 0 & 0xFF)).append(".");
        sb.append(String.valueOf(ip >> 8 & 0xFF)).append(".");
        sb.append(String.valueOf(ip >> 16 & 0xFF)).append(".");
        sb.append(String.valueOf(ip >> 24 & 0xFF));
        return sb.toString();
    }

    /**
     * 싱글톤 가져오기
     *
     * @return 싱글톤 객체
     */
    public static synchronized WifiMonitor getInstance() {
        if (instance == null) {
            instance = new WifiMonitor();
        }
        return instance;
    }

    /**
     * 지정된 시간 후 알림 제거 예약
     *
     * @param notificationId 알림 ID
     * @param delay          지연 시간(밀리초)
     */
    private void scheduleClearNotification(final int notificationId, long delay) {
        // Cancelling the earlier Timer also ends its thread, so repeated calls do not pile up
        // timers.
        if (clearTimer != null) {
            clearTimer.cancel();
        }
        clearTimer = new Timer("clear_wifi_notification");

        TimerTask clearTask = new TimerTask() {
            @Override
            public void run() {
                notificationManager.cancel(notificationId);
                if (NOTI_ID == notificationId) {
                }
            }
        };
        clearTimer.schedule(clearTask, delay);
    }

    /**
     * Wi-Fi 알림 표시
     *
     * @param ssid  네트워크 이름
     * @param isSecure 안전 여부
     */
    public void showNotification(String ssid, boolean isSecure) {
        // 이전 알림 취소
        if (lastNotification != null) {
            // The old notification is removed first, so at most one Wi-Fi notification shows under
            // NOTI_ID.
            notificationManager.cancel(NOTI_ID);
        }
        // 새 알림 빌드
        Notification notification = buildNotification(context, ssid, isSecure);
        notificationManager.notify(NOTI_ID, notification);
        // 20초 후 제거 예약
        scheduleClearNotification(NOTI_ID, 20 * 1000);
        // Each display is reported with the same secure or insecure flag used for the text.
        WifiStatistics.reportNotificationShow(isSecure);
    }

    /**
     * 포털 감지 시작
     *
     * @param callback 검사 결과 콜백
     */
    public void checkPortal(final PortalDetector.PortalCallback callback) {
        // portalChecking is not tested here, so a second call starts another detection; the first
        // result to arrive clears the flag and drains the waiting list.
        portalChecking = true;
        PortalDetector.startDetection(new PortalDetector.PortalCallback() {
            @Override
            public void onResult(int result) {
                // The result is stored before any callback runs, so hasRisk already reflects it
                // inside those callbacks.
                portalResult = result;
                portalChecking = false;
                if (callback != null) {
                    callback.onResult(result);
                }
                // The list is swapped out before it is walked, so callbacks that register again
                // during delivery wait for the next result instead of changing this loop.
                ArrayList waiting = portalListeners;
                portalListeners = new ArrayList();
                for (int i = 0; i < waiting.size(); i++) {
                    ((PortalDetector.PortalCallback) waiting.get(i)).onResult(result);
                }
            }
        });
    }

    /**
     * True when the last portal check found a portal (2) or no internet (3).
     */
    public boolean hasRisk() {
        // The initial 0 and result 1 both count as no risk.
        return portalResult == 2 || portalResult == 3;
    }

    public boolean isScanning() {
        return portalChecking;
    }

    /**
     * Tells the callback the result of the running portal check.
     */
    public void addListener(PortalDetector.PortalCallback callback) {
        // Callbacks are kept unique by equals, and each is told only once, because the list is
        // replaced on delivery.
        if (!portalListeners.contains(callback)) {
            portalListeners.add(callback);
        }
    }

    /**
     * 리스너 추가
     *
     * @param listener 리스너 객체
     */
    public void addListener(WifiStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 리스너 제거
     *
     * @param listener 리스너 객체
     */
    public void removeListener(WifiStateListener listener) {
        // Removing an unregistered listener does nothing.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Wi-Fi 연결 상태 확인
     *
     * @return 연결되어 있으면 true
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network's state counts; being online over mobile data still returns
        // false.
        NetworkInfo mInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mInfo != null) {
            return mInfo.getState() == NetworkInfo.State.CONNECTED;
        }
        return false;
    }

    /**
     * IP 주소 가져오기
     *
     * @return IP 주소(예: "192.168.1.100")
     */
    public String getIpAddress() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            int i = wifiInfo.getIpAddress();
            if (i != 0) {
                return intToIp(i);
            }
        }
        return null;
    }

    /**
     * IP 주소 접두사 가져오기
     *
     * @return IP 접두사(예: "192.168.1.")
     */
    public String getIpPrefix() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            int i = wifiInfo.getIpAddress();
            if (i != 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(String.valueOf(i >> 0 & 0xFF)).append(".");
                sb.append(String.valueOf(i >> 8 & 0xFF)).append(".");
                sb.append(String.valueOf(i >> 16 & 0xFF)).append(".");
                return sb.toString();
            }
        }
        return null;
    }

    /**
     * 기본 게이트웨이 주소 가져오기
     *
     * @return 게이트웨이 주소(예: "192.168.1.1")
     */
    public String getGatewayAddress() {
        // The gateway comes from the DHCP lease; 0 (no lease) returns null.
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo != null) {
            int i = dhcpInfo.gateway;
            if (i != 0) {
                return intToIp(i);
            }
        }
        return null;
    }

    /**
     * Wi-Fi 보안 유형 감지
     *
     * @return 보안 유형 코드: 0-연결되지 않음, 1-4: 암호화되지 않음/WEP/WPA-PSK/WPA-EAP
     */
    public int getSecurityType() {
        int security = 0;
        if (isConnected()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            List<WifiConfiguration> configuredList = wifiManager.getConfiguredNetworks();
            // If either lookup returns null, the result stays 0 even while connected.
            if (wifiInfo != null && configuredList != null) {
                for (WifiConfiguration configuration : configuredList) {
                    if (configuration.SSID == null) {
                        continue;
                    }
                    // WifiConfiguration and WifiInfo may both wrap SSIDs in quotes, so both sides
                    // are stripped before comparing, and the network id must also match.
                    String configSSID = configuration.SSID.replace("\"", "");
                    String scanSSID = wifiInfo.getSSID();
                    if (scanSSID != null && scanSSID.replace("\"", "").equals(configSSID)
                            && wifiInfo.getNetworkId() == configuration.networkId) {
                        // Key types are tested in order: WPA-PSK wins over EAP/802.1X, and with
                        // neither, a WEP key in slot 0 means 2, otherwise 1 (open).
                        if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                            security = 3;
                        } else if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                                || configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                            security = 4;
                        } else {
                            if (configuration.wepKeys[0] != null) {
                                security = 2;
                            } else {
                                security = 1;
                            }
                        }
                        break;
                    }
                }
                // A connected network with no matching saved configuration is treated as open (1).
                if (security == 0) {
                    security = 1;
                }
            }
        }
        return security;
    }

    /**
     * Wi-Fi 신호 강도 레벨 감지
     *
     * @return 신호 레벨: 0 (연결되지 않음), 1 (약함), 2 (보통), 3 (좋음), 4 (우수)
     */
    public int getSignalLevel() {
        int level = 0;
        if (isConnected()) {
            WifiInfo mInfo = wifiManager.getConnectionInfo();
            if (mInfo != null) {
                int rssi = mInfo.getRssi();
                // RSSI bands in dBm: 0 to -50 gives 4, -51 to -80 gives 3, -81 to -100 gives 2;
                // anything else, below -100 or positive, gives 1. E.g. -65 gives 3.
                if (rssi <= 0 && rssi >= -50) {
                    level = 4;
                } else if (rssi < -50 && rssi >= -80) {
                    level = 3;
                } else if (rssi < -80 && rssi >= -100) {
                    level = 2;
                } else {
                    level = 1;
                }
            }
        }
        return level;
    }

    /**
     * 현재 연결된 SSID를 원본 형식으로 가져오기
     *
     * @return SSID(따옴표가 포함된 경우 따옴표 포함 가능)
     */
    public String getSsid() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = "";
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            // The SSID is returned with any surrounding quotes kept; "" when it is unknown.
            if (ssid == null) {
                ssid = "";
            }
        }
        return ssid;
    }

    /**
     * 네트워크 ID 가져오기
     *
     * @return 네트워크 ID
     */
    public int getNetworkId() {
        // -1 is returned when there is no connection info.
        int networkid = -1;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            networkid = wifiInfo.getNetworkId();
        }
        return networkid;
    }

    /**
     * 간소화된 SSID 가져오기(따옴표 제거 및 긴 문자열 자르기)
     *
     * @return 간소화된 SSID
     */
    public String getShortSsid() {
        String ssid = "";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            if (ssid == null) {
                ssid = "";
            } else {
                ssid = ssid.replace("\"", "");
                // 긴 SSID 자르기
                if (ssid.length() > 18) {
                    ssid = ssid.substring(0, 15) + "...";
                }
            }
        }
        return ssid;
    }

    /**
     * 연결된 네트워크가 암호화되지 않았거나 신호가 약한지 판단
     *
     * @return 연결되어 있고 암호화되지 않았거나 신호 레벨이 2 이하이면 true
     */
    public boolean isGoodConnection() {
        // Returns true when connected and either open (type 1) or at signal level 2 or lower; e.g.
        // a WPA-PSK network at -90 dBm is level 2, which gives true.
        return isConnected() && (getSecurityType() == 1 || getSignalLevel() <= 2);
    }

    /**
     * 알림 제거
     */
    public void clearNotification() {
        if (clearTimer != null) {
            clearTimer.cancel();
        }
        // Setting the field to null means a later schedule has no dead timer to cancel; the
        // notification is removed immediately, not after the delay.
        clearTimer = null;
        notificationManager.cancel(NOTI_ID);
    }
}
