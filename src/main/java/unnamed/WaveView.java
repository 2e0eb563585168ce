/*
 * Layer that draws the battery water wave: a filled curve that scrolls sideways, with its baseline
 * set by the current battery level, and a solid area beneath it. It is set up on the first size
 * change, building control points a quarter wavelength apart, with a wavelength of 1.5 times the
 * layer width. Each frame it reads the level, recomputes the baseline, shifts the points right at
 * most every 25 ms and puts them back after one wavelength. maxLevel is static and shared by every
 * instance. getTop gives the wave's lowest level, which ripples use as their finish line.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class WaveView extends TransformLayer {

    // 锁屏界面屏幕电量指示图
    // 参数
    private boolean initialized = false;
    // 宽度
    private int width3 = -1;
    // 高度
    private int height3 = -1;

    // 最大水位高度
    private static float maxLevel = -1f;
    // 水波幅值
    private float amplitude = 0.0f;
    // 波长
    private float wavelength = 0.0f;
    //控制点x，y
    private List points;
    // 动画横向移动的位移
    private float offset;

    private float baseY;					// 基线Y

    // 动画每次横向移动的步长
    private float step = 0.0f;

    // 画笔
    private Paint paint;
    // 绘图的中间变量
    private Path path;

    private boolean small = false;    // whether this is the small wave

    private float startOffset = 0.0f;

    private float startX;

    /**
     * 波形图
     */
    public WaveView(AnimDrawHost host, boolean small) {
        super(host);

        this.small = small;
    }

    /**
     * 最大水位(绝对高度,像素)
     * @param level
     */
    public static void setMaxLevel(int level) {
        // Values outside 0 to the screen height are ignored, leaving the previous maximum.
        if(level >= 0 && level <= ScreenUtils.getScreenHeight())
            maxLevel = level;
    }

    /**
     * 初始化
     */
    private void initialize() {
        if (!initialized) {
            height3 = getHeight();
            width3 = getWidth();

            // Set from this layer's height only while no maximum has been set yet; once set, later
            // instances keep that value.
            if(maxLevel < 0)
                setMaxLevel(height3);

            // Sets baseY before the points are built, so their initial y values match the current
            // level.
            setLevel(BatteryMonitor.getInstance(host).getLevel());

            amplitude = 20.0f * ScreenUtils.density;

            wavelength = 1.5f * width3;
            points = new ArrayList();

            int countPeak = 0;
            // The small wave uses 5 plus 4 points starting 1.1 wavelengths left; the large wave
            // uses 7 plus 4 starting 1.5 wavelengths left.
            if(small) {
                countPeak = 5;
                startOffset = -wavelength * 1.1f;
            } else {
                countPeak = 7;
                startOffset = -wavelength * 1.5f;
            }

            // 水波运动的起点（相当于左边有部分是显示不出来的）
            startX = startOffset;
            for(int i = 0; i < countPeak + 4; i++) {
                // Width 400 gives wavelength 600, so the large wave's 11 points run from −900 to
                // 600 in steps of 150.
                final float x = i * wavelength / 4 + startOffset;
                float y = 0;
                switch (i % 4) {
                    case 0:
                    case 2:	//0,2点
                        y = baseY;
                        break;
                    case 1:	//1点
                        y = baseY + amplitude;
                        break;
                    case 3:	//3点
                        y = baseY - amplitude;
                        break;
                    default:
                        break;
                }
                points.add(new Point((int)x, (int)y));
            }

            //get step
            step = wavelength / 60;

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0x883BAFDA);// 波纹颜色
            path = new Path();

            initialized = true;
        }
    }

    private long lastUpdate = 0;
    private void advance() {
        // 每25毫秒最多更新一次
        long now = System.currentTimeMillis();
        // Throttles point shifts to one per 25 ms, however often draw is called.
        if(lastUpdate != 0 && now - lastUpdate < 25) {
            return;
        }

        offset += step;
        startX += step;
        for(int i = 0;i < points.size();i++){
            final float x = ((Point) (points.get(i))).x + step;
            float y = ((Point)(points.get(i))).y;
            switch (i % 4) {
                case 0:
                case 2:	//0,2点
                    // y is recomputed from the current baseline, so a level change shows on the
                    // next shift that is not throttled.
                    y = (int)baseY;
                    break;
                case 1:	//1点
                    y = baseY + amplitude;
                    break;
                case 3:	//3点
                    y = baseY - amplitude;
                    break;
                default:
                    break;
            }

            ((Point)(points.get(i))).set((int)x,(int)y);
        }
        // 移动到下一次重复的起点时，把顶点重新设置为初始值（实际就是退回一个wavelength,这样可以实现无限循环效果）
        if (offset >= wavelength) {
            // After one wavelength of shifting, the points return to their starting x; the pattern
            // repeats every wavelength, so the loop looks continuous.
            offset = 0.0f;
            startX = startOffset;
            for(int i = 0; i < points.size(); i++) {
                ((Point)(points.get(i))).x = (int) (i * wavelength / 4 + startOffset);
            }
        }
        lastUpdate = System.currentTimeMillis();
    }


    public void setLevel(int level) {
        // level is a percentage: 100 puts the baseline at the top, 0 at maxLevel, and with
        // maxLevel 1000 and level 60 the baseline is 400.
        this.baseY = (100 - level) * this.maxLevel / 100.0f;
    }

    /**
     * 该方法每绘制一帧就会调用一次。
     * @param canvas 画布
     */
    @Override
    protected void draw(Canvas canvas, int width, int height, long frameTime, long delta) {
        // Draws nothing until onSizeChanged has built the points and the paint.
        if (!initialized)
            return;

        int level = BatteryMonitor.getInstance(host).getLevel();
        setLevel(level);
        advance();

        //如果没有moveTo操作，则默认为(0,0)开始的曲线。
        path.reset();
        int i = 0;
        int m = 0;
        boolean started = false;
        for(; i < points.size() - 2; i = i + 2) {
            // The path starts at the first even point at or left of x 0 whose next even point is
            // at or right of 0, then adds one quadratic curve per pair of points until a start
            // point reaches width3.
            if(!started && ((Point) (points.get(i))).x <= 0 && ((Point) (points.get(i + 2))).x >= 0) {
                path.moveTo(((Point) (points.get(i))).x, ((Point) (points.get(i))).y);//起点
                started = true;
                m = i;
            } else if (((Point) (points.get(i))).x >= width3){
                break;
            }

            if(started){
                path.quadTo(((Point) (points.get(i + 1))).x, ((Point) (points.get(i + 1))).y,
                        ((Point) (points.get(i + 2))).x, ((Point) (points.get(i + 2))).y);
            }
        }
        // 向下画线封闭
        path.lineTo(((Point) (points.get(i))).x, (int) (baseY + amplitude));
        // 向左画线封闭
        path.lineTo(((Point) (points.get(m))).x, (int) (baseY + amplitude));
        // The closing lines drop to baseY + amplitude and run back to the start point, so the
        // shape's bottom meets the rectangle below it.
        path.close();

        // Red at 20% battery or below, blue above.
        if(level > 20)
            paint.setColor(0x883BAFDA);
        else
            paint.setColor(0x88ED5565);

        // The following rectangle uses width3 and height3 from initialisation, not this frame's
        // width and height.
        canvas.drawPath(path, paint);        //绘制路径

        //绘制矩形
        canvas.drawRect(0, (int)(baseY + amplitude), width3, height3, paint);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        // Only the first size change has an effect, because initialize is guarded by its flag.
        initialize();
    }

    public float getTop() {
        // Lowest point of the wave on screen (largest y); ripples finish once they rise to it.
        return this.baseY + this.amplitude;
    }
}
