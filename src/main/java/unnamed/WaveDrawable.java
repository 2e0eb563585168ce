/*
 * Draws a filled wave that scrolls sideways, with its water line set by a progress fraction,
 * without depending on any layer. The first draw builds a row of control points a quarter
 * wavelength apart. Each later draw shifts them right by a sixtieth of a wavelength, at most every
 * 25 ms, and puts them back after one full wavelength, so the motion loops. The path joins
 * quadratic curves across the visible width and closes down to the wave's lowest level, and a
 * rectangle fills the area below. Progress must be above 0 for anything to show, and exactly 1
 * fills the whole area.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class WaveDrawable {
    // 参数
    private boolean initialized = false;
    private int width = -1;
    private int height = -1;
    private int peaks;

    // 水波幅值
    private float amplitude = 0.0f;
    // 波长
    private float wavelength = 0.0f;
    //控制点x，y
    private List points;
    // 动画横向移动的位移
    private float offsetX;
    private float scrollX;

    private float baseY;					// 基线Y
    private float progress;

    // 动画每次横向移动的步长
    private float step = 0.0f;

    // 画笔
    private Paint paint;
    // 绘图的中间变量
    private Path path;

    private boolean small = true;    // whether this is the small wave

    private float startOffset = 0.0f;

    /**
     * wavelength is the width times the factor: 400 × 1.5 gives 600 pixels.
     */
    public WaveDrawable(int w, int h, int peaks, float wavelengthFactor, boolean small) {
        this.height = h;
        this.width = w;
        this.small = small;
        this.peaks = peaks;

        this.wavelength = this.width * wavelengthFactor;
    }

    /**
     * 初始化
     */
    private void initialize() {
        if (!initialized) {
            // Amplitude is 30 pixels per density unit.
            amplitude = 30.0f * ScreenUtils.density;

            points = new ArrayList();

            // Four points per peak, plus extra points to cover the stretch that starts off screen
            // on the left: 5 for the small wave, which starts one wavelength left, and 7 for the
            // large wave, which starts 1.5 wavelengths left.
            final int countPeak = 4 * peaks;
            int extra = 0;		// 额外的控制点数量

            if(small) {
                startOffset = -wavelength;
                extra += 5;
            } else {
                startOffset = -wavelength * 1.5f;
                extra += 7;
            }

            // 水波运动的起点（相当于左边有部分是显示不出来的）
            offsetX = startOffset;
            for(int i = 0; i < countPeak + extra; i++) {
                // With wavelength 600 and startOffset −600, points fall at −600, −450, −300 and so
                // on.
                final float x = i * wavelength / 4 + startOffset;
                float y = 0;
                // Even indices lie on the baseline and serve as curve end points; index 1 mod 4
                // sits amplitude lower on screen (larger y) and 3 mod 4 amplitude higher, as
                // control points.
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
        // Throttles to one shift per 25 ms, whatever the frame rate.
        if(lastUpdate != 0 && now - lastUpdate < 25) {
            return;
        }

        scrollX += step;
        offsetX += step;
        for(int i = 0;i < points.size();i++){
            // x is stored as int, so each shift moves by the truncated step; with step 10 a point
            // moves exactly 10 pixels. y is recomputed so a new baseline from setProgress takes
            // effect.
            final float x = ((Point) (points.get(i))).x + step;
            float y = ((Point)(points.get(i))).y;
            switch (i % 4) {
                case 0:
                case 2:	//0,2点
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
        if (scrollX >= wavelength) {
            // After one full wavelength the points return to their initial x; the pattern repeats
            // every wavelength, so the jump is not visible.
            scrollX = 0.0f;
            offsetX = startOffset;
            for(int i = 0; i < points.size(); i++) {
                ((Point)(points.get(i))).x = (int) (i * wavelength / 4 + startOffset);
            }
        }
        lastUpdate = System.currentTimeMillis();
    }

    public void setProgress(float progress) {
        if(this.progress != progress) {
            this.progress = progress;
            // baseY is measured from the top: progress 0.25 with height 800 puts the baseline at
            // 600.
            this.baseY = (1-progress) * this.height;
        }
    }

    /**
     * 该方法每绘制一帧就会调用一次。
     * @param canvas，画布
     */
    public void draw(Canvas canvas) {
        initialize();

        if (!initialized)
            return;

        // Exactly full draws a solid rectangle with no wave and no movement.
        if (1f == progress) {
            paint.setColor(0x883BAFDA);
            canvas.drawRect(0, 0, width, height, paint);

            return;
        }

        // Zero or negative progress draws nothing and does not advance the points.
        if (progress <= 0) {
            return;
        }
        advance();

        //如果没有moveTo操作，则默认为(0,0)开始的曲线。
        path.reset();
        int i = 0;
        int m = 0;
        boolean started = false;
        // Steps by two, so each curve runs from an even point through the odd control point to the
        // next even point. The path starts at the first even point at or left of x 0 whose next
        // even point is at or right of 0, and stops once a start point reaches the width.
        for(; i < points.size() - 2; i = i + 2) {
            if(!started && ((Point) (points.get(i))).x <= 0 && ((Point) (points.get(i + 2))).x >= 0) {
                path.moveTo(((Point) (points.get(i))).x, ((Point) (points.get(i))).y);//起点
                started = true;
                m = i;
            } else if (((Point) (points.get(i))).x >= width){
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
        // The closing lines drop to baseY + amplitude at the last point reached and run back to
        // the start point, so the shape's bottom meets the top of the rectangle.
        path.close();

        // Red-tinted at 20% or below and blue above; both colours carry the same partial alpha.
        if(progress > 0.2f)
            paint.setColor(0x883BAFDA);
        else
            paint.setColor(0x88ED5565);

        // The rectangle drawn next fills from the wave's lowest level down to the bottom edge.
        canvas.drawPath(path, paint);        //绘制路径

        //绘制矩形
        canvas.drawRect(0, (int)(baseY + amplitude), width, height, paint);
    }
}
