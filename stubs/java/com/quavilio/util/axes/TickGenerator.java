// Stand-in for the absent 2D plotting toolkit (com.quavilio.util), written from the project's calls only.
package com.quavilio.util.axes;

import java.util.List;

/**
 * Produces the tick positions along an axis. Subclasses fill in the major ticks (position
 * and the value printed at it) and the minor ticks between min and max.
 */
public abstract class TickGenerator {

	/**
	 * @param min, max      the model range shown (any order)
	 * @param pixelsPerUnit device length of one model unit (absolute value)
	 * @param major         receives {position, label value} pairs
	 * @param minor         receives minor tick positions
	 */
	public abstract void generate(double min, double max, double pixelsPerUnit, List<double[]> major,
			List<Double> minor);

	/** Ticks origin + k*step (labelled labelOrigin + k*labelStep) inside [min, max], minorCount minors between. */
	protected static void cycle(double min, double max, double origin, double step, double labelOrigin,
			double labelStep, int minorCount, List<double[]> major, List<Double> minor) {
		double lo = Math.min(min, max), hi = Math.max(min, max);
		step = Math.abs(step);
		if (step == 0 || Double.isNaN(step) || Double.isInfinite(step))
			return;
		if (labelStep < 0 && labelOrigin == origin)
			labelStep = -labelStep;
		double eps = step * 1e-9;
		long k0 = (long) Math.floor((lo - origin) / step) - 1;
		long k1 = (long) Math.ceil((hi - origin) / step) + 1;
		if (k1 - k0 > 10000)
			return;
		for (long k = k0; k <= k1; k++) {
			double p = origin + k * step;
			if (p >= lo - eps && p <= hi + eps)
				major.add(new double[] { p, labelOrigin + k * labelStep });
			for (int m = 1; m <= minorCount; m++) {
				double q = p + m * step / (minorCount + 1);
				if (q >= lo - eps && q <= hi + eps)
					minor.add(q);
			}
		}
	}
}
