/*
 * Static entry points let host code switch a charge-locker feature on or off, query it, and
 * initialize it. The switch value is held by the ChargeLockerManager singleton. setLockerSwitch
 * writes that value and then starts or stops ChargeLockerService to match. init reads the same
 * value and, when it is 0, needs HolderManager to resolve before it passes the install parameters
 * on to ChargeLockerService.init. All debug logging depends on the shared Logger.isDebug flag.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.evrotia.commerce.chargelocker.component.service.ChargeLockerService;

public class ChargeLockerApi {
    private static final String TAG = "ChargeLockerAPI";

    /**
     * 功能描述：.设置锁屏显示开关
     */
    public static void setLockerSwitch(Context context, boolean show) {
        if (Logger.isDebug) {
            Logger.log(TAG, "ChargeLockerAPI::setLockerSwitch-->ON:" + show);
        }
        // The switch is stored in the manager first, then the service state follows it: true
        // starts the service and false stops it.
        ChargeLockerManager.getInstance(context).setLockSwitch(show);
        if (show) {
            startChargeLockerService(context);
        } else {
            stopChargeLockerService(context);
        }
    }

    /**
     * 功能描述：.设置日志输出开关
     */
    public static void setDebugEnabled(boolean debug) {
        Logger.setDebugEnabled(debug);
    }

    /**
     * 功能描述：. 判断充电锁屏开关状态是否不为2
     */
    public static boolean isLockerEnabled(Context context) {
        boolean ready = false;
        // Only the stored value 2 counts as disabled; 0, 1 and any other value make this return
        // true.
        boolean showFlag = ChargeLockerManager.getInstance(context).getLockSwitch() != 2;
        ready = showFlag;
        return ready;
    }

    /**
     * 功能描述：.初始化充电锁屏业务，开关为0时先执行避让原则
     */
    public static boolean init(Context context, ProductType2.ProductId productId, String googleAdId, long installTime, int installUpgrade, String otherChannel, String dataChannel, int channel, String entranceId) {
        boolean inited = false;
        // Both conditions must hold for any work to happen. Otherwise the else branch logs every
        // reason that applies, so a null context on an old release gets both messages, and false
        // is returned.
        if (Build.VERSION.SDK_INT >= 14 && context != null) {
            // Switch value 0 gates initialization on the holder resolution step; any other value
            // skips straight to the install-time check.
            if (ChargeLockerManager.getInstance(context).getLockSwitch() == 0) {
                ProductType2 productType = ProductType2.create(productId);
                boolean isResolvable = false;
                // An unknown product type leaves isResolvable false, so init returns false without
                // building a HolderManager. For a known type the numeric typeValue is concatenated
                // into a string (7 becomes "7") and passed along with the debug flag.
                if (!(productType instanceof ProductType2.UnknownProductType)) {
                    String typeValue = "" + productType.typeValue;
                    isResolvable = new HolderManager(context, typeValue, Logger.isDebug).resolveHolder();
                }
                if (!isResolvable) {
                    Logger.log(TAG, "避让原则,结果：失败");
                    return false;
                }
                Logger.log(TAG, "避让原则,结果：成功");
            }

            if (Logger.isDebug) {
                Logger.log(TAG, "ChargeLockerAPI::initAPI-->productType:" + productId.getValue() + ", googleAdId:" + googleAdId
                        + ", installTimeMillis:" + installTime + ", upgrade:" + installUpgrade + ", buychannel:" + otherChannel + ", dataChannel:" + dataChannel + ", channel:" + channel + ", entranceID" + entranceId);
            }
            // A zero or negative install time stops initialization even after the resolution step
            // has passed. The service is initialized, and true returned, only when installTime is
            // positive.
            if (installTime > 0) {
                ChargeLockerService.init(context, productId, googleAdId, installTime, installUpgrade, otherChannel, dataChannel,
                        channel, entranceId, Logger.isDebug, DeviceInfo.getInfo());
                inited = true;
            } else {
                Logger.log(TAG, "充电锁业务初始化失败，安装时间小于0");
            }
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("充电锁启动失败原因：");
            if (Build.VERSION.SDK_INT < 14) {
                sb.append("系统版本太低");
            }
            if (context == null) {
                sb.append("context为空");
            }
            Logger.log(TAG, sb.toString());
        }
        return inited;
    }

    /**
     * 功能描述：.停止充电锁屏服务
     */
    public static void stopChargeLockerService(Context context) {
        if (Logger.isDebug) {
            Logger.log(TAG, "ChargeLockerAPI::stopChargeLockerService-->");
        }
        ChargeLockerService.stop(context);
    }

    /**
     * 开启充电锁屏服务
     */
    private static void startChargeLockerService(Context context) {
        if (Logger.isDebug) {
            Logger.log(TAG, "ChargeLockerAPI::startChargeLockerService-->");
        }
        ChargeLockerService.start(context);
    }

}
