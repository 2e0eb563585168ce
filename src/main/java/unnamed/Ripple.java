/*
 * Draws one ripple circle that rises from the bottom of the host until it reaches a wave layer,
 * then stops for good. Position, radius, speed and opacity are chosen at random on the first size
 * change; before that draw does nothing. Each frame moves it up by its speed, colours it red at
 * 20% battery or below and blue above, and marks it finished on reaching the wave, after which its
 * owner removes it.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class Ripple extends TransformLayer {
    private boolean initialized = false;
    private int centerX = 0;
    private int currentY = 0;
    private int radius = 0;

    private int speed = 0;
    private Paint paint = null;
    private int height2 = -1;
    private int width2 = -1;
    private Random random = null;
    private WaveView waveView = null;
    private boolean finished = false;
    private int alpha;

    /**
     * 水波纹
     * @param host 绘制宿主
     * @param wv WaveView
     * @param r Random
     */
    public Ripple(AnimDrawHost host, WaveView wv, Random r) {
        super(host);
        waveView = wv;
        random = r;
        // Base alpha from resources; initialize adds up to 50 to it once.
        alpha = host.getResources().getInteger(AppResources.Integer.chargelocker_wave_alpha);

    }

    private void initialize() {
        if (!initialized) {
            // width2 holds the host's getHeight and height2 its getWidth, so centerX is taken
            // across the width and the circle starts at the bottom edge.
            width2 = getHeight();
            height2 = getWidth();
            // The centre falls between 45% and 55% of the width: width 1000 gives 450 plus 0 to
            // 99. A width below 10 makes the bound 0, which nextInt rejects with an exception.
            centerX = (int) ((float) height2 * 0.45f) + (random.nextInt((int) ((float) height2 * 0.1f))); // 起始时圆心位置
            currentY = width2;                                              // 起始时圆心位置
            // Radius and speed each lie in [4, 8) times the density in pixels; at density 2 that
            // is 8 to 15.
            radius = (int) (4.0f * ScreenUtils.density) + (random.nextInt((int) (4.0f * ScreenUtils.density)));// 波纹圆半径
            speed = (int) (4.0f * ScreenUtils.density) + (random.nextInt((int) (4.0f * ScreenUtils.density)));        // 波纹动画速度
            alpha = (int) (alpha + 50.0f * random.nextFloat()); // 透明度大小
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFF3BAFDA);// 波纹颜色
            paint.setAlpha(alpha);
            finished = false;
            initialized = true;
        }
    }

    private void advance() {
        currentY -= speed;
        // Finishes once the centre reaches the wave's getTop value, the baseline plus amplitude.
        if (currentY <= waveView.getTop()) {
            finished = true;
        }
    }

    @Override
    protected void draw(Canvas canvas, int width, int height, long frameTime, long delta) {
        // Skipped until onSizeChanged has run, and after finishing.
        if (!initialized || finished)
            return;

        advance();

        if(BatteryMonitor.getInstance(host).getLevel() > 20)
            paint.setColor(0xFF3BAFDA);
        else
            paint.setColor(0xFFED5565);
        paint.setAlpha(alpha);

        canvas.drawCircle(centerX, currentY, radius, paint);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        // Only the first size change has an effect, because initialize is guarded by its flag.
        initialize();
    }


    public boolean isFinished() {
        return finished;
    }
}
