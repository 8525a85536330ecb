// Stand-in for the absent 2D plotting toolkit (com.quavilio.util), written from the project's calls only.
package com.quavilio.util.axes;

import java.util.List;

/**
 * Picks a round step (1, 2 or 5 times a power of ten) so that major ticks are about
 * spacing pixels apart; ticks fall on multiples of the step, four minor ticks between.
 */
public class NumericAdaptiveTickGenerator extends TickGenerator {

	private final int spacing;

	/** origin: where the axis starts; the round multiples need no origin of their own. */
	public NumericAdaptiveTickGenerator(int spacing, float origin) {
		this.spacing = spacing <= 0 ? 100 : spacing;
	}

	public void generate(double min, double max, double pixelsPerUnit, List<double[]> major, List<Double> minor) {
		if (pixelsPerUnit <= 0 || Double.isNaN(pixelsPerUnit) || Double.isInfinite(pixelsPerUnit))
			return;
		double raw = spacing / pixelsPerUnit;
		double p = Math.pow(10, Math.floor(Math.log10(raw)));
		double step = p;
		if (raw > 5 * p)
			step = 10 * p;
		else if (raw > 2 * p)
			step = 5 * p;
		else if (raw > p)
			step = 2 * p;
		cycle(min, max, 0, step, 0, step, 4, major, minor);
	}
}
