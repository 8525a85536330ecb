// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.axes;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import com.quavilio.jcarnac2d.axes.renderers.cgGridRenderer;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.interfaces.cgShapeRenderer;
import com.quavilio.jcarnac2d.model.shapes.cgAbstractShape;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.util.axes.TickGenerator;

/**
 * Grid over a model rectangle: the first generator's ticks (along y) give horizontal
 * lines, the second's (along x) vertical lines; either may be null.
 */
public class cgGridShape extends cgAbstractShape {

	private final cgRect rect;
	private final TickGenerator yTicks, xTicks;
	private final cgGridRenderer renderer;

	public cgGridShape(cgRect r, TickGenerator yTicks, TickGenerator xTicks, cgGridRenderer g) {
		rect = new cgRect(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
		this.yTicks = yTicks;
		this.xTicks = xTicks;
		this.renderer = g;
	}

	public cgRect getBoundingBox(cgTransformation t) {
		return rect;
	}

	public void render(cgShapeRenderer r, cgRect clip) {
		if (renderer == null)
			return;
		cgTransformation t = r.getTransformation();
		if (yTicks != null) {
			List<double[]> major = new ArrayList<double[]>();
			List<Double> minor = new ArrayList<Double>();
			yTicks.generate(rect.getTop(), rect.getBottom(), Math.abs(t.getScaleY()), major, minor);
			lines(r, t, renderer.getMinorAttribute(), minor, false);
			lines(r, t, renderer.getMajorAttribute(), majors(major), false);
		}
		if (xTicks != null) {
			List<double[]> major = new ArrayList<double[]>();
			List<Double> minor = new ArrayList<Double>();
			xTicks.generate(rect.getLeft(), rect.getRight(), Math.abs(t.getScaleX()), major, minor);
			lines(r, t, renderer.getMinorAttribute(), minor, true);
			lines(r, t, renderer.getMajorAttribute(), majors(major), true);
		}
	}

	private static List<Double> majors(List<double[]> major) {
		List<Double> l = new ArrayList<Double>();
		for (double[] m : major)
			l.add(m[0]);
		return l;
	}

	private void lines(cgShapeRenderer r, cgTransformation t, cgGraphicAttribute a, List<Double> at, boolean vertical) {
		if (a == null)
			return;
		r.setAttribute(a);
		for (double v : at) {
			Line2D.Double l = vertical ? new Line2D.Double(v, rect.getTop(), v, rect.getBottom())
					: new Line2D.Double(rect.getLeft(), v, rect.getRight(), v);
			r.drawShape(t.createTransformedShape(l), false);
		}
	}
}
