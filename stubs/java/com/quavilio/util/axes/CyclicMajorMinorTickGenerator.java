// Stand-in for the absent 2D plotting toolkit (com.quavilio.util), written from the project's calls only.
package com.quavilio.util.axes;

import java.util.List;

/** Major ticks every step from an origin, with a fixed number of minor ticks between. */
public class CyclicMajorMinorTickGenerator extends TickGenerator {

	private final double origin, step, labelOrigin, labelStep;
	private final int minorCount;

	public CyclicMajorMinorTickGenerator(double origin, double step, int minorCount) {
		this(origin, step, origin, step, minorCount);
	}

	/** Ticks from origin every step; the tick k is labelled labelOrigin + k * labelStep. */
	public CyclicMajorMinorTickGenerator(double origin, double step, double labelOrigin, double labelStep,
			int minorCount) {
		this.origin = origin;
		this.step = step;
		this.labelOrigin = labelOrigin;
		this.labelStep = labelStep;
		this.minorCount = Math.max(0, minorCount);
	}

	public CyclicMajorMinorTickGenerator(double origin, double step, double labelOrigin, double labelStep,
			int minorCount, double f, double g) {
		this(origin, step, labelOrigin, labelStep, minorCount);
	}

	public void generate(double min, double max, double pixelsPerUnit, List<double[]> major, List<Double> minor) {
		cycle(min, max, origin, step, labelOrigin, labelStep, minorCount, major, minor);
	}
}
