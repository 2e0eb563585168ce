package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A tiny hidden camera preview on the lock screen. start() opens the front camera and runs the
 * preview; stop() takes the intruder photo, stores it through PhotoLockManager for the locked
 * package and reports the view as removed; destroy() releases the camera.
 */
public class AntiPeepView implements SurfaceHolder.Callback {

    public interface OnAntiPeepListener {
        void onAntiPeepShown();

        void onAntiPeepRemoved();

        void onAntiPeepCancelled();
    }

    private final Context context;
    private final SurfaceView surfaceView;
    private OnAntiPeepListener listener;
    private String packageName;
    private Camera camera;
    private boolean surfaceReady = false;
    private boolean previewing = false;

    public AntiPeepView(Context context) {
        this.context = context;
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
    }

    public void setListener(OnAntiPeepListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return surfaceView;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void start() {
        if (camera != null) {
            return;
        }
        if (!CameraLockHelper.hasCameraPermission(context)) {
            if (listener != null) {
                listener.onAntiPeepCancelled();
            }
            return;
        }
        camera = CameraLockHelper.openFrontCamera();
        if (camera == null) {
            if (listener != null) {
                listener.onAntiPeepCancelled();
            }
            return;
        }
        if (surfaceReady) {
            startPreview();
        }
        if (listener != null) {
            listener.onAntiPeepShown();
        }
    }

    private void startPreview() {
        if (camera == null || previewing) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (camera == null) {
            return;
        }
        startPreview();
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    savePhoto(data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onAntiPeepCancelled();
            }
        }
    }

    private void savePhoto(byte[] data) {
        PhotoLockManager manager = PhotoLockManager.getInstance(context);
        File file = manager.newPhotoFile();
        boolean saved = false;
        if (file != null && data != null) {
            file.getParentFile().mkdirs();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                out.write(data);
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        if (saved) {
            manager.addPhoto(file, packageName);
        }
        if (listener != null) {
            if (saved) {
                listener.onAntiPeepRemoved();
            } else {
                listener.onAntiPeepCancelled();
            }
        }
    }

    public void destroy() {
        if (camera != null) {
            try {
                if (previewing) {
                    camera.stopPreview();
                }
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera = null;
            previewing = false;
        }
        surfaceView.getHolder().removeCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
