package com.torvatec.tomoplus.traveltime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reciprocal errors, which TTIME computes on opening a .tt file and plots from <base>_recip.tt:
 * one point per shot, the mean absolute difference of its reciprocal time pairs.
 */
public class ReciprocityTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	/** Shots at x = 0 and 100 see each other at 104 ms and 100 ms: a 4 ms error for both. */
	@Test
	public void reciprocalErrorOfAPair() throws Exception {
		File tt = dir.newFile("pair.tt");
		PrintWriter w = new PrintWriter(tt);
		w.println("2 1");
		w.println("1 2\n0 0\n1 50 0 0.05\n2 100 0 0.104");
		w.println("2 2\n100 0\n7 0 0 0.1\n1 50 0 0.05");
		w.close();
		String out = new File(dir.getRoot(), "pair_recip.tt").getPath();

		Reciprocity r = new Reciprocity();
		assertEquals(0, r.run(tt.getPath(), out));
		assertEquals(1, r.getNumRecPair());

		shotdata[] points = new TravelTimeDoc(tt.getPath(), null).readOnePointShot(out);
		assertEquals(2, points.length);
		assertEquals(0f, points[0].sx, 0);
		assertEquals(4f, points[0].rt, 1e-3);
		assertEquals(100f, points[1].sx, 0);
		assertEquals(4f, points[1].rt, 1e-3);
	}

	@Test
	public void noReciprocalPairIsReported() throws Exception {
		File tt = dir.newFile("one.tt");
		PrintWriter w = new PrintWriter(tt);
		w.println("1 1");
		w.println("1 2\n0 0\n1 50 0 0.05\n2 100 0 0.1");
		w.close();

		Reciprocity r = new Reciprocity();
		assertNotEquals(0, r.run(tt.getPath(), new File(dir.getRoot(), "one_recip.tt").getPath()));
		assertTrue(r.getErrorMessage().trim().length() > 0);
	}

	/** A data file whose name holds "recip" gets no reciprocity plot, and its loading still ends. */
	@Test
	public void openingRecipNamedFileFinishes() throws Exception {
		TravelTimeFrame f = TwoLayerLine.ttime(dir.newFolder("ttime"), TwoLayerLine.write(dir.getRoot(), "recipline.tt", 0));
		boolean loaded = TwoLayerLine.loaded(f);
		f.mainFrame.dispose();
		assertTrue(loaded);
	}
}
