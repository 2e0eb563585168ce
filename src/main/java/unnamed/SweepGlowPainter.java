/*
 * Draws a filled circle shaded with a sweep gradient and turned by a rotation matrix, which gives
 * a rotating glow. setBounds sets the centre, setSize the radius and setAlpha the angle.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;

public class SweepGlowPainter implements ProgressPainter {
    private Matrix rotationMatrix;
    private Paint paint;
    private float centerX;
    private float centerY;
    private int halfWidth;
    private int halfHeight;
    private float radius;

    public SweepGlowPainter() {
        this.init();
    }

    private void init() {
        this.rotationMatrix = new Matrix();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setAlpha(int value) {
        // The value is an angle in degrees about the current centre, so setBounds must come first.
        this.rotationMatrix.setRotate((float) value, this.centerX, this.centerY);
    }

    @Override
    public void setSize(int width, int height) {
        this.halfWidth = width / 2;
        this.halfHeight = height / 2;
        // Uses integer arithmetic: a width of 220 gives a half of 110 and a radius of 100.
        this.radius = (float) (this.halfWidth * 10 / 11);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        this.centerX = (float) ((left + right) / 2);
        this.centerY = (float) ((top + bottom) / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        SweepGradient gradient = new SweepGradient(this.centerX, this.centerY, 0, Color.parseColor("#99FFFFFF"));
        this.paint.setShader(gradient);
        // There is no save or restore, so the rotation stays on the caller's canvas after draw
        // returns.
        canvas.concat(this.rotationMatrix);// 合成、旋转
        canvas.drawCircle(this.centerX, this.centerY, this.radius, this.paint);
    }
}
