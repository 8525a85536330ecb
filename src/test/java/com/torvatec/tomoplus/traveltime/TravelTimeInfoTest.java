/*
 * Calls Datinfo, MinSRSpacing and GeomRange on .tt files and checks the counts, spacings, ranges
 * and flags they report. These are the two-layer line and small hand-written files with known
 * answers. A missing file is used to check the failure return.
 */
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
 * TTIME's geometry information: Data Information (Datinfo), Minimum S/R Spacing (MinSRSpacing)
 * and Geometry Range (GeomRange), each read from a .tt file.
 */
public class TravelTimeInfoTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	@Test
	public void dataInformation() throws Exception {
		String tt = TwoLayerLine.write(dir.getRoot(), "line.tt", 0);

		assertEquals(0, Datinfo.run(tt));
		// The line has 6 shots, at most 11 receivers per shot and 66 picks. Shots are 100 apart
		// and receivers 50 apart.
		assertEquals(6, Datinfo.getNs());
		assertEquals(11, Datinfo.getMr());
		assertEquals(66, Datinfo.getNtotal());
		// Iunit follows the second number of the header, which is "6 1" here and "3 2" in the
		// flags file.
		assertEquals(1, Datinfo.getIunit());
		assertEquals(100f, Datinfo.getSourceDs(), 1e-4);
		assertEquals(100f, Datinfo.getSourceDsave(), 1e-4);
		assertEquals(50f, Datinfo.getReceiverDr(), 1e-4);
		assertEquals(50f, Datinfo.getReceiverDrave(), 1e-4);
		assertEquals(500f, Datinfo.getSourceXmax(), 1e-4);
		assertEquals(0f, Datinfo.getReceiverXmin(), 1e-4);
		assertEquals(101, Datinfo.getSourceIDmin());
		assertEquals(106, Datinfo.getSourceIDmax());
		assertEquals(11, Datinfo.getReceiverIDmax());
		// Each flag sum must be zero for this regular line, where IDs are unique and positions
		// rise left to right.
		assertEquals(0, Datinfo.getSourceRepeat() + Datinfo.getReceiverRepeat() + Datinfo.getReceiverUnique());
		assertEquals(0, Datinfo.getSourceOrien() + Datinfo.getSourceReverse());
		assertEquals(0, Datinfo.getReceiverOrien() + Datinfo.getReceiverReverse());
	}

	/** Shots 5, 3, 5 at x = 200, 100, 0: a repeated shot ID, right to left, one receiver ID at two places. */
	@Test
	public void dataInformationFlags() throws Exception {
		File f = dir.newFile("flags.tt");
		PrintWriter w = new PrintWriter(f);
		w.println("3 2");
		w.println("5 2\n200 0\n1 0 0 0.2\n2 50 0 0.15");
		w.println("3 2\n100 0\n1 0 0 0.1\n2 50 0 0.05");
		w.println("5 2\n0 0\n1 10 0 0.01\n1 50 0 0.05");
		w.close();

		assertEquals(0, Datinfo.run(f.getPath()));
		assertEquals(2, Datinfo.getIunit());
		// Shot ID 5 appears twice, and the shots run 200, 100, 0. Receiver ID 1 appears twice in
		// the last shot and at x = 0, 10 and 50 across the file.
		assertEquals(1, Datinfo.getSourceRepeat());
		assertEquals(1, Datinfo.getReceiverRepeat());
		assertEquals(1, Datinfo.getReceiverUnique());
		assertEquals(1, Datinfo.getSourceOrien());
		assertEquals(0, Datinfo.getSourceReverse());
		assertEquals(0, Datinfo.getReceiverOrien());
		assertNotEquals(0, Datinfo.run(new File(dir.getRoot(), "none.tt").getPath()));
	}

	@Test
	public void minimumSpacing() throws Exception {
		String tt = TwoLayerLine.write(dir.getRoot(), "line.tt", 0);

		assertEquals(0, MinSRSpacing.run(tt));
		assertEquals(100f, MinSRSpacing.getMinShotSpacing(), 1e-4);
		assertEquals(50f, MinSRSpacing.getMinReceiverSpacing(), 1e-4);

		assertNotEquals(0, MinSRSpacing.run(new File(dir.getRoot(), "none.tt").getPath()));
		// The error message names the file that could not be read.
		assertTrue(MinSRSpacing.getErrorMessage().contains("none.tt"));
	}

	@Test
	public void geometryRange() throws Exception {
		File f = dir.newFile("topo.tt");
		PrintWriter w = new PrintWriter(f);
		w.println("2 1");
		w.println("1 2\n0 5\n1 10 2 0.01\n2 20 -3 0.02");
		w.println("2 1\n40 1\n3 30 4 0.01");
		w.close();

		assertEquals(0, new GeomRange().run(f.getPath()));
		// Mr is the largest receiver count of any shot, here 2 from shot 1. Source z spans 1 to 5
		// and receiver z spans -3 to 4.
		assertEquals(2, GeomRange.getNs());
		assertEquals(2, GeomRange.getMr());
		assertEquals(0f, GeomRange.getSourceXmin(), 0);
		assertEquals(40f, GeomRange.getSourceXmax(), 0);
		assertEquals(1f, GeomRange.getSourceZmin(), 0);
		assertEquals(5f, GeomRange.getSourceZmax(), 0);
		assertEquals(10f, GeomRange.getReceiverXmin(), 0);
		assertEquals(30f, GeomRange.getReceiverXmax(), 0);
		assertEquals(-3f, GeomRange.getReceiverZmin(), 0);
		assertEquals(4f, GeomRange.getReceiverZmax(), 0);
	}
}
