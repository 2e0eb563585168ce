/*
 * Abstract layer that gives subclasses a reusable bounds rectangle and a Transformation object for
 * drawing transformed content.
 */
package unnamed;

import android.graphics.RectF;
import android.view.animation.Transformation;

public abstract class TransformLayer extends DrawLayer{

	protected final RectF bounds = new RectF();
	protected final Transformation transformation = new Transformation();

	public TransformLayer(AnimDrawHost host) {
		super(host);
	}
}
