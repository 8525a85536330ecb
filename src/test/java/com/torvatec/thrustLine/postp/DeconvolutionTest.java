package com.torvatec.thrustLine.postp;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * POSTP's deconvolution step: spiking deconvolution (prediction lag 1) of a minimum-phase
 * wavelet gives back the spike, in place.
 */
public class DeconvolutionTest {
	@BeforeClass
	public static void load() {
		System.loadLibrary("ThrustLineLibC");
	}

	@Test
	public void minimumPhaseWaveletBecomesSpike() {
		float[] trace = new float[200];
		trace[50] = 1f;
		trace[51] = -0.5f;

		new Deconvolution().run(trace, trace.length, 20, 1);

		assertEquals(1f, trace[50], 0.01f);
		for (int i = 0; i < trace.length; i++)
			if (i != 50)
				assertEquals(0f, trace[i], 0.01f);
	}
}
