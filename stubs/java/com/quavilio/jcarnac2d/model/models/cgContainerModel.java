// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.models;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import com.quavilio.jcarnac2d.model.interfaces.cgLayer;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.util.cgRect;

/** Stack of layers with a model-space bounding box; shown by a cgPlotView. */
public class cgContainerModel {

	private final List<cgShapeListLayer> layers = new ArrayList<cgShapeListLayer>();
	private final List<Component> views = new ArrayList<Component>();
	private cgRect bbox = new cgRect(0, 0, 1, 1);

	public cgContainerModel() {
	}

	public synchronized void addLayer(cgShapeListLayer l) {
		layers.add(l);
		l.setOwner(this, true);
	}

	public synchronized void insertLayer(cgShapeListLayer l, int i) {
		layers.add(Math.max(0, Math.min(i, layers.size())), l);
		l.setOwner(this, true);
	}

	public synchronized void removeLayer(cgShapeListLayer l) {
		if (layers.remove(l) && !layers.contains(l))
			l.setOwner(this, false);
	}

	public synchronized cgLayer getLayer(int i) {
		return layers.get(i);
	}

	public synchronized int getLayerNumber() {
		return layers.size();
	}

	public synchronized List<cgShapeListLayer> getLayers() {
		return new ArrayList<cgShapeListLayer>(layers);
	}

	public void setBoundingBox(cgRect r) {
		bbox = new cgRect(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
	}

	public cgRect getBoundingBox() {
		return bbox;
	}

	/** Repaints the views showing this model. */
	public void invalidate() {
		List<Component> v;
		synchronized (views) {
			v = new ArrayList<Component>(views);
		}
		for (Component c : v)
			c.repaint();
	}

	/** Called by a view when it starts or stops showing this model. */
	public void attachView(Component c, boolean attach) {
		synchronized (views) {
			if (attach) {
				if (!views.contains(c))
					views.add(c);
			} else
				views.remove(c);
		}
	}
}
