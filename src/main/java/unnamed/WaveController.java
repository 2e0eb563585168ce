/*
 * Layer group that draws a thin wave, a wide wave and rising ripples, all as child layers of one
 * host. It starts with three ripples. Before each frame it drops finished ripples from both its
 * list and its layers, and while running it adds a new ripple once at least 500 ms have passed
 * since the last. pause and resume only toggle that spawning, so existing ripples keep moving.
 */
package unnamed;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 水波
 */
public class WaveController extends LayerGroup {
    // 控制细波
    private WaveView smallWave = null;
    // 控制宽波
    private WaveView largeWave = null;
    // 水波纹
    private List ripples = null;
    // 初始水波纹数量
    private int maxRipples = 3;
    // 随机数
    private Random random = null;

    //波纹时间
    private long lastSpawn = System.currentTimeMillis();

    //开关
    private boolean running = true;
    /**
     * 锁屏界面电池指示图
     * @param host 绘制宿主
     * */
    public WaveController(AnimDrawHost host) {
        super(host);

        random = new Random();
        smallWave = new WaveView(host, false);
        largeWave = new WaveView(host, true);

        addLayer(smallWave);
        addLayer(largeWave);

        ripples = new ArrayList();
        for(int i = 0;i < maxRipples; i++) {
            // Each ripple uses the wide wave's top to decide when it has finished.
            final Ripple ripple = new Ripple(host, largeWave, random);
            ripples.add(ripple);
            addLayer(ripple);
        }
    }

    private void updateRipples() {
        int size = ripples.size();
        // Walks backward so that removing by index does not shift entries still to be checked.
        for(int i = size - 1;i >= 0; i--) {
            if(((Ripple) ripples.get(i)).isFinished()) {
                removeLayer((DrawLayer) ripples.get(i));
                ripples.remove(i);
            }
        }

        long now = System.currentTimeMillis();
        // With spawns at least 500 ms apart, at most two ripples are added per second, however
        // fast frames arrive.
        if(running && now - lastSpawn >= 500) {
            Ripple ripple = new Ripple(host, largeWave, random);
            ripples.add(ripple);
            addLayer(ripple);

            lastSpawn = now;
        }
    }

    @Override
    public void draw(Canvas canvas, int width, int height, long frameTime, long delta) {
        // Updating first means ripples removed here are not drawn in this frame.
        updateRipples();

        super.draw(canvas, width, height, frameTime, delta);
    }

    public void resume() {
        if(!running) {
            running = true;
        }
    }

    public void pause() {
        if(running) {
            running = false;
        }
    }

    public void release() {

    }
}
