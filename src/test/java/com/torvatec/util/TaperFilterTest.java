package com.torvatec.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The time-domain band-pass of the time picker's correlation and the volume picker's trace
 * processing (4 ms samples, a 128-point operator, so frequency bins lie 1.953125 Hz apart).
 */
public class TaperFilterTest {

	/** Largest output amplitude, away from the trace ends, of a sine of hz filtered 10-15-55-60 Hz. */
	private static double gain(double hz) {
		float[] trace = new float[1000];
		for (int i = 0; i < trace.length; i++)
			trace[i] = (float) Math.sin(2 * Math.PI * hz * i * 0.004);
		float[] out = new TaperFilter(0.004f, 10f, 15f, 55f, 60f).apply(trace, trace.length);
		double max = 0;
		for (int i = 300; i < 700; i++)
			max = Math.max(max, Math.abs(out[i]));
		return max;
	}

	/** A tone above the high cut is removed, and one on the upper ramp passes at the ramp's gain. */
	@Test
	public void toneAboveTheBandIsRemoved() {
		double pass = gain(18 * 1.953125);
		assertEquals(0, gain(31 * 1.953125) / pass, 1e-3);
		assertEquals((60 - 30 * 1.953125) / 5, gain(30 * 1.953125) / pass, 1e-3);
	}
}
