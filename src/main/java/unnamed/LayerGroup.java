/*
 * Composite layer that keeps child layers in order. It passes each size change to every child and
 * draws only the visible ones, in index order, so later children paint over earlier ones.
 */
package unnamed;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class LayerGroup extends DrawLayer {

	private final List layers = new ArrayList();

	public LayerGroup(AnimDrawHost host) {
		super(host);
	}

	public DrawLayer getLayer(int index) {
		return (DrawLayer)layers.get(index);
	}

	@Override
	public void setSize(int w , int h) {
		super.setSize(w, h);
		// The group's own size is updated first, then every child receives the same size
		// regardless of visibility.
		for (int i = 0, c = getLayerCount(); i < c; ++i)
			getLayer(i).setSize(w, h);
	}

	@Override
	public void draw(Canvas canvas, int worldWidth, int worldHeight, long width, long height) {
		for (int i = 0, c = getLayerCount(); i < c; ++i){
			DrawLayer layer = getLayer(i);
			if (layer.isVisible())
				layer.draw(canvas, worldWidth, worldHeight, width, height);
		}
	}

	public void addLayer(DrawLayer layer) {
		addLayer(layer, getLayerCount());
	}

	/**
	 * The index may equal the count to append. Adding a layer already present throws. The child is
	 * marked dirty so the group's next setSize reaches its onSizeChanged.
	 */
	public void addLayer(DrawLayer layer, int index) {
		if (index < 0 || index > getLayerCount())
			throw new IllegalArgumentException("illegal index");
		if (layers.contains(layer))
			throw new IllegalStateException("layer had be added previous");
		layers.add(index, layer);
		layer.markDirty();
	}

	/**
	 * markClean runs even when the layer was absent, because List.remove simply returns false.
	 */
	public void removeLayer(DrawLayer layer) {
		layers.remove(layer);
		layer.markClean();
	}

	public int getLayerCount() {
		return layers.size();
	}
}
