package com.torvatec.thrustLine.intvel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import com.quavilio.jgeo.seismic.pipeline.cgDataSelector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torvatec.util.Point;

/**
 * The interval velocity module's documents: building the phantom image from the lines, checking
 * and converting velocity models, and paging through the shots of a VDCUBE.
 */
public class IntvelDocTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A surface and one intermediate line below it, and no closing line: the zone is still built. */
	@Test(timeout = 20000)
	public void phantomImageBuildsWhenNoLineClosesTheLastGroup() {
		intVelocityDoc doc = new intVelocityDoc();
		doc.nx = 4;
		doc.nz = 10;
		doc.dx = 1;
		doc.dz = 10;
		doc.intVelocity = new float[4][10];
		doc.phantomVelocity = new float[4][10];
		for (int ix = 0; ix < 4; ix++) {
			Arrays.fill(doc.intVelocity[ix], 2000);
			Arrays.fill(doc.phantomVelocity[ix], 1500);
		}
		doc.layerdoc = new LayerDoc();
		doc.layerdoc.lineSet.add(line(0, 0));
		doc.layerdoc.lineSet.add(line(1, 55));

		doc.buildAllPhantomImage(doc.layerdoc.lineSet);

		assertEquals(2000, doc.phantomVelocity[1][3], 0);   // reset from the interval model
		assertEquals(1500, doc.phantomVelocity[1][8], 0);   // below the last line
	}

	/** A model file with the six-token header (no dz) that loading accepts passes the check. */
	@Test(timeout = 20000)
	public void checkModelAcceptsSixTokenHeader() throws Exception {
		intVelocityDoc doc = new intVelocityDoc();
		doc.nx = 3;
		doc.nz = 2;
		doc.traceInterval = 25;
		doc.dz = 25;
		doc.traceMinX = 100;
		doc.zMin = 0;
		File f = tmp.newFile("model.mdl");
		try (PrintWriter out = new PrintWriter(f)) {
			out.println("3  2  25.0  100.0  0.0  1");
			out.println("  2000.0  2000.0  2000.0 ");
			out.println("  2500.0  2500.0  2500.0 ");
		}

		assertTrue(doc.checkModel(f.getPath(), null));
	}

	/** Samples above the first strand take the first interval's velocity, not the deepest one. */
	@Test
	public void strandConversionKeepsTheTopIntervalAboveTheFirstStrand() throws Exception {
		rmsVelocityDoc doc = new rmsVelocityDoc();
		doc.nx = 1;
		doc.nz = 10;
		doc.zMin = 0;
		doc.dz = 0.1f;
		doc.velocity = new float[1][10];
		for (int iz = 0; iz < 10; iz++)
			doc.velocity[0][iz] = iz <= 3 ? 2000 : 3000;
		File f = tmp.newFile("strand.line");
		try (PrintWriter out = new PrintWriter(f)) {
			out.println("Strands 2");
			for (float t : new float[] { 0.25f, 0.75f }) {
				out.println("Strand");
				out.println("Nodes 2");
				out.println("0 " + t);
				out.println("10 " + t);
				out.println("Views 0");
			}
		}

		float[][] vint = doc.getINT2(10, 5, 0, 1500, f.getPath());

		assertEquals(2000, vint[0][0], 1e-3);
	}

	/** Paging to the next shot of a VDCUBE of 2 shots by 3 receivers selects traces 4 to 6. */
	@Test
	public void nextShotSelectsOneShotOfTraces() throws Exception {
		File f = tmp.newFile("vdcube.sgy");
		int ns = 4, traceLen = 240 + 4 * ns;
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			raf.setLength(3600 + 6 * traceLen);
			raf.seek(3212); raf.writeShort(3);      // receivers
			raf.seek(3216); raf.writeShort(4000);   // sample interval
			raf.seek(3220); raf.writeShort(ns);
			raf.seek(3224); raf.writeShort(5);      // IEEE float
			raf.seek(3232); raf.writeShort(2);      // shots
			for (int it = 0; it < 6; it++) {
				raf.seek(3600 + it * traceLen + 36); raf.writeInt(1500 + 100 * (it / 3));
				raf.seek(3600 + it * traceLen + 80); raf.writeInt(10 * (it % 3));
				raf.seek(3600 + it * traceLen + 114); raf.writeShort(ns);
			}
		}
		vdcubeDoc doc = new vdcubeDoc(null);
		assertTrue(doc.loadSEGY(f.getPath()));

		assertTrue(doc.nextShot(1));

		assertEquals(4, doc.start);
		assertEquals(6, doc.end);
	}

	/** While a resize runs, Apply is off, so a second press cannot mix its sizes into the first. */
	@Test(timeout = 20000)
	public void applyIsOffWhileAResizeRuns() throws Exception {
		ResizeModelDialog d = new ResizeModelDialog(null, new float[2][2], 2, 2, 0, 0, 20, 10, 10);
		CountDownLatch running = new CountDownLatch(1), go = new CountDownLatch(1);
		d.AddListener(new ResizeModelDialog.Listener() {
			public void statusUpdate(float percent) {
				running.countDown();
				try { go.await(); } catch (InterruptedException e) { }
			}
			public void resizeModel(float[][] newData, int newNx, int newNz, float newXmin, float newXmax,
					float newZmin, float newZmax, float newDx, float newDz) { }
		});
		JButton apply = button(d.getContentPane(), "Apply");
		SwingUtilities.invokeAndWait(() -> apply.doClick());
		running.await();
		assertFalse(apply.isEnabled());
		go.countDown();
		for (int i = 0; i < 100 && !apply.isEnabled(); i++)
			Thread.sleep(50);
		assertTrue(apply.isEnabled());
		d.dispose();
	}

	/** A CRG file of 2 gathers of 3 traces: the dialog shows, and trace 1 selects keys 4 to 6. */
	@Test(timeout = 20000)
	public void traceDisplaySelectsTheGatherOfTheTrace() throws Exception {
		File f = tmp.newFile("line_CRG.sgy");
		int ns = 4;
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			raf.setLength(3600 + 6 * (240 + 4 * ns));
			raf.seek(3212); raf.writeShort(3);      // traces per gather
			raf.seek(3216); raf.writeShort(4000);
			raf.seek(3220); raf.writeShort(ns);
			raf.seek(3224); raf.writeShort(5);
		}
		TraceDisplayDialog d = new TraceDisplayDialog(null, null, f.getPath(), 1);
		assertTrue(d.isShowing());
		cgDataSelector s = d._pipeline.getDataSelector();
		assertEquals(4, s.getPrimaryKeyStart(), 0);
		assertEquals(6, s.getPrimaryKeyEnd(), 0);
		d.updateTrace(0);
		assertEquals(1, s.getPrimaryKeyStart(), 0);
		assertEquals(3, s.getPrimaryKeyEnd(), 0);
		d.dispose();
	}

	/** Xmax below Xmin is refused with a message, instead of failing the resize thread unseen. */
	@Test(timeout = 20000)
	public void applyRefusesXmaxBelowXmin() throws Exception {
		ResizeModelDialog d = new ResizeModelDialog(null, new float[2][2], 2, 2, 0, 0, 20, 10, 10);
		java.lang.reflect.Field xmax = ResizeModelDialog.class.getDeclaredField("xmaxField");
		xmax.setAccessible(true);
		((com.torvatec.gui.util.Field) xmax.get(d)).setText("-10");
		JButton apply = button(d.getContentPane(), "Apply");
		SwingUtilities.invokeLater(() -> apply.doClick());
		assertEquals("Xmin and Xmax are not valid.", com.torvatec.thrustLine.pstm.ClusterRun.message(5));
		d.dispose();
	}

	private static JButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof JButton && text.equals(((JButton) k).getText()))
				return (JButton) k;
			if (k instanceof Container && button((Container) k, text) != null)
				return button((Container) k, text);
		}
		return null;
	}

	private static Line line(int type, float depth) {
		Line line = new Line();
		line.lineType = type;
		for (int ix = 0; ix < 4; ix++) {
			line.addRealPoint(new Point(ix, depth));
			line.addViewPoint(ix, depth);
		}
		return line;
	}
}
