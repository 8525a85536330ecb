// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.shapes;

import java.awt.Shape;
import java.awt.geom.Path2D;

import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.interfaces.cgShape;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;

/** Visibility and attribute shared by the toolkit's shapes. */
public abstract class cgAbstractShape implements cgShape {

	private boolean visible = true;
	private cgGraphicAttribute attribute = new cgGraphicAttribute();

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public cgGraphicAttribute getAttribute() {
		return attribute;
	}

	public void setAttribute(cgGraphicAttribute a) {
		attribute = a;
	}

	/** Path through the points (x[i], y[i]), i < n, mapped by t. */
	static Path2D.Double devicePath(double[] x, double[] y, int n, cgTransformation t, boolean close) {
		Path2D.Double p = new Path2D.Double();
		double[] pt = new double[2];
		for (int i = 0; i < n; i++) {
			pt[0] = x[i];
			pt[1] = y[i];
			t.transform(pt, 0, pt, 0, 1);
			if (i == 0)
				p.moveTo(pt[0], pt[1]);
			else
				p.lineTo(pt[0], pt[1]);
		}
		if (close && n > 0)
			p.closePath();
		return p;
	}

	static cgRect bounds(double[] x, double[] y, int n) {
		if (n == 0)
			return new cgRect(0, 0, 0, 0);
		double x1 = x[0], x2 = x[0], y1 = y[0], y2 = y[0];
		for (int i = 1; i < n; i++) {
			x1 = Math.min(x1, x[i]);
			x2 = Math.max(x2, x[i]);
			y1 = Math.min(y1, y[i]);
			y2 = Math.max(y2, y[i]);
		}
		return new cgRect(x1, y1, x2, y2);
	}

	static Shape transformed(Shape s, cgTransformation t) {
		return t.createTransformedShape(s);
	}
}
