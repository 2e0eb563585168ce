/*
 * Counts the devices that answer on the current Wi-Fi /24 subnet by pinging every other address in
 * it. startScan either reposts the cached count (same access point, within five minutes) or fills
 * a shared address queue and starts eight PingTask workers. The workers poll that queue until it
 * is empty or the stopped flag is set. Each reachable host raises deviceCount and posts the new
 * total on the application event bus. A Wi-Fi disconnect, reported by WifiMonitor, or a call to
 * stop() halts the workers and clears the cache key so that the next start scans afresh.
 */
package unnamed;

import android.net.wifi.WifiInfo;
import android.util.Log;

import com.elrevex.security.application.SecurityApplication;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 현재 Wi-Fi 서브넷에서 응답하는 기기 수 검사
 */
public class LanDeviceScanner implements WifiMonitor.WifiStateListener {
    private static LanDeviceScanner instance;
    /**
     * Addresses still to probe in the current scan, shared by all eight workers; each address is
     * removed by exactly one synchronized poll, so none is pinged twice.
     */
    private Queue pendingAddresses;
    /**
     * Read by every worker before it takes the next address, so setting it ends the scan once each
     * worker's in-flight ping (up to one second) returns.
     */
    private boolean stopped;
    /**
     * Devices found by the latest scan, including this device itself; it is reposted unchanged for
     * repeat requests within the cache window.
     */
    private int deviceCount = 0;
    /**
     * BSSID and start time of the latest scan form the five-minute cache key; stop() and a
     * disconnect reset both so a later start cannot reuse a stale count.
     */
    private String lastBssid = "";
    private long lastScanTime = 0L;

    /**
     * 싱글톤 가져오기
     *
     * @return 싱글톤 객체
     */
    public static synchronized LanDeviceScanner getInstance() {
        if (instance == null) {
            instance = new LanDeviceScanner();
        }
        return instance;
    }

    @Override
    public void onWifiConnected() {
    }

    @Override
    public void onWifiDisconnected() {
        lastBssid = "";
        lastScanTime = 0L;
        stopped = true;
    }

    /**
     * 검사 중지
     */
    public void stop() {
        WifiMonitor.getInstance().removeListener(this);
        lastBssid = "";
        lastScanTime = 0L;
        stopped = true;
    }

    /**
     * 서브넷 검사 시작
     */
    public void startScan() {
        WifiMonitor monitor = WifiMonitor.getInstance();
        if (!monitor.isConnected()) {
            // Not on Wi-Fi: the count is zeroed but no event is posted, so subscribers keep
            // whatever they last saw.
            deviceCount = 0;
        } else {
            WifiInfo connectionInfo = monitor.wifiManager.getConnectionInfo();
            if (connectionInfo == null) {
                deviceCount = 0;
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // 같은 AP에서 5분 이내에 다시 요청하면 이전 결과를 그대로 알림
                if (connectionInfo.getBSSID().equals(lastBssid) && currentTimeMillis - lastScanTime <= 300000L) {
                    SecurityApplication.getEventBus().post(new IntHolder(deviceCount));
                } else {
                    lastBssid = connectionInfo.getBSSID();
                    lastScanTime = currentTimeMillis;
                    stopped = false;
                    // Registers for disconnect events so that a dropped link stops the workers;
                    // stop() unregisters again.
                    WifiMonitor.getInstance().addListener(this);
                    String ipPrefix = monitor.getIpPrefix();
                    String ipAddress = monitor.getIpAddress();
                    String gatewayAddress = monitor.getGatewayAddress();
                    pendingAddresses = new LinkedList<>();
                    // Starts at 1 to count this device, whose own address is kept out of the
                    // queue.
                    deviceCount = 1;
                    // 자기 자신과 게이트웨이를 제외한 서브넷 주소를 대기열에 추가
                    for (int i = 0; i < 256; i++) {
                        String address = ipPrefix + i;
                        if (!address.equals(ipAddress) && !address.equals(gatewayAddress)) {
                            pendingAddresses.offer(address);
                        }
                    }
                    // Eight workers drain one queue in parallel; with a one-second timeout, 254
                    // silent hosts take about 254 / 8 ≈ 32 rounds, roughly half a minute.
                    for (int i = 0; i < 8; i++) {
                        new PingTask().executeOnExecutor(BackgroundTask.PARALLEL_EXECUTOR, new Void[0]);
                    }
                }
            }
        }
    }

    /**
     * 발견된 기기 수 가져오기
     *
     * @return 기기 수
     */
    public int getDeviceCount() {
        return deviceCount;
    }

    /**
     * 대기열의 주소에 차례로 ping을 보내는 작업
     */
    class PingTask extends BackgroundTask {
        private String currentAddress = null;

        private PingTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return scan((Void[]) params);
        }

        protected Void scan(Void... params) {
            while (!stopped && (currentAddress = nextAddress()) != null) {
                try {
                    if (InetAddress.getByName(currentAddress).isReachable(1000)) {
                        deviceCount++;
                        // Posting after every hit lets subscribers watch the total grow while the
                        // scan runs.
                        SecurityApplication.getEventBus().post(new IntHolder(deviceCount));
                        Log.d("PingTester", currentAddress + " is reachable");
                    }
                } catch (SocketException e) {
                    // A SocketException is logged as permission denied, and the loop moves on to
                    // the next address.
                    Log.d("PingTester", currentAddress + " is permission denied");
                } catch (Exception e) {
                    Log.d("PingTester", currentAddress + " is failed");
                    e.printStackTrace();
                }
            }
            return null;
        }

        public String nextAddress() {
            // LinkedList is not thread-safe, so the parallel workers lock the queue around each
            // poll; null means the queue is empty and the worker ends.
            synchronized (pendingAddresses) {
                return (String) pendingAddresses.poll();
            }
        }
    }
}
