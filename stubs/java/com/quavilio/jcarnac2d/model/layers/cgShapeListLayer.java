// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.layers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.quavilio.jcarnac2d.model.interfaces.cgLayer;
import com.quavilio.jcarnac2d.model.interfaces.cgShape;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;

/** Ordered list of shapes, drawn first to last. */
public class cgShapeListLayer implements cgLayer {

	private final List<cgShape> shapes = new ArrayList<cgShape>();
	private final List<cgContainerModel> models = new ArrayList<cgContainerModel>();
	private boolean visible = true;

	public cgShapeListLayer() {
	}

	public void addShape(cgShape s) {
		synchronized (shapes) {
			shapes.add(s);
		}
		invalidateLayer();
	}

	public void addShapeAtIndex(cgShape s, int i) {
		synchronized (shapes) {
			shapes.add(Math.max(0, Math.min(i, shapes.size())), s);
		}
		invalidateLayer();
	}

	public boolean containsShape(cgShape s) {
		synchronized (shapes) {
			return shapes.contains(s);
		}
	}

	public cgShape getShape(int i) {
		synchronized (shapes) {
			return shapes.get(i);
		}
	}

	/** Iterator over a copy of the shapes. */
	public Iterator getShapes() {
		return getShapeList().iterator();
	}

	public List<cgShape> getShapeList() {
		synchronized (shapes) {
			return new ArrayList<cgShape>(shapes);
		}
	}

	public int getTotalShapes() {
		synchronized (shapes) {
			return shapes.size();
		}
	}

	public void moveShapeFront(cgShape s) {
		synchronized (shapes) {
			if (shapes.remove(s))
				shapes.add(s);
		}
		invalidateLayer();
	}

	public void removeAllShapes() {
		synchronized (shapes) {
			shapes.clear();
		}
		invalidateLayer();
	}

	public void removeShape(cgShape s) {
		synchronized (shapes) {
			shapes.remove(s);
		}
		invalidateLayer();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	/** Asks the models holding this layer to repaint their views. */
	public void invalidateLayer() {
		for (cgContainerModel m : new ArrayList<cgContainerModel>(models))
			m.invalidate();
	}

	/** Called by cgContainerModel when the layer is added to or removed from it; repaints its views. */
	public void setOwner(cgContainerModel m, boolean added) {
		if (added) {
			if (!models.contains(m))
				models.add(m);
		} else
			models.remove(m);
		m.invalidate();
	}
}
