/*
 * Host whose root layer is a WaveController. notifyStart and notifyStop turn the controller's
 * ripple spawning on and off, and runPending calls its release.
 */
package unnamed;

import android.content.Context;

public class WaveContainer extends AnimDrawHost {
    private WaveController controller = new WaveController(this);

    public WaveContainer(Context context) {
        super(context);

        // Field initializers run after super(context), so the controller is given a host that is
        // already constructed.
        setRootLayer(controller);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //开始
    public void notifyStart() {
        controller.resume();
    }

    //暂停
    public void notifyStop() {
        controller.pause();
    }

    /**
     * 处理剩余事物
     */
    public void runPending() {
        controller.release();
    }
}
