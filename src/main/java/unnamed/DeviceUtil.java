/*
 * Caches display metrics and the advertising identifier as static state. The first call to
 * initMetrics, made directly or through dpToPx, records the density, the screen size and the
 * calling thread, and isMainThread later compares against that thread. getAdvertisingId fetches
 * the identifier at once when called off that thread. On that thread it starts a background fetch
 * and returns a placeholder until the cached value appears.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.zip.CRC32;

/**
 * 设备工具类,目前用到获取像素密度和广告id
 */
public class DeviceUtil {
    private static boolean initialized = false;
    private static long threadId;

    /**
     * 提供一次性初始化方法
     */
    public static void initMetrics(Context context) {
        // Only the first call reads the metrics; later calls, even with another context, keep the
        // first values.
        if (!initialized) {
            density = context.getResources().getDisplayMetrics().density;
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            threadId = Thread.currentThread().getId();
        }
        initialized = true;
    }

    /**
     * 像素换算,从dp到px
     */
    public static int dpToPx(float dp, Context context) {
        if (!initialized) {
            DeviceUtil.initMetrics(context);
        }
        // Adding 0.5 before truncating rounds to the nearest pixel: 10.8 dp at density 2.75 is
        // 29.7, which gives 30.
        return (int) (density * dp + 0.5f);
    }

    /**
     * 判断当前线程是否为初始化时的线程
     */
    public static boolean isMainThread() {
        return Thread.currentThread().getId() == threadId;
    }

    /**
     * 获取广告id
     */
    public static String getAdvertisingId(final Context context) {

        String advertisingId = DeviceUtil.advertisingId;
        // A non-empty cached id, including one left by an earlier background fetch, is returned
        // without any further lookup.
        if (!TextUtils.isEmpty(advertisingId)) {
            return advertisingId;
        }
        if (!isMainThread()) {
            DeviceUtil.advertisingId = fetchAdvertisingId(context);
            if (!TextUtils.isEmpty(DeviceUtil.advertisingId)) {
                return DeviceUtil.advertisingId;
            }
            // Returned when the fetch yields a null or empty id; the cache then holds that result,
            // so the next call tries again.
            return "UNABLE-TO-RETRIEVE";
        }

        final Context appContext = context.getApplicationContext();
        Thread getAdIdThread = new Thread(new Runnable() {

            @Override
            public void run() {
                DeviceUtil.advertisingId = DeviceUtil
                        .fetchAdvertisingId(appContext);
            }
        }, "getAdvertisingId");
        getAdIdThread.start();
        // The caller gets the placeholder now; the id reaches only calls made after the thread
        // finishes.
        return "UNABLE-TO-RETRIEVE";

    }

    /**
     * 后台读取广告id
     */
    private static String fetchAdvertisingId(Context context) {
        AdvertisingIdClient.Info adInfo = null;
        // Any exception or error is printed and ends in a null result.
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (GooglePlayServicesRepairableException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String id = null;
        if (adInfo != null) {
            id = adInfo.getId();
        }
        return id;
    }

    public static float density = 0;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private static String advertisingId = null;

    private static CRC32 crc32 = null;
}
