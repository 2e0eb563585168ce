package unnamed;

import android.content.Context;
import android.hardware.Camera;

/**
 * Answers whether the app can use the camera: permission granted and a camera that opens (or is
 * already held by CameraLockHelper). The probe keeps the camera until release().
 */
public class CameraAccessChecker {
    private final Context context;
    private Camera probe;

    public CameraAccessChecker(Context context) {
        this.context = context;
    }

    public boolean hasCameraAccess() {
        if (!CameraLockHelper.hasCameraPermission(context)) {
            return false;
        }
        if (CameraLockHelper.getInstance(context).isHolding() || probe != null) {
            return true;
        }
        try {
            int id = FeatureSwitch.frontCameraId();
            probe = id >= 0 ? Camera.open(id) : Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
            probe = null;
        }
        return probe != null;
    }

    public void release() {
        if (probe != null) {
            try {
                probe.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            probe = null;
        }
    }
}
