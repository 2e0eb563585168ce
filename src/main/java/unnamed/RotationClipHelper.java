/*
 * Draws a delegate View clipped to a four-sided shape whose top edge slants by angle.
 * updateGeometry computes the slant points, rebuilds clipPath and clipRegion, then, unless mode is
 * 3, renders the path into a bitmap mask. draw paints normally when the angle is a multiple of
 * 360; otherwise it clips with the path once hardwareLayer is set, or draws into a saved layer and
 * keeps only the masked pixels. Touches that start outside clipRegion are refused, while a gesture
 * that began inside is followed to its end.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Xfermode;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;

public class RotationClipHelper{

	private final Delegate delegate;

	private boolean touching;

	private final Path clipPath = new Path();
	private final Region clipRegion = new Region();
	private final PointF slantStart = new PointF();
	private final PointF slantEnd = new PointF();

	private Bitmap layerBitmap;
	/**
	 * DST_IN keeps the layer's pixels only where the mask is opaque, which is inside the path.
	 */
	private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private final Paint layerPaint = new Paint();
	/**
	 * This class only ever sets the flag to true; nothing here clears it.
	 */
	private boolean hardwareLayer = false;

	private Paint bitmapPaint;

	// 1 clips directly when no mask bitmap can be created, 3 never builds a mask bitmap
	private int mode = 1;

	/**
	 * Measured in degrees; updateGeometry converts it with toRadians.
	 */
	private double angle;

	public RotationClipHelper(Delegate delegate){
		if (!View.class.isInstance(delegate)){ throw new IllegalArgumentException("view is not a View - -b, you know what I mean, don't you?"); }

		this.delegate = delegate;
		this.getView().setWillNotDraw(false);

		// paint used for the clip mask
		this.bitmapPaint = new Paint();
		this.bitmapPaint.setAntiAlias(true);
		this.bitmapPaint.setFilterBitmap(true);
		// Opaque white gives the mask full alpha everywhere the path is filled.
		this.bitmapPaint.setColor(0xFFFFFFFF);

	}

	private View getView(){
		return (View) this.delegate.getClass().cast(this.delegate);
	}

	private void clipDraw(Canvas canvas){
		canvas.save();

		// INTERSECT narrows any existing clip to the path.
		canvas.clipPath(this.clipPath, android.graphics.Region.Op.INTERSECT);
		this.delegate.draw2(canvas);

		canvas.restore();
	}

	// switch to clipping with the path, using a software layer where needed
	private void enableHardwareLayer(){
		this.hardwareLayer = true;
		// && binds tighter than ||, so a software layer is used when clip paths are unsupported
		// under hardware acceleration, or when forceSoftwareLayer returns true.
		if (!PlatformConfig.clipPathSupported && PlatformConfig.hardwareAccelerated || PlatformConfig.forceSoftwareLayer()) ViewCompat.setLayerType(getView(), ViewCompat.LAYER_TYPE_SOFTWARE, null);
	}

	// draws into a saved layer masked by the clip bitmap
	private void drawWithLayer(Canvas canvas){
		View v = this.getView();

		if (this.layerBitmap != null){
			// The layer covers the whole view; restoreToCount(sc) composites it back and drops it.
			int sc = canvas.saveLayer(0, 0, v.getWidth(), v.getHeight(), this.layerPaint, 0x1F);

			this.delegate.draw2(canvas);

			this.bitmapPaint.setXfermode(this.xfermode);
			canvas.drawBitmap(this.layerBitmap, 0, 0, this.bitmapPaint);
			// The transfer mode is cleared because rebuildLayer draws the mask with this same
			// paint.
			this.bitmapPaint.setXfermode(null);

			canvas.restoreToCount(sc);
		}
		else{
			// With no mask bitmap and path clipping off, the delegate is drawn unclipped.
			this.delegate.draw2(canvas);
		}
	}

	private void updateClipPath(){
		View v = this.getView();

		this.clipPath.reset();
		// Traces bottom-right, bottom-left, then up to slantStart and across to slantEnd; for
		// angle 10 and mw 400 the top edge runs from (0, about 70.5) to (400, 0).
		this.clipPath.moveTo(v.getWidth(), v.getHeight());
		this.clipPath.lineTo(0, v.getHeight());
		this.clipPath.lineTo(this.slantStart.x, this.slantStart.y);
		this.clipPath.lineTo(this.slantEnd.x, this.slantEnd.y);
		this.clipPath.close();

		RectF r = new RectF();
		this.clipPath.computeBounds(r, true);

		// Region.setPath needs a clip region, so the path's own bounds are used to keep the whole
		// shape.
		this.clipRegion.setPath(this.clipPath, new Region((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));
	}

	private void rebuildLayer(){
		if (this.mode == 3) return;

		View v = this.getView();
		// A zero-size bitmap cannot be created, so the layer is skipped until the view has been
		// laid out.
		if ((v.getWidth() == 0) || (v.getHeight() == 0)) return;

		// The old mask is freed before allocating the new one, so both never occupy memory at
		// once.
		if ((this.layerBitmap != null) && !this.layerBitmap.isRecycled()){
			this.layerBitmap.recycle();
			this.layerBitmap = null;
		}

		// create the new layer
		try{
			this.layerBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		}
		catch (OutOfMemoryError oom){
			// On failure layerBitmap stays null and the fallback below decides how to draw.
			oom.printStackTrace();
		}

		if (this.layerBitmap != null){
			// draw the clip path as mask
			Canvas cv = new Canvas(this.layerBitmap);
			cv.drawPath(this.clipPath, this.bitmapPaint);
		}
		else{
			// Only mode 1 falls back to path clipping; in other modes the view is drawn unclipped
			// when the mask cannot be made.
			if (this.mode == 1){
				this.enableHardwareLayer();
			}
		}
	}

	public void setAngle(double angle){
		this.angle = angle;
	}

	public void setMode(int mode){
		if (this.mode != mode){
			this.mode = mode;

			// without a mask bitmap, clip with the path
			if (this.mode == 3){
				// Switching back from mode 3 later does not undo path clipping, since
				// hardwareLayer stays true.
				this.enableHardwareLayer();
			}
		}
	}

	public void updateGeometry(int mw, int mh, int pivotX, int pivotY){
		// update slanting
		float slantHeight = (float) (mw * Math.tan(Math.toRadians(this.angle)));

		// slantHeight is mw times tan(angle), so the top edge drops by that amount from right to
		// left.
		slantStart.set(0, slantHeight);
		slantEnd.set(mw, 0f);

		this.updateClipPath();

		// The mask is rebuilt after the path so it matches the new geometry.
		this.rebuildLayer();
	}

	public void draw(Canvas canvas){
		// draw normally if the angle is a multiple of 360 degrees
		if ((this.angle % 360) == 0f){
			this.delegate.draw2(canvas);
		}
		else{
			// clip with the path, or mask through a layer bitmap
			if (this.hardwareLayer)
				this.clipDraw(canvas);
			else
				this.drawWithLayer(canvas);
		}
	}

	// disable scrolling while clipping with the path
	public boolean canScroll(){
		// While clipping with the path, scrolling is always refused.
		return this.hardwareLayer ? false : this.delegate.canScroll();
	}

	public boolean handleTouch(MotionEvent event){
		// skip event-handling if the touch starts outside of the clipped region
		if (this.touching || (this.clipRegion.contains((int) event.getX(), (int) event.getY()))){
			switch (event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				this.touching = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				this.touching = false;
				break;
			}

			return this.delegate.handleTouch(event);
		}

		// Returning false leaves the event unconsumed so it can go to views beneath.
		return false;
	}

	public interface Delegate{

		public boolean handleTouch(MotionEvent event);

		public boolean canScroll();

		public void draw2(Canvas canvas);
	};

}
