// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.shapes;

import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;

/** The model points shared by polylines and polygons. */
abstract class cgPointListShape extends cgAbstractShape {

	protected double[] xs, ys;
	protected int n;

	cgPointListShape(int n, double[] x, double[] y) {
		this.n = n;
		xs = new double[Math.max(n, 4)];
		ys = new double[Math.max(n, 4)];
		System.arraycopy(x, 0, xs, 0, n);
		System.arraycopy(y, 0, ys, 0, n);
	}

	public int getSize() {
		return n;
	}

	public double getXAt(int i) {
		return xs[i];
	}

	public double getYAt(int i) {
		return ys[i];
	}

	/** Inserts the point (x, y) before index i. */
	public void insert(int i, double x, double y) {
		if (n == xs.length) {
			xs = java.util.Arrays.copyOf(xs, 2 * n + 4);
			ys = java.util.Arrays.copyOf(ys, 2 * n + 4);
		}
		i = Math.max(0, Math.min(i, n));
		System.arraycopy(xs, i, xs, i + 1, n - i);
		System.arraycopy(ys, i, ys, i + 1, n - i);
		xs[i] = x;
		ys[i] = y;
		n++;
	}

	public cgRect getBoundingBox(cgTransformation t) {
		return bounds(xs, ys, n);
	}
}
