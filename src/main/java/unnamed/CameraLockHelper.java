package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;

/**
 * Opens and holds the front camera to probe camera access for the intruder photo (asking for the
 * camera permission first when it is missing and an Activity is at hand). release() lets it go.
 */
public class CameraLockHelper {
    private static CameraLockHelper instance;
    private Context context;
    private Camera camera;

    public static synchronized CameraLockHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CameraLockHelper();
        }
        instance.context = context;
        return instance;
    }

    private CameraLockHelper() {
    }

    static boolean hasCameraPermission(Context context) {
        return Build.VERSION.SDK_INT < 23
                || context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    synchronized boolean isHolding() {
        return camera != null;
    }

    public synchronized void start() {
        if (camera != null) {
            return;
        }
        if (!hasCameraPermission(context)) {
            if (context instanceof Activity && Build.VERSION.SDK_INT >= 23) {
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
            }
            return;
        }
        camera = openFrontCamera();
    }

    public synchronized void release() {
        if (camera != null) {
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera = null;
        }
    }

    /**
     * The front camera, or the first one where there is no front camera; null when none opens.
     */
    static Camera openFrontCamera() {
        try {
            int id = FeatureSwitch.frontCameraId();
            return id >= 0 ? Camera.open(id) : Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
