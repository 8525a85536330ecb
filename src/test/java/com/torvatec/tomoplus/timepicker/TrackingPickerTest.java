package com.torvatec.tomoplus.timepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * First-break tracking on a shot gather whose breaks lie on a line (20 ms + offset / 2000):
 * the interactive tracker fills the traces between a new seed and the next pick, and the
 * whole-shot tracker goes from two seeds to every trace, both to within a sample.
 */
public class TrackingPickerTest {
	static final int NT = 21, NS = 300;
	static final float DT = 0.001f;
	static float[] data = new float[NT * NS], xyz = new float[3 * NT], breaks = new float[NT];

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
		for (int i = 0; i < NT; i++) {
			xyz[3 * i] = 10 * i;
			breaks[i] = 0.02f + 10 * i / 2000f;
			for (int k = 0; k < NS; k++) {
				// a 40 Hz Ricker wavelet 10 ms after the break
				double a = Math.PI * 40 * (k * DT - breaks[i] - 0.01);
				data[i * NS + k] = (float) ((1 - 2 * a * a) * Math.exp(-a * a));
			}
		}
	}

	private static float[] noPicks() {
		float[] p = new float[NT];
		Arrays.fill(p, -1000f);
		return p;
	}

	@Test
	public void seedIsTrackedToTheNextPick() {
		float[] picks = noPicks();
		picks[15] = breaks[15];
		TrackingPicker tracker = new TrackingPicker();
		final int[] calls = {0};
		tracker.addIterationListener(new TrackingPicker.IterationListener() {
			public void iterationComplete(int i, int n) {
				calls[0]++;
			}
		});

		assertEquals(0, tracker.run(5, breaks[5], NT, NS, DT, 0, 0, 0, picks, data, xyz, 300f, 3f, -1f, 0, 1));

		for (int i = 5; i <= 15; i++)
			assertEquals("trace " + i, breaks[i], picks[i], DT);
		assertTrue(picks[4] < 0 && picks[16] < 0);
		assertEquals(9, calls[0]);
	}

	@Test
	public void wholeShotIsTrackedFromTwoSeeds() {
		float[] picks = noPicks();
		picks[2] = breaks[2];
		picks[18] = breaks[18];

		assertEquals(0, new TrackingPickerShot().run(NT, NS, DT, 0, 0, 0, picks, data, xyz, 300f, 3f, -1f, 0, 1));

		for (int i = 0; i < NT; i++)
			assertEquals("trace " + i, breaks[i], picks[i], DT);
		assertEquals(1, new TrackingPickerShot().run(NT, NS, DT, 0, 0, 0, noPicks(), data, xyz, 300f, 3f, -1f, 0, 1));
	}
}
