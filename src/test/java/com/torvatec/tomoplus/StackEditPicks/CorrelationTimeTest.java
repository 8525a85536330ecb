/*
 * Checks Edit Picks' correction-time and stacking paths against hand-built data. Gaussian pulses
 * from pulse stand in for traces and the stack, so each expected lag is a known sample count.
 * Other tests check that CorrelationAndConvolution gives linear convolution, that stackTarce
 * counts one trace written to temporary SEG-Y and trace files in both a shot and a receiver
 * gather, and that saveTime replaces rather than overwrites an older, longer file.
 */
package com.torvatec.tomoplus.StackEditPicks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.prep.CorrelationAndConvolution;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Correction times of Edit Picks from Stacking Traces: each trace is correlated with the stack
 * (prep.CorrelationAndConvolution) and the lag of the peak is its time.
 */
public class CorrelationTimeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Gaussian with peak 1 at sample centre; pulse(64, 33) peaks 3 samples after pulse(64, 30), a
	 * lag of 3 * 0.004 = 0.012 s.
	 */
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

		// The 1e-4 tolerance is under one 0.004 s sample, so the lag must be the exact sample
		// count: +3 late, -2 early.
		assertEquals(3 * dt, time[0], 1e-4f);
		assertEquals(-2 * dt, time[1], 1e-4f);
		// A negative pick time marks the trace as unpicked, and its time comes back as -1000.
		assertEquals(-1000f, time[2], 0f);
	}

	@Test
	public void convolutionIsLinearNotCircular() {
		CorrelationAndConvolution cc = new CorrelationAndConvolution(3);
		cc.runConvolution(new float[] {1, 2, 3}, 3, new float[] {0, 1, 1}, 3);
		// The five linear terms of {1,2,3} with {0,1,1} are 0, 1, 1+2, 2+3, 3, followed by zeros
		// up to nfft 8; a circular result of length 3 would wrap the tail onto the start.
		float[] expected = {0, 1, 3, 5, 3, 0, 0, 0};
		assertEquals(expected.length, cc.nfft);
		for (int i = 0; i < expected.length; i++) assertEquals(expected[i], cc.output[i], 1e-5f);
	}

	@Test
	public void receiverStackUsesTheSame3DOffsetAsTheShotStack() throws Exception {
		// one trace: shot at z 0 buried 100 deep, receiver at z 50, picked at 0.1 s
		int np = 50;
		// A 3600-byte file header, one 240-byte trace header, then np floats from byte 3840.
		byte[] segy = new byte[3600 + 240 + 4 * np];
		for (int i = 0; i < np; i++) ByteUtil.putFloat((float) Math.sin(i), segy, 3840 + 4 * i);
		byte[] rec = new byte[28];
		ByteUtil.putFloat(100f, rec, 0);
		ByteUtil.putFloat(50f, rec, 20);
		ByteUtil.putFloat(0.1f, rec, 24);
		File segyFile = tmp.newFile("p.sgy"), traceFile = tmp.newFile("p.trace");
		RandomAccessFile segyReader = new RandomAccessFile(segyFile, "rw");
		RandomAccessFile traceReader = new RandomAccessFile(traceFile, "rw");
		segyReader.write(segy);
		traceReader.write(rec);
		Shot shot = new Shot(1);
		shot.depth = 100f;
		Shot receiver = new Shot(7);
		receiver.z = 50f;

		StackEditPicksDoc doc = new StackEditPicksDoc(null, new StatusBar(), 1);
		float[] trace1 = new float[11], trace2 = new float[11];
		int[] csg = new int[2], crg = new int[2];
		// Stacked first with the flag set into the shot count csg, then unset with the shot list
		// into the receiver count crg.
		doc.stackTarce(segyReader, traceReader, new byte[segy.length], new byte[28], new float[16], trace1, trace2,
				csg, null, null, null, shot, 0, 0, 0, 0f, 60f, 0.02f, 0.02f, 11, np, 0.004f, 5, new ByteUtil(), true, false);
		doc.stackTarce(segyReader, traceReader, new byte[segy.length], new byte[28], new float[16], trace1, trace2,
				crg, new int[] {0}, new int[] {0}, new Shot[] {shot}, receiver, 1, 0, 0, 0f, 60f, 0.02f, 0.02f, 11, np,
				0.004f, 5, new ByteUtil(), false, false);
		segyReader.close();
		traceReader.close();

		// Each count of 1 shows the one trace was stacked in both passes.
		assertEquals(1, csg[0]);
		assertEquals(1, crg[0]);
	}

	@Test
	public void savedTimesReplaceALongerOldFile() throws Exception {
		StackEditPicksDoc doc = new StackEditPicksDoc(null, new StatusBar(), 0);
		String name = new File(tmp.getRoot(), "p_stackShotTime.bin").getPath();
		doc.saveTime(name, new float[] {0.1f, 0.2f, 0.3f});
		doc.saveTime(name, new float[] {0.5f});
		// Only {0.5} reads back, so the old file's three-value tail is gone.
		assertArrayEquals(new float[] {0.5f}, doc.loadTime(name), 0f);
	}
}
