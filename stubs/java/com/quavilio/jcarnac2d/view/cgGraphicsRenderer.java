// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.List;

import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.interfaces.cgModelRenderer;
import com.quavilio.jcarnac2d.model.interfaces.cgShape;
import com.quavilio.jcarnac2d.model.interfaces.cgViewFilter;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;

/** Renders shapes into a Graphics2D whose space is the device space of the transformation. */
public class cgGraphicsRenderer implements cgModelRenderer {

	private final Graphics2D g;
	private cgTransformation tr;
	private cgGraphicAttribute attr = new cgGraphicAttribute();
	private final Rectangle clip;

	public cgGraphicsRenderer(Graphics2D g, cgTransformation tr, Rectangle clip) {
		this.g = g;
		this.tr = tr;
		this.clip = clip;
	}

	public Graphics2D getGraphics() {
		return g;
	}

	public cgTransformation getTransformation() {
		return tr;
	}

	public void setTransformation(cgTransformation t) {
		tr = t;
	}

	public Rectangle getClipping() {
		return clip;
	}

	public cgGraphicAttribute getAttribute() {
		return attr;
	}

	public void setAttribute(cgGraphicAttribute a) {
		if (a != null)
			attr = a;
	}

	public void drawShape(Shape s, boolean closed) {
		if (closed && attr.isFilled()) {
			g.setColor(attr.getFillColor());
			g.fill(s);
		}
		Color c = attr.getLineColor();
		if (c != null && attr.getLineWidth() >= 0) {
			g.setColor(c);
			g.setStroke(attr.getStroke());
			g.draw(s);
		}
	}

	/**
	 * Draws the visible layers of model through tr into g, whose space is device space;
	 * clip is the device area to paint. The filter, when given, is asked once per layer
	 * and once per shape.
	 */
	public static void paintModel(Graphics2D g, cgContainerModel model, cgTransformation tr, Rectangle clip,
			cgViewFilter filter) {
		if (model == null || tr == null)
			return;
		cgGraphicsRenderer r = new cgGraphicsRenderer(g, tr, clip);
		cgRect modelClip = tr.inverseTransform(new cgRect(clip.x, clip.y, clip.x + clip.width, clip.y + clip.height));
		for (cgShapeListLayer layer : model.getLayers()) {
			if (!layer.isVisible())
				continue;
			if (filter != null && !filter.filter(r, layer, modelClip))
				continue;
			List<cgShape> shapes = layer.getShapeList();
			for (cgShape s : shapes) {
				if (s == null || !s.isVisible())
					continue;
				if (filter != null && !filter.filter(r, s, modelClip))
					continue;
				cgRect b = s.getBoundingBox(r.getTransformation());
				if (b != null && (b.getRight() < modelClip.getLeft() || b.getLeft() > modelClip.getRight()
						|| b.getMaxY() < modelClip.getMinY() || b.getMinY() > modelClip.getMaxY()))
					continue;
				r.setTransformation(tr);
				r.setAttribute(s.getAttribute());
				s.render(r, modelClip);
			}
		}
	}
}
