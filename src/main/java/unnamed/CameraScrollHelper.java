/*
 * Gives a View that implements Delegate a depth effect driven by touch. A touch down starts the
 * Scroller toward targetPosition, and release, cancel or an outside touch scrolls back to 0. Each
 * updateScroll step copies the scroller's x into currentScroll and turns it into a Camera Z
 * translation around the pivot, stored in matrix. draw concatenates that matrix before the
 * delegate paints. The animation only advances when the host calls updateScroll on each frame.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Scroller;

public class CameraScrollHelper{

	private Camera camera;
	private Matrix matrix;
	private Scroller scroller;

	private final Delegate delegate;

	private int pivotX, pivotY;
	private int currentScroll;
	private int targetPosition = 50;
	private boolean pivotSet = false;

	public CameraScrollHelper(Delegate delegate){
		// The delegate must itself be the View being drawn, because getView casts it to View.
		if (!View.class.isInstance(delegate)){ throw new IllegalArgumentException("view is not a View - -b, you know what I mean, don't you?"); }

		this.delegate = delegate;
		// A view flagged as not drawing skips its own drawing, so the flag is cleared for draw to
		// reach this helper.
		this.getView().setWillNotDraw(false);

		this.camera = new Camera();
		this.matrix = new Matrix();

		// The overshoot interpolator makes each scroll pass its end value briefly before settling.
		this.scroller = new Scroller(this.getView().getContext(), new OvershootInterpolator());
	}

	private void applyDepthRotation(float offset){
		Camera camera = this.camera;
		Matrix matrix = this.matrix;

		camera.save();
		camera.translate(0, 0, offset);
		camera.getMatrix(matrix);
		camera.restore();

		// Moving the pivot to the origin before the camera transform and back afterwards makes the
		// depth change act around (pivotX, pivotY) instead of the top-left corner.
		matrix.preTranslate(-this.pivotX, -this.pivotY);
		matrix.postTranslate(this.pivotX, this.pivotY);
	}

	private View getView(){
		return (View) this.delegate.getClass().cast(this.delegate);
	}

	public void scrollToTarget(){
		// Only x is animated; for example, a current scroll of 20 and a target of 50 gives a delta
		// of 30.
		this.scroller.startScroll(this.currentScroll, 0, this.targetPosition - this.currentScroll, 0);
		this.getView().invalidate();
	}

	public void setTargetPosition(int value){
		// Accepts 0 to 1000 inclusive.
		if ((value > 1000) || (value < 0)) throw new IllegalArgumentException("don't do this...");

		this.targetPosition = value;
	}

	public void setPivot(int pivotX, int pivotY){
		this.pivotSet = true;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh){
		// The default pivot is the view centre, for example (200, 150) for a 400 by 300 view; once
		// setPivot has been called, size changes no longer move it.
		if (!this.pivotSet){
			this.pivotX = w / 2;
			this.pivotY = h / 2;
		}
	}

	public void draw(Canvas canvas){
		canvas.save();

		// apply the camera matrix
		canvas.concat(this.matrix);

		// call the delegate
		this.delegate.draw(canvas);

		canvas.restore();
	}

	public boolean handleTouch(MotionEvent event){
		switch (event.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			this.scrollToTarget();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			this.scrollBack();
			break;
		}

		// The delegate's answer is returned for every action, whether or not a scroll was started.
		return this.delegate.handleTouch(event);
	}

	public void scrollBack(){
		this.scroller.startScroll(this.currentScroll, 0, 0 - this.currentScroll, 0);
		this.getView().invalidate();
	}

	public void updateScroll(){
		if (this.scroller.computeScrollOffset()){
			this.currentScroll = this.scroller.getCurrX();
			// The scroll value is used directly as the camera's Z offset.
			this.applyDepthRotation(this.currentScroll);
			this.getView().invalidate();
		}
	}

	public int getTargetPosition(){
		return this.targetPosition;
	}

	public interface Delegate{

		public boolean handleTouch(MotionEvent event);

		public void draw(Canvas canvas);
	};

}
