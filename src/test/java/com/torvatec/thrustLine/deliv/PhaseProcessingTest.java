package com.torvatec.thrustLine.deliv;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DELIV's phase field rotates every displayed trace by a constant phase: 90 degrees turns a
 * cosine into a sine, trace by trace over the packed traces.
 */
public class PhaseProcessingTest {
	@BeforeClass
	public static void load() {
		System.loadLibrary("ThrustLineLibC");
	}

	@Test
	public void ninetyDegreesTurnsCosineIntoSine() {
		int n = 400;
		float dt = 0.004f;
		float[] in = new float[2 * n], out = new float[2 * n];
		for (int k = 0; k < 2; k++)
			for (int i = 0; i < n; i++)
				in[k * n + i] = (float) Math.cos(2 * Math.PI * 12.5 * i * dt);

		new PhaseProcessing(90, dt, n).process(in, out);

		// away from the trace ends, where the finite trace has its edge effects
		for (int k = 0; k < 2; k++)
			for (int i = 100; i < 300; i++)
				assertEquals(Math.sin(2 * Math.PI * 12.5 * i * dt), out[k * n + i], 0.01);
	}
}
