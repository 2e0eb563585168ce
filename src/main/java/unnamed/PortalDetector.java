/*
 * Checks on a background thread whether the connected Wi-Fi sits behind a login portal, returning
 * 1 (none), 2 (portal) or 3 (failure). startDetection runs detectPortal off the main thread, and
 * its result reaches the PortalCallback in onPostExecute. detectPortal probes a configured address
 * and, only on failure, one regional fallback. Each probe binds the process to Wi-Fi around a
 * single non-redirecting HTTP request and classifies the response.
 */
package unnamed;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.elrevex.security.application.SecurityApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Wi-Fi 인증 포털 감지
 * 결과 코드: 1-포털 없음, 2-포털 있음, 3-연결 실패
 */
public class PortalDetector extends AsyncTask {
    PortalCallback callback;

    public PortalDetector(PortalCallback callback) {
        this.callback = callback;
    }

    private int detectPortal() {
        // The primary probe, read from the "portal_probe_url" setting. A result of 3 (connection
        // failure) triggers a regional fallback.
        int result = checkUrl(AppComponents.getInstance().getConfigManager().getString("portal_probe_url",
                "http://files.example/soft/app/generate_204.html"));
        if (result == 3) {
            // 기본 주소 접속 실패 시 지역에 맞는 대체 주소로 재시도
            if (SecurityApplication.getAppContext().getResources().getConfiguration().locale.getCountry().equals("CN")) {
                // The device locale's country picks which fallback is tried; the fallback's result
                // replaces the first one, so a second failure still yields 3.
                result = checkUrl("http://connect.rom.miui.com/generate_204");
            } else {
                result = checkUrl("http://clients3.google.com/generate_204");
            }
        }
        return result;
    }

    /**
     * Starts at 1 and is lowered to 2 or 3 only by the checks below, so a clean 204 leaves it at
     * 1.
     */
    private int checkUrl(String url) {
        int result = 1;
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21+ the process is bound to the Wi-Fi network so the probe cannot go out over
            // mobile data and miss the portal.
            bindToWifi(true);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed, so a portal's 3xx reply to its login page is seen
            // directly and counts as 2.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            connection.setUseCaches(false);
            // getInputStream sends the request; an HTTP error status makes it throw an
            // IOException, so such replies land in the catch and count as 3.
            connection.getInputStream();
            Log.i("-----wifi portal-----", String.valueOf(connection.getResponseCode()));
            int responseCode = connection.getResponseCode();
            // 빈 200 응답은 204와 같이 취급
            if (responseCode == 200 && connection.getContentLength() == 0) {
                responseCode = 204;
            }
            // Any other status is read as a portal, e.g. a 302 or a 200 with a body, which gives
            // 2.
            if (responseCode != 204) {
                result = 2;
            }
        } catch (IOException e) {
            // Timeouts (6 s connect, 6 s read), DNS errors and refused connections all give 3,
            // which makes detectPortal try its fallback.
            result = 3;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // Unbinding after the request returns the process to default routing.
            bindToWifi(false);
        }
        return result;
    }

    /**
     * 포털 감지 시작
     *
     * @param callback 검사 결과 콜백
     */
    public static void startDetection(PortalCallback callback) {
        // execute runs doInBackground on a worker thread and onPostExecute on the main thread, so
        // the callback is called on the UI thread.
        new PortalDetector(callback).execute(new Integer[0]);
    }

    /**
     * 프로세스를 Wi-Fi 네트워크에 바인딩하거나 해제
     *
     * @param bind true면 바인딩, false면 해제
     */
    @TargetApi(21)
    private void bindToWifi(boolean bind) {
        ConnectivityManager connectivityManager = (ConnectivityManager) SecurityApplication.getAppContext()
                .getSystemService("connectivity");
        if (bind) {
            // Every Wi-Fi-type network found is bound in turn, so if several exist the last one
            // stays bound.
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getType() == 1) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        connectivityManager.bindProcessToNetwork(network);
                    } else {
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            // Binding to null clears the binding made above.
            connectivityManager.bindProcessToNetwork(null);
        } else {
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }

    protected Integer runDetection(Integer... params) {
        return detectPortal();
    }

    protected void deliverResult(Integer result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runDetection((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null callback means the result is dropped.
        deliverResult((Integer) result);
    }

    /**
     * 포털 감지 결과 콜백
     */
    public interface PortalCallback {
        void onResult(int result);
    }
}
