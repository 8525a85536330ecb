// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.shapes;

import com.quavilio.jcarnac2d.model.interfaces.cgModelRenderer;
import com.quavilio.jcarnac2d.model.interfaces.cgShapeRenderer;
import com.quavilio.jcarnac2d.model.interfaces.cgSymbolPainter;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;

/**
 * A glyph of size (w, h) anchored at (x, y), drawn by a cgSymbolPainter. Alignment codes
 * follow a 3x3 keypad (5 = centred on the anchor). The flags say whether the anchor and
 * the size are given in device space (pixels) rather than model space.
 */
public class cgSymbol extends cgAbstractShape {

	protected double _width;
	protected double _height;
	protected cgSymbolPainter _painter;
	protected double _x, _y;
	protected int _alignment;
	protected boolean _orgInDeviceSpace;
	protected boolean _sizeInDeviceSpace;

	public cgSymbol(double x, double y, double w, double h, int align, cgSymbolPainter p,
			boolean orgInDeviceSpace, boolean sizeInDeviceSpace) {
		_x = x;
		_y = y;
		_width = w;
		_height = h;
		_alignment = align;
		_painter = p;
		_orgInDeviceSpace = orgInDeviceSpace;
		_sizeInDeviceSpace = sizeInDeviceSpace;
	}

	/** Brings derived values up to date after the size changed; nothing is cached here. */
	protected void _recalculate() {
	}

	public double getAnchorX() {
		return _x;
	}

	public double getAnchorY() {
		return _y;
	}

	public void setAnchor(double x, double y) {
		_x = x;
		_y = y;
	}

	public double getWidth() {
		return _width;
	}

	public double getHeight() {
		return _height;
	}

	public void setSize(double w, double h) {
		_width = w;
		_height = h;
		_recalculate();
	}

	public boolean isOrgInDeviceSpace() {
		return _orgInDeviceSpace;
	}

	public boolean isSizeInDeviceSpace() {
		return _sizeInDeviceSpace;
	}

	public cgSymbolPainter getPainter() {
		return _painter;
	}

	/** Box of a w x h glyph relative to the anchor (x, y), from the alignment; units of w and h. */
	protected cgRect calcBox(double x, double y, double w, double h, cgTransformation t, Object q) {
		int a = (_alignment < 1 || _alignment > 9) ? 5 : _alignment;
		int col = (a - 1) % 3; // 0 anchor at left, 1 centre, 2 right
		int row = (a - 1) / 3; // 0 anchor at top, 1 centre, 2 bottom
		double left = x - col * w / 2;
		double top = y - row * h / 2;
		return new cgRect(left, top, left + w, top + h);
	}

	/** Model-space box of a glyph anchored at (x, y). */
	protected cgRect getBoundingBoxWithoutRotation(double x, double y, double w, double h,
			cgTransformation t, Object q) {
		if (t != null && _orgInDeviceSpace) {
			double[] p = { x, y };
			try {
				t.inverseTransform(p, 0, p, 0, 1);
			} catch (java.awt.geom.NoninvertibleTransformException e) {
				// keep the point as given
			}
			x = p[0];
			y = p[1];
		}
		if (t != null && _sizeInDeviceSpace) {
			double sx = Math.abs(t.getLengthToXRatioAt(null));
			double sy = Math.abs(t.getLengthToYRatioAt(null));
			w = sx == 0 ? 0 : w / sx;
			h = sy == 0 ? 0 : h / sy;
			// a y-flipping transformation turns "top" upside down in model space
			if (t.getScaleY() < 0) {
				cgRect b = calcBox(0, 0, w, h, t, q);
				return new cgRect(x + b.getLeft(), y - b.getTop(), x + b.getRight(), y - b.getBottom());
			}
		}
		return calcBox(x, y, w, h, t, q);
	}

	public cgRect getBoundingBox(cgTransformation t) {
		return getBoundingBoxWithoutRotation(_x, _y, _width, _height, t, null);
	}

	/** Draws the glyph with the painter, fitted to its device box. */
	public void render(cgShapeRenderer r, cgRect rect) {
		if (!isVisible() || _painter == null)
			return;
		cgTransformation tr = r.getTransformation();
		r.setAttribute(getAttribute());
		drawGlyphAt(r, tr, _x, _y);
	}

	/** Draws one glyph anchored at the model point (x, y). */
	protected void drawGlyphAt(cgShapeRenderer r, cgTransformation tr, double x, double y) {
		cgRect box = tr.transformRect(getBoundingBoxWithoutRotation(x, y, _width, _height, tr, null));
		cgTransformation fit = new cgTransformation(new cgRect(0, 0, _width, _height), box, false, false);
		if (r instanceof cgModelRenderer) {
			((cgModelRenderer) r).setTransformation(new cgTransformation());
			_painter.draw(r, fit, this);
			((cgModelRenderer) r).setTransformation(tr);
		} else {
			try {
				fit.preConcatenate(tr.createInverse());
				_painter.draw(r, fit, this);
			} catch (java.awt.geom.NoninvertibleTransformException e) {
				// a degenerate transformation draws nothing
			}
		}
	}
}
