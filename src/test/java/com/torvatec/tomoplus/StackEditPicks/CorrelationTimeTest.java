package com.torvatec.tomoplus.StackEditPicks;

import static org.junit.Assert.assertEquals;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.prep.CorrelationAndConvolution;

import org.junit.Test;

/**
 * Correction times of Edit Picks from Stacking Traces: each trace is correlated with the stack
 * (prep.CorrelationAndConvolution) and the lag of the peak is its time.
 */
public class CorrelationTimeTest {

	private static float[] pulse(int n, float centre) {
		float[] a = new float[n];
		for (int i = 0; i < n; i++) a[i] = (float) Math.exp(-(i - centre) * (i - centre) / 8.0);
		return a;
	}

	@Test
	public void timeOfShiftedTraceIsItsLagBehindTheStack() {
		int n = 64;
		float dt = 0.004f;
		float[] stack = pulse(n, 30);
		// trace 0 arrives 3 samples late, trace 1 two samples early, trace 2 is not picked
		float[][] traces = {pulse(n, 33), pulse(n, 28), pulse(n, 30)};
		float[] pickTime = {0.2f, 0.2f, -1f};
		float[] time = new float[3];

		StackEditPicksDoc doc = new StackEditPicksDoc(null, new StatusBar(), 0);
		doc.calculateTime(traces, stack, pickTime, time, n, 3, dt, 0.05f);

		assertEquals(3 * dt, time[0], 1e-4f);
		assertEquals(-2 * dt, time[1], 1e-4f);
		assertEquals(-1000f, time[2], 0f);
	}

	@Test
	public void convolutionIsLinearNotCircular() {
		CorrelationAndConvolution cc = new CorrelationAndConvolution(3);
		cc.runConvolution(new float[] {1, 2, 3}, 3, new float[] {0, 1, 1}, 3);
		float[] expected = {0, 1, 3, 5, 3, 0, 0, 0};
		assertEquals(expected.length, cc.nfft);
		for (int i = 0; i < expected.length; i++) assertEquals(expected[i], cc.output[i], 1e-5f);
	}
}
