/*
 * Runs TTIME's data selection and correction jobs on the two-layer line, or on small hand-written
 * .tt files. Each job writes a new .tt file, which is read back through TwoLayerLine.read with
 * times in ms. The checks use counts and values worked out from that known geometry.
 */
package com.torvatec.tomoplus.traveltime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TTIME's data selection and correction jobs, each writing a new .tt file that TTIME then opens:
 * decimate, limit traveltime range, remove shots, limit offset range, shift trigger time, apply
 * statics, receiver gathers and reciprocal times.
 */
public class TravelTimeEditTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private String tt;

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	/**
	 * TemporaryFolder is new for each test, so reciprocalTimes may edit this file in place without
	 * affecting other tests.
	 */
	@Before
	public void line() throws Exception {
		tt = TwoLayerLine.write(dir.getRoot(), "line.tt", 0);
	}

	private String out(String name) {
		return new File(dir.getRoot(), name).getPath();
	}

	@Test
	public void decimate() throws Exception {
		// Decimating keeps its results in static state. load works on what run found, and after
		// free a load with no fresh run must fail.
		Decimating dec = new Decimating();
		dec.run(tt);
		assertEquals(100f, Decimating.getMinShotSpacing(), 1e-4);
		assertEquals(50f, Decimating.getMinReceiverSpacing(), 1e-4);

		// Spacing 200 keeps the shots at x = 0, 200 and 400 (3 of 6). Spacing 100 keeps 6 of the
		// 11 receivers, at x = 0, 100, ..., 500.
		assertEquals(0, dec.load(out("dec.tt"), 200, 100));
		assertEquals(6, Decimating.getShotNumber());
		assertEquals(3, Decimating.getCurrentShot());
		assertEquals(11, Decimating.getMaxNumber());
		assertEquals(6, Decimating.getCurrentMaxRS());
		assertEquals(3, Decimating.getDecimatedNumber());
		shotdata[] shots = TwoLayerLine.read(out("dec.tt"));
		assertEquals(3, shots.length);
		assertEquals(200f, shots[1].sx, 0);
		assertEquals(100f, shots[1].receivers[1].recX, 0);

		Decimating.free();
		assertNotEquals(0, dec.load(out("dec2.tt"), 200, 100));
	}

	@Test
	public void limitTraveltimeRange() throws Exception {
		// The window of 100 to 250 ms keeps offsets 100 to 250 m, all on the direct wave. Per shot
		// that is 4, 5, 7, 7, 5 and 4 receivers, 32 in all. The slack on the bounds shows that
		// both ends are inclusive.
		assertEquals(0, new CutTime(null).run(tt, out("cut.tt"), 100, 250));
		int n = 0;
		for (shotdata s : TwoLayerLine.read(out("cut.tt")))
			for (recdata r : s.receivers) {
				assertTrue(r.recTime >= 99.99f && r.recTime <= 250.01f);
				n++;
			}
		assertEquals(32, n);

		// The latest pick on the line is 355 ms, at a 500 m offset, so a window of 900 to 950 ms
		// holds nothing and the run fails.
		assertNotEquals(0, new CutTime(null).run(tt, out("cut2.tt"), 900, 950));
		assertTrue(CutTime.getErrorMessage().length() > 0);
	}

	@Test
	public void removeShots() throws Exception {
		// The count of 2 matches the array length. Shots 101, 103, 104 and 106 remain, in their
		// original order.
		assertEquals(0, new RmShots(null).run(tt, out("rm.tt"), 2, new int[] {102, 105}));
		shotdata[] shots = TwoLayerLine.read(out("rm.tt"));
		assertEquals(4, shots.length);
		assertEquals(103, shots[1].shotID);
		assertEquals(106, shots[3].shotID);
	}

	/** CutShotPanel shows CutTime's message when RmShots fails. */
	@Test
	public void removeShotsErrorShowsThroughCutTime() throws Exception {
		new CutTime(null).run(tt, out("cut.tt"), 0, 1000);
		// Removing every one of the six shots is the failing case.
		assertNotEquals(0, new RmShots(null).run(tt, out("rm.tt"), 6, new int[] {101, 102, 103, 104, 105, 106}));
		assertTrue(CutTime.getErrorMessage().length() > 0);
	}

	/** The shot list as typed in Remove Shots: an empty one is refused, a trailing space drops no shot. */
	@Test
	public void removeShotsAsTyped() throws Exception {
		// The private widgets and parsed fields are reached by reflection. The run uses number and
		// idArray as filled when isComplete parses the typed list. Four shots ending in 106 show
		// that "102,105 " still dropped shot 105.
		CutShotDialog d = new CutShotDialog(null, tt);
		CutShotPanel p = (CutShotPanel) d.getContentPane().getComponent(0);
		com.torvatec.gui.util.Field ids = field(p, "ksidField");
		((com.torvatec.gui.util.FilePanel) field(p, "outputFileBrowsePanel")).setFileName(out("rm.tt"));
		ids.setText("");
		assertFalse(p.isComplete());
		ids.setText("102,105 ");
		assertTrue(p.isComplete());
		assertEquals(0, new RmShots(null).run(tt, p.getOutputFileName(), (Integer) field(p, "number"), (int[]) field(p, "idArray")));
		d.dispose();
		shotdata[] shots = TwoLayerLine.read(out("rm.tt"));
		assertEquals(4, shots.length);
		assertEquals(106, shots[3].shotID);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	@Test
	public void limitOffsetRange() throws Exception {
		// Shots at x = 200 and 300 each have offsets 100, 150 and 200 on both sides, which gives
		// at most 6 receivers.
		assertEquals(0, new SelectOffset(null).run(tt, out("off.tt"), 100, 200));
		assertEquals(6, SelectOffset.getMaxReceiver());
		for (shotdata s : TwoLayerLine.read(out("off.tt")))
			for (recdata r : s.receivers)
				assertTrue(r.d >= 100 && r.d <= 200);
	}

	/** Shot 101 at x = 0 keeps no receiver inside x 0-40 and is dropped, not written with none. */
	@Test
	public void selectDataDropsShotWithNoReceiverLeft() throws Exception {
		File f = dir.newFile("box.tt");
		PrintWriter w = new PrintWriter(f);
		w.println("2 1");
		w.println("101 1\n0.0 0.0\n1 50.0 0.0 0.05");
		w.println("102 2\n10.0 0.0\n2 20.0 0.0 0.01\n3 60.0 0.0 0.05");
		w.close();

		// Shot 101 stands inside the 0-40 box, but its only receiver at x = 50 does not. Shot 102
		// keeps receiver 2 at x = 20 and loses the one at x = 60.
		assertEquals(0, new SelectData(null).run(f.getPath(), 0, 40, -10, 10, out("sel.tt")));
		shotdata[] shots = TwoLayerLine.read(out("sel.tt"));
		assertEquals(1, shots.length);
		assertEquals(102, shots[0].shotID);
		assertEquals(1, shots[0].recCount);
	}

	/** A shot left with no receivers (as the single-shot removal save writes it) keeps the geometry. */
	@Test
	public void openDataWithEmptyShot() throws Exception {
		File f = dir.newFile("empty.tt");
		PrintWriter w = new PrintWriter(f);
		w.println("3 1");
		w.println("101 2\n0.0 0.0\n1 50.0 0.0 0.05\n2 100.0 0.0 0.1");
		// The empty shot is a header with a count of 0 plus its position line. readShot(2) finding
		// shot 103 with one receiver shows those lines were stepped over correctly.
		w.println("102 0\n100.0 0.0");
		w.println("103 1\n200.0 0.0\n3 150.0 0.0 0.05");
		w.close();

		TravelTimeDoc doc = new TravelTimeDoc(f.getPath(), null);
		assertEquals(3, doc.receivers.length);
		assertEquals(1, doc.readShot(2).recCount);
	}

	@Test
	public void shiftTriggerTime() throws Exception {
		assertEquals(0, new ShiftTime(null).run(tt, out("shift.tt"), 10));
		shotdata[] before = TwoLayerLine.read(tt), after = TwoLayerLine.read(out("shift.tt"));
		assertEquals(before[2].receivers[7].recTime + 10, after[2].receivers[7].recTime, 1e-3);
	}

	@Test
	public void applyStatics() throws Exception {
		// The statics file lists 6 shots then 11 receivers, each as ID, x, z and static. Shot 101
		// has -5 and receiver 3 has +2.
		File sts = dir.newFile("line.sts");
		PrintWriter w = new PrintWriter(sts);
		w.println("6 11");
		for (int s = 0; s < 6; s++)
			w.println((101 + s) + " " + s * 100 + " 0 " + (s == 0 ? -5 : 0));
		for (int r = 0; r < 11; r++)
			w.println((r + 1) + " " + r * 50 + " 0 " + (r == 2 ? 2 : 0));
		w.close();

		assertEquals(0, new AddStatics(null).runStatics(sts.getPath(), tt, out("st.tt")));
		shotdata[] before = TwoLayerLine.read(tt), after = TwoLayerLine.read(out("st.tt"));
		// The correction is the sum of the source and receiver statics. Shot 101 at receiver 3
		// gets -5 + 2 = -3, at receiver 6 it gets -5, and shot 102 at receiver 3 gets +2.
		assertEquals(before[0].receivers[2].recTime - 3, after[0].receivers[2].recTime, 1e-3);
		assertEquals(before[0].receivers[5].recTime - 5, after[0].receivers[5].recTime, 1e-3);
		assertEquals(before[1].receivers[2].recTime + 2, after[1].receivers[2].recTime, 1e-3);
	}

	@Test
	public void receiverGathers() throws Exception {
		FileParms parms = new FileParms();
		parms.inputFileName = tt;
		parms.outputFileName = out("crg.tt");
		// The 6 shots by 11 receivers regroup into 11 gathers of 6 entries, with each receiver as
		// the source and the shots as its receivers.
		assertEquals(0, new Gather("Gather").run(parms));

		shotdata[] gathers = TwoLayerLine.read(out("crg.tt"));
		assertEquals(11, gathers.length);
		shotdata g = gathers[6];                      // receiver 7 at x = 300
		assertEquals(7, g.shotID);
		assertEquals(300f, g.sx, 0);
		assertEquals(6, g.recCount);
		assertEquals(104, g.receivers[3].recID);      // the shot at x = 300
		// Shot 104 stands on receiver 7 at x = 300, so the offset is zero and the time is 0.
		assertEquals(0f, g.receivers[3].recTime, 0);
	}

	/** fileType 1: a 3-D text gather with no receiver above its source (by z, not y) is not taken for shots. */
	@Test
	public void threeDReceiverGatherIsNotTakenForShots() throws Exception {
		File f = dir.newFile("crg3d.tt");
		PrintWriter w = new PrintWriter(f);
		w.println("1 1\n7 1\n0.0 0.0 10.0\n101 50.0 5.0 20.0 0.05");
		w.close();
		CRGCSGConverter c = new CRGCSGConverter(null);
		c.fileType = 1;
		boolean[] ok = {true};
		// The conversion runs on its own thread while the test thread calls ClusterRun.answer. ok
		// starts true, so false proves the method returned false.
		Thread t = new Thread(() -> ok[0] = c.convertCSG2CRG(f.getPath(), out("csg.tt")));
		t.start();
		com.torvatec.thrustLine.pstm.ClusterRun.answer(t);
		assertFalse(ok[0]);
	}

	/** A conversion whose gather fails (a shot with fewer receivers than it counts) reports failure. */
	@Test
	public void failedReceiverGatherConversionIsReported() throws Exception {
		File f = dir.newFile("short.tt");
		PrintWriter w = new PrintWriter(f);
		// The header "7 3" counts three receivers, but only one line follows.
		w.println("1 1\n7 3\n0.0 0.0\n1 50.0 0.0 0.05");
		w.close();
		assertFalse(new CRGCSGConverter(null).convertCSG2CRG(f.getPath(), out("crg.tt")));
	}

	@Test
	public void reciprocalTimes() throws Exception {
		// shot 101 lacks the pick at x = 500, where shot 106 stands
		File f = new File(tt);
		java.util.List<String> lines = new java.util.ArrayList<String>(java.nio.file.Files.readAllLines(f.toPath()));
		lines.remove(13);
		lines.set(1, "101 10");
		java.nio.file.Files.write(f.toPath(), lines);

		// The one reciprocal pair, shot 106 at x = 500 seen at receiver 1 at x = 0, restores the
		// missing pick as receiver 11.
		assertEquals(0, new Recipdat(null).run(tt, out("rd.tt")));
		assertEquals(1, Recipdat.getNumRecPair());
		shotdata s = TwoLayerLine.read(out("rd.tt"))[0];
		assertEquals(11, s.recCount);
		assertEquals(11, s.receivers[10].recID);
		assertEquals(500f, s.receivers[10].recX, 0);
		assertEquals(TwoLayerLine.time(500) * 1000, s.receivers[10].recTime, 1e-2);
	}
}
