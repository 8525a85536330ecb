package com.torvatec.thrustLine.postp;

import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * POSTP's FX-deconvolution step: a linear event predicted across traces keeps its signal while
 * the random noise around it drops, with the panel passed as (traces, nTrace, nSamples, dt, low,
 * high).
 */
public class FXDeconTest {
	@BeforeClass
	public static void load() {
		System.loadLibrary("ThrustLineLibC");
	}

	@Test
	public void randomNoiseDropsAroundLinearEvent() {
		int nTrace = 40, nSamples = 256;
		float dt = 0.004f;
		float[] data = new float[nTrace * nSamples], clean = new float[nTrace * nSamples];
		Random random = new Random(1);
		for (int k = 0; k < nTrace; k++)
			for (int i = 0; i < nSamples; i++) {
				double t = (i - 100 - k) * dt * 30;
				clean[k * nSamples + i] = (float) Math.exp(-t * t);
				data[k * nSamples + i] = clean[k * nSamples + i] + (float) (0.3 * random.nextGaussian());
			}
		double before = misfit(data, clean);

		new FXDecon().run(data, nTrace, nSamples, dt, 2f, 60f);

		assertTrue(misfit(data, clean) < 0.7 * before);
	}

	private static double misfit(float[] a, float[] b) {
		double e = 0;
		for (int i = 0; i < a.length; i++)
			e += (a[i] - b[i]) * (a[i] - b[i]);
		return e;
	}
}
