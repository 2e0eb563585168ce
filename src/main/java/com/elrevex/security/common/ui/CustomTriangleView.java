/*
 * Fills a triangle whose apex sits on the top edge at x = baseSize and whose base spans the whole
 * bottom edge. Attributes read once at construction set the apex position, fill colour and an
 * optional rotation. onSizeChanged rebuilds the path for the new size, and onDraw only paints the
 * cached path.
 */
package com.elrevex.security.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.elrevex.security.R;


public class CustomTriangleView extends View {
  private float baseSize;
  private final Path trianglePath = new Path();
  private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Matrix rotationMatrix;
  private int color;
  private int rotation;

  public CustomTriangleView(Context context) {
    super(context);
    init(context, null);
  }

  public CustomTriangleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    readAttributes(context, attrs);
    fillPaint.setStyle(Paint.Style.FILL);
    setTriangleColor(color);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    final TypedArray args = context.obtainStyledAttributes(attrs, R.styleable.triangle);
    // getLayoutDimension also accepts match_parent and wrap_content, which arrive as -1 and -2 and
    // are resolved against the width in onSizeChanged.
    baseSize = args.getLayoutDimension(0, 0);
    color = args.getInt(2, Color.WHITE);
    rotation = args.getInt(1, 0);
    if (rotation != 0) {
      rotationMatrix = new Matrix();
      // No pivot is given, so the rotation turns the path about the view's top-left origin, not
      // its centre.
      rotationMatrix.setRotate(rotation);
    }
    args.recycle();
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawPath(trianglePath, fillPaint);
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // -1 puts the apex at half the width, -2 at the full width
    if (baseSize == -1.0F) {
      // Example: w = 201 gives baseSize 100, because w / 2 is integer division. The result
      // replaces the -1, so later size changes keep this first width's value.
      baseSize = w / 2;
    } else if (baseSize == -2.0F) {
      baseSize = w;
    }
    trianglePath.reset();
    trianglePath.moveTo(baseSize, 0);
    trianglePath.lineTo(0, h);
    trianglePath.lineTo(w, h);
    if (rotationMatrix != null) {
      trianglePath.transform(rotationMatrix);
    }
    trianglePath.close();
  }

  public void setTriangleColor(int color) {
    fillPaint.setColor(color);
    invalidate();
  }

}
