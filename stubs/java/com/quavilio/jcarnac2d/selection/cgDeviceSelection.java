// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.selection;

import java.util.List;

import com.quavilio.jcarnac2d.model.interfaces.cgShape;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;

/** Hit testing in device space. */
public class cgDeviceSelection {

	/**
	 * Calls cb.shapeSelected(shape) for each visible shape of the visible layers of
	 * modelOrLayer (a cgContainerModel or a cgShapeListLayer) whose device bounding box,
	 * grown by (dx, dy) pixels, contains the device point (x, y). Topmost shapes come first.
	 */
	public static void selectByPoint(Object modelOrLayer, cgTransformation t, int x, int y, double dx, double dy,
			cgSelectorCallback cb, Object q) {
		List<cgShapeListLayer> layers;
		if (modelOrLayer instanceof cgContainerModel)
			layers = ((cgContainerModel) modelOrLayer).getLayers();
		else if (modelOrLayer instanceof cgShapeListLayer)
			layers = java.util.Collections.singletonList((cgShapeListLayer) modelOrLayer);
		else
			return;
		for (int i = layers.size() - 1; i >= 0; i--) {
			cgShapeListLayer layer = layers.get(i);
			if (!layer.isVisible())
				continue;
			List<cgShape> shapes = layer.getShapeList();
			for (int j = shapes.size() - 1; j >= 0; j--) {
				cgShape s = shapes.get(j);
				if (!s.isVisible())
					continue;
				cgRect b = s.getBoundingBox(t);
				if (b == null)
					continue;
				cgRect d = t.transformRect(b);
				if (x >= d.getLeft() - dx && x <= d.getRight() + dx && y >= d.getMinY() - dy && y <= d.getMaxY() + dy) {
					if (!cb.shapeSelected(s))
						return;
				}
			}
		}
	}
}
