/*
 * Simulates bubbles that rise above a battery-level line on a canvas. A single-thread scheduler
 * runs a generator every 500 ms; while fewer than 10 bubbles exist and a size has been set, it
 * adds one at the bottom centre. draw, called once per frame, moves each bubble up by its dy,
 * bounces it off the side edges, removes it near the height that matches the battery fraction, and
 * paints it. Both threads share one synchronized list. stop clears the list, and the generator's
 * next run then throws, which ends the periodic task.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BubbleView {

    private Context context;

    //所有气泡数据
    private List<Bubble> bubbles = Collections.synchronizedList(new ArrayList<Bubble>());

    //绘制宽高
    private int width;

    private int height;

    //当前电量
    private float batteryFraction;

    private Paint paint;

    private BubbleTask bubbleTask;

    private ScheduledExecutorService executor;

    private volatile boolean running = false;	// 用于标记气泡产生器是否在运行

    private int waveAlpha;

    /**
     * 构造电池动画
     * @param context
     */
    public BubbleView(Context context) {
        super();

        init(context);
    }

    /**
     * 初始化
     * @param context
     */
    private void init(Context context) {
        // Only the application context is kept, while the passed context's resources supply the
        // wave alpha and colour.
        this.context = context.getApplicationContext();
        waveAlpha = context.getResources().getInteger(AppResources.Integer.chargelocker_wave_alpha);

        paint = new Paint();
        paint.setColor(context.getResources().getColor(AppResources.Color2.chargelocker_wave_color));
        paint.setAlpha(waveAlpha);
        paint.setStrokeWidth(1);

        bubbleTask = new BubbleTask();
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    private Context getContext() {
        return context;
    }

    private int getWidth() {
        return width;
    }

    private int getHeight() {
        return height;
    }

    public void start() {
        if(!running) {
            running = true;
            // Runs at once and then every 500 ms; the running flag keeps start from scheduling a
            // second task while one is active.
            executor.scheduleAtFixedRate(bubbleTask, 0, 500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 设置宽高
     * @param w
     * @param h
     */
    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    //气泡大小
    enum BubbleSize {
        SMALL, BIG;
    }

    public void draw(Canvas canvas, int w, int h) {
        batteryFraction = BatteryMonitor.getInstance(getContext()).getLevel() / 100.0f;
        // Red at 20% battery or below, blue above.
        if(batteryFraction > 0.2f)
            paint.setColor(0xFF3BAFDA);
        else
            paint.setColor(0xFFED5565);

        // Cutoff line measured from the top: level 80 gives fraction 0.8, so with h = 1000 the
        // line is at y 200.
        int dy = (int)(h * (1.0f - batteryFraction));
        synchronized (bubbles) {
        // Iterates over a copy so that removals from bubbles inside the loop do not disturb the
        // iteration; holding the list's own lock keeps the generator's add from interleaving.
        for (Bubble b : new ArrayList<Bubble>(bubbles)) {

            //被电量遮住了
            if (b.getY() - b.getDy() <= dy) {
                // The test uses the position after this frame's move, so a bubble is removed the
                // step before it would reach the line.
                bubbles.remove(b);
                continue;
            }

            //碰到左右两边
            if (b.getX() - b.getRadius() <= 0) {
                // Flips the horizontal direction on touching an edge; the clamp below keeps the
                // centre at least one radius inside.
                b.setDx(b.getDx() * -1);
            } else if (b.getX() + b.getRadius() >= w) {
                b.setDx(b.getDx() * -1);
            }

            // Index is looked up before moving, and set writes the same object back into that
            // slot.
            int i = bubbles.indexOf(b);
            // With radius 10 and w 400, an x of 395 plus dx 2 is clamped to 390.
            if (b.getX() + b.getDx() <= b.getRadius()) {
                b.setX(b.getRadius());
            } else if (b.getX() + b.getDx() >= w - b.getRadius()) {
                b.setX(w - b.getRadius());
            } else {
                b.setX(b.getX() + b.getDx());
            }

            // y decreases, so each bubble rises by its dy every frame.
            b.setY(b.getY() - b.getDy());

            bubbles.set(i, b);

            paint.setAlpha(b.alpha);
            canvas.drawCircle(b.getX(), b.getY(), b.getRadius(), paint);
        }
        }
    }

    public void stop() {
        if(running) {
            running = false;
            // With the flag off, the generator's next run throws and the scheduled task ends.
            bubbles.clear();
        }
    }

    /**
     * 气泡生成器
     */
    class BubbleTask implements Runnable {

        private Random random = new Random();

        /**
         * Radii are half the configured pixel sizes and are read once, when BubbleTask is built in
         * init.
         */
        private final int smallRadius = getContext().getResources().getDimensionPixelOffset(AppResources.Dimen.chargelocker_bubble_small) / 2;

        private final int bigRadius = getContext().getResources().getDimensionPixelOffset(AppResources.Dimen.chargelocker_bubble_big) / 2;

        public BubbleTask() {
            super();
        }

        /**
         * Returns the small or big radius with equal chance, by matching the random index to an
         * enum ordinal.
         */
        private int pickSize(){
            int n = BubbleSize.values().length;
            int index = random.nextInt(n);

            if(BubbleSize.SMALL.ordinal() == index) {
                return smallRadius;
            } else if(BubbleSize.BIG.ordinal() == index) {
                return bigRadius;
            }
            return 0;
        }

        @Override
        public void run() {
            // 停止后抛出异常以结束定时任务
            if (!running) { throw new RuntimeException("BubbleUp BubbleTask exit"); }
            // 气泡最多不超过10个
            if (bubbles.size() < 10) {
                // Values come from setSize; until both are positive, no bubble is created.
                int width = getWidth();
                int height = getHeight();

                if (width > 0 && height > 0) {

                    Bubble bubble = new Bubble();

                    int radius = pickSize();
                    // A zero radius skips this run without adding a bubble.
                    if(radius == 0)
                        return;

                    //起始透明度
                    bubble.alpha =  (int)((waveAlpha + 50.0f * random.nextFloat()));
                    //起始速度
                    float speed = 8 + random.nextFloat() * 5;

                    // setRadius clamps negative values to 0.
                    bubble.setRadius(radius);
                    // Initial upward speed lies in [8, 13) pixels per frame.
                    bubble.setDy(speed);
                    //x轴中点附近产生
                    bubble.setX(width / 2);
                    // Starts at the bottom edge.
                    bubble.setY(height);

                    //起始左右随机摇摆
                    bubble.setDx((random.nextFloat() - 0.5f) * 8);

                    // The add goes through the synchronized list, so it waits while draw holds the
                    // lock; the dx set above lies in [-4, 4), so bubbles drift either way.
                    bubbles.add(bubble);
                }
            }
        }
    }
}
