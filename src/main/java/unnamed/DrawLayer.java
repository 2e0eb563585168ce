/*
 * Base for drawable layers that hold their last size, a visibility flag and a reset flag. setSize
 * calls onSizeChanged only when the size differs.
 */
package unnamed;

import android.graphics.Canvas;

public abstract class DrawLayer
{
	private int width = -1;
	private int height = -1;
	private boolean visible = true;
	private boolean resetNeeded = false;

	protected AnimDrawHost host;

	protected abstract void draw(Canvas canvas, int worldWidth, int worldHeight, long width, long height);

	public DrawLayer(AnimDrawHost host){
		this.host = host;
	}

	void markClean(){
		resetNeeded = false;
	}

	/**
	 * Resetting the size to -1 makes the next setSize always differ, so onSizeChanged fires again
	 * after the layer is added to a group.
	 */
	void markDirty(){
		resetNeeded = true;
		width = -1;
		height = -1;
	}

	/**
	 * Repeating the same size does not call onSizeChanged.
	 */
	void setSize(int w, int h){
		if (w != width || h != height){
			width = w;
			height = h;
			onSizeChanged(width, height);
		}
	}

	protected void onSizeChanged(int w, int h){

	}

	protected int getWidth(){
		return width;
	}

	protected int getHeight(){
		return height;
	}

	public boolean isVisible(){
		return visible;
	}
}
