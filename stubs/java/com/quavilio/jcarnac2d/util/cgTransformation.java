// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.util;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/** Model to device transformation. */
public class cgTransformation extends AffineTransform {

	public cgTransformation() {
	}

	public cgTransformation(double[] m) {
		super(m);
	}

	public cgTransformation(AffineTransform t) {
		super(t);
	}

	/** Scale (sx, sy) followed by the translation (tx, ty). */
	public cgTransformation(double sx, double sy, double tx, double ty) {
		super(sx, 0, 0, sy, tx, ty);
	}

	/**
	 * Maps the rectangle from onto the rectangle to. flipY makes model y run upward (its
	 * smallest value at the bottom of to); flipX makes model x run from right to left.
	 */
	public cgTransformation(cgRect from, cgRect to, boolean flipY, boolean flipX) {
		setTransformation(from, to, flipY, flipX);
	}

	public void setTransformation(cgRect from, cgRect to, boolean flipY, boolean flipX) {
		double fw = from.getWidth() == 0 ? 1 : from.getWidth();
		double fh = from.getHeight() == 0 ? 1 : from.getHeight();
		double sx = to.getWidth() / fw;
		double sy = to.getHeight() / fh;
		double tx, ty;
		if (flipX) {
			sx = -sx;
			tx = to.getX() + to.getWidth() - sx * from.getX();
		} else {
			tx = to.getX() - sx * from.getX();
		}
		if (flipY) {
			sy = -sy;
			ty = to.getY() + to.getHeight() - sy * from.getY();
		} else {
			ty = to.getY() - sy * from.getY();
		}
		setTransform(sx, 0, 0, sy, tx, ty);
	}

	/** Device length of one model unit along x (signed). */
	public double getLengthToXRatioAt(Point2D p) {
		return getScaleX();
	}

	/** Device length of one model unit along y (signed). */
	public double getLengthToYRatioAt(Point2D p) {
		return getScaleY();
	}

	public cgRect transformRect(cgRect r) {
		double[] pts = { r.getLeft(), r.getTop(), r.getRight(), r.getBottom() };
		transform(pts, 0, pts, 0, 2);
		return new cgRect(pts[0], pts[1], pts[2], pts[3]);
	}

	public cgRect inverseTransform(cgRect r) {
		double[] pts = { r.getLeft(), r.getTop(), r.getRight(), r.getBottom() };
		try {
			inverseTransform(pts, 0, pts, 0, 2);
		} catch (NoninvertibleTransformException e) {
			return new cgRect(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
		}
		return new cgRect(pts[0], pts[1], pts[2], pts[3]);
	}
}
