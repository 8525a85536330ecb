package com.torvatec.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The autocorrelation that PREP and post-processing show for a trace, scaled to a peak of 10000.
 */
public class DO_FFTTest {

	/** Lags 0 to 3 of 1, 2, 3, 0, -1 are 15, 8, 0 and -2. */
	@Test
	public void autocorrelationMatchesDirectSum() {
		float[] x = { 1, 2, 3, 0, -1 };
		assertArrayEquals(new float[] { 10000, 10000 * 8 / 15f, 0, 10000 * -2 / 15f },
				DO_FFT.correlation(x, x, 4), 0.1f);
	}
}
