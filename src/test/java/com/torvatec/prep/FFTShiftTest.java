package com.torvatec.prep;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * POSTP's client datuming moves each trace by a datum shift in samples that may be fractional;
 * a positive shift delays the trace.
 */
public class FFTShiftTest {
	@BeforeClass
	public static void load() {
		System.loadLibrary("PrepLibC");
	}

	@Test
	public void fractionalShiftDelaysTrace() {
		float[] in = new float[64], out = new float[64];
		for (int i = 0; i < 64; i++)
			in[i] = (float) Math.exp(-Math.pow((i - 20) / 3.0, 2));

		FFTShift.shift(64, 2.5f, in, out);

		for (int i = 0; i < 64; i++)
			assertEquals(Math.exp(-Math.pow((i - 22.5) / 3.0, 2)), out[i], 1e-4);
	}
}
