// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.shapes;

import com.quavilio.jcarnac2d.model.interfaces.cgShapeRenderer;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;

/** Axis-parallel rectangle in model coordinates. */
public class cgRectangle extends cgAbstractShape {

	private cgRect rect = new cgRect(0, 0, 0, 0);

	public cgRectangle() {
	}

	public cgRectangle(double x1, double y1, double x2, double y2) {
		rect = new cgRect(x1, y1, x2, y2);
	}

	public cgRectangle(cgRect r) {
		setRectangle(r);
	}

	public cgRect getRectangle() {
		return new cgRect(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());
	}

	public void setRectangle(cgRect r) {
		rect = new cgRect(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
	}

	public cgRect getBoundingBox(cgTransformation t) {
		return getRectangle();
	}

	public void render(cgShapeRenderer r, cgRect clip) {
		r.setAttribute(getAttribute());
		r.drawShape(r.getTransformation().transformRect(rect), true);
	}
}
