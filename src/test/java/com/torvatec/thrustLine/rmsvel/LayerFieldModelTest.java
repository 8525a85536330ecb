package com.torvatec.thrustLine.rmsvel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicView;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentApp;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.thrustLine.pstm.ClusterRun;
import com.torvatec.util.Point;

/**
 * Building the RMS field of a strand window: XT strands give velocity against time in each trace
 * column (linear between strands, constant beyond them), and VT strands give velocity functions
 * at traces that are interpolated across the traces between them.
 */
public class LayerFieldModelTest {

	@Test
	public void buildsFieldFromXTAndVTStrands() throws Exception {
		rmsvelDoc doc = vtcube(4, 10, 5);   // 4 traces, 10 samples of 4 ms, panels 1500..1900

		LayerModelDoc xt = new LayerModelDoc(0, 0, 4, 0.04f, 1, 0.004f, 1, 1500, 1900, 5, 4, 1);
		xt.addNewLayer2(strand(1, 0.008f, 4, 0.008f), 2000, false, 1);
		xt.addNewLayer2(strand(1, 0.024f, 4, 0.024f), 3000, false, 2);
		LayerFieldModel model = new LayerFieldModel(null, xt, doc, null, 1, new PlotParameters());
		model.update(1);

		assertEquals(4, model.nx);
		assertEquals(10, model.nz);
		assertEquals(2000, model.getVelocity(0.5f, 0.001f), 1e-3);    // above the first strand
		assertEquals(2500, model.getVelocity(2.5f, 0.017f), 1e-2);  // halfway between them
		assertEquals(3000, model.getVelocity(3.5f, 0.037f), 1e-3);  // below the last strand
		assertEquals(-2, model.getVelocity(9f, 0.017f), 0);          // outside the field
		assertEquals(2000, xt.minColorVelocity_rms, 0);
		assertEquals(3000, xt.maxColorVelocity_rms, 0);

		// VT strands at traces 1 and 3: panel 0 (1500) throughout, and panel 4 (1900) throughout.
		LayerModelDoc vt = new LayerModelDoc(0, 0, 4, 0.04f, 1, 0.004f, 1, 1500, 1900, 5, 4, 3);
		vt.addNewLayer2(strand(0, 0f, 0, 0.04f), 1, false, 1);
		vt.addNewLayer2(strand(4, 0f, 4, 0.04f), 3, false, 3);
		model = new LayerFieldModel(null, vt, doc, null, 3, new PlotParameters());
		model.update(3);
		assertEquals(1500, model.getVelocity(0.5f, 0.02f), 1e-3);
		assertEquals(1700, model.getVelocity(1.5f, 0.02f), 1e-3);
		assertEquals(1900, model.getVelocity(3.5f, 0.02f), 1e-3);
	}

	/**
	 * RMSVEL, entered behind its licence check (the app built without its constructor, whose init
	 * starts with LicenseMgr.validateLicense), on a VTCUBE of 30 traces: after Trace Interval
	 * Increase the VX panel's scroll bar, which scrolls the main panel, spans the VX panel's new width.
	 */
	@Test
	public void vxScrollBarFollowsTraceIntervalIncrease() throws Exception {
		rmsvelApp app = (rmsvelApp) sun.reflect.ReflectionFactory.getReflectionFactory().newConstructorForSerialization(
				rmsvelApp.class, DocumentApp.class.getConstructor(String.class)).newInstance("RMSVEL");
		app.doc = new rmsvelDoc();
		app.doc.open(vtcubeFile(30, 250, 6).getPath());
		JFrame frame = new JFrame();
		try {
			SwingUtilities.invokeAndWait(() -> {
				app.view = new rmsvelView(app, new StatusBar());
				frame.add(app.view);
				frame.setSize(1200, 730);
				frame.setVisible(true);
				app.view.setLayerDoc();
				app.view.plotParameters.setParameters(6, 30, 250, 0.004f, app.view.frameW, app.view.frameH);
				app.view.runPlot();
				for (int i = 0; i < 5; i++)
					app.view.plot.updateViewSize(0.8f, 1f); // Trace Interval Increase
			});
			cgSeismicView vx = (cgSeismicView) app.view.hPickView.getParent();
			cgSeismicPlot plot = (cgSeismicPlot) SwingUtilities.getAncestorOfClass(cgSeismicPlot.class, vx);
			assertTrue(vx.getLimits().width > vx.getWidth());
			assertEquals(vx.getLimits().width, plot.getHorizontalScrollBar().getMaximum());
		} finally {
			frame.dispose();
		}
	}

	/** Smoothing leaves a column without picks (-2) as it is and keeps it out of its neighbours. */
	@Test
	public void smoothingSkipsColumnsWithoutPicks() {
		float[][] field = {{-2, -2, -2}, {2000, 2000, 2000}, {2000, 2000, 2000}};
		LayerFieldModel.smooth(field, 1, 0);
		assertEquals(-2, field[0][1], 0);
		assertEquals(2000, field[1][1], 1e-3);
	}

	/** Deleting by id the current strand, the last of the set, leaves the one before it current. */
	@Test
	public void deletingLastStrandByIdKeepsCurrentStrand() {
		LayerModelDoc doc = new LayerModelDoc(0, 0, 4, 0.04f, 1, 0.004f, 1, 1500, 1900, 5, 4, 1);
		Line first = strand(1, 0.008f, 4, 0.008f);
		doc.addNewLayer2(first, 2000, false, 0);
		Line last = strand(1, 0.024f, 4, 0.024f);
		last.id = 7;
		doc.addNewLayer2(last, 3000, false, 7);
		assertTrue(doc.deleteCurveLayer(7));
		assertTrue(doc.getLayer() == first);
	}

	/**
	 * RMSVEL with a gather file beside its VTCUBE: the residual moveout correction passes the
	 * zero-offset trace through unchanged.
	 */
	@Test
	public void gatherCorrectionKeepsZeroOffsetTrace() throws Exception {
		File cube = vtcubeFile(30, 50, 6);
		File gth = new File(cube.getPath().replaceAll("\\.sgy$", "_gth.sgy"));
		gth.deleteOnExit();
		RandomAccessFile raf = new RandomAccessFile(gth, "rw");
		raf.setLength(3600 + 30 * 3 * (240 + 4 * 50));
		raf.seek(3212); raf.writeShort(30);
		raf.seek(3216); raf.writeShort(4000);
		raf.seek(3220); raf.writeShort(50);
		raf.seek(3224); raf.writeShort(5);
		raf.seek(3226); raf.writeShort(0);   // offsets 0, 50, 100 (stored in tenths)
		raf.writeShort(1000);
		raf.writeShort(500);
		raf.writeShort(3);
		for (int t = 0; t < 30 * 3; t++) {
			raf.seek(3600 + t * (240 + 4 * 50) + 240);
			for (int k = 0; k < 50; k++) raf.writeFloat(k + 1);
		}
		raf.close();
		JFrame frame = new JFrame();
		try {
			rmsvelApp app = openView(cube, frame);
			SwingUtilities.invokeAndWait(() -> {
				ArrayList<Point> picks = new ArrayList<>();
				picks.add(new Point(3, 0.08f));
				new Gather2DCorrection(app.view).update(picks, 0);
			});
			float[] zeroOffset = app.view.plot.memorySegy.ds_gather.getTraceData(0).getSamples();
			for (int k = 3; k < 46; k++)
				assertEquals(k + 1, zeroOffset[k], 1e-3);
		} finally {
			frame.dispose();
		}
	}

	/** A curve of two points in one colour is drawn from its first point to its second. */
	@Test
	public void twoPointCurveIsDrawn() throws Exception {
		JFrame frame = new JFrame();
		try {
			rmsvelApp app = openView(vtcubeFile(30, 50, 6), frame);
			app.view.cLayerDoc.addNewLayer2(strand(0, 0.04f, 29, 0.04f), 2000, false, 1);
			SwingUtilities.invokeAndWait(() -> app.view.pickView.drawLineCurveMain(app.view.cLayerDoc, false, app.view.colorBar));
			com.quavilio.jcarnac2d.model.shapes.cgPolyline curve =
					(com.quavilio.jcarnac2d.model.shapes.cgPolyline) app.view.pickView.curveLayer.getShape(0);
			assertEquals(2, curve.getSize());
			assertEquals(0, curve.getXAt(0), 0);
			assertEquals(29, curve.getXAt(1), 0);
		} finally {
			frame.dispose();
		}
	}

	/**
	 * Smooth Model pressed again while it smooths, on the model of all picks and on the RMS field
	 * of the main strands: the second press finds the button off, so the field is smoothed once.
	 */
	@Test(timeout = 30000)
	public void smoothModelPressedTwiceSmoothsOnce() throws Exception {
		JFrame frame = new JFrame();
		try {
			rmsvelApp app = openView(vtcubeFile(30, 50, 6), frame);
			app.view.cLayerDoc.addNewLayer2(strand(0, 0.04f, 29, 0.04f), 2000, false, 1);
			app.view.cLayerDoc.addNewLayer2(strand(0, 0.12f, 29, 0.12f), 3000, false, 2);
			java.lang.reflect.Method build = rmsvelView.class.getDeclaredMethod("buildAllModel");
			build.setAccessible(true);
			build.invoke(app.view);
			java.lang.reflect.Method smooth = AllModelPlot.class.getDeclaredMethod("smoothData", float[][].class);
			smooth.setAccessible(true);
			float[][] once = copy(app.view.allplot.getVelocity());
			smooth.invoke(app.view.allplot, (Object) once);
			pressTwice(app.view, app.view.allplot.getVelocity(), once);

			build = rmsvelView.class.getDeclaredMethod("buildAndDisplayVelocity", LayerModelDoc.class, int.class);
			build.setAccessible(true);
			build.invoke(app.view, app.view.cLayerDoc, 4);
			app.view.displayType = 4;
			once = copy(app.view.cLayerDoc.model.rmsVelocity);
			LayerFieldModel.smooth(once, 5, 5);
			pressTwice(app.view, app.view.cLayerDoc.model.rmsVelocity, once);
		} finally {
			frame.dispose();
		}
	}

	/** Presses Smooth Model twice at once and checks the field against the field smoothed once. */
	private static void pressTwice(rmsvelView view, float[][] field, float[][] once) throws Exception {
		javax.swing.JButton b = view.toolBar.getSmoothModelButton();
		SwingUtilities.invokeAndWait(() -> {
			b.setEnabled(true);   // as opening the VTCUBE leaves it
			synchronized (b.getTreeLock()) {   // a task turning the button off itself waits for this
				b.doClick(0);
				b.doClick(0);
			}
		});
		while (!b.isEnabled())
			Thread.sleep(50);
		for (int i = 0; i < field.length; i++)
			org.junit.Assert.assertArrayEquals(once[i], field[i], 0);
	}

	private static float[][] copy(float[][] a) {
		float[][] c = new float[a.length][];
		for (int i = 0; i < a.length; i++)
			c[i] = a[i].clone();
		return c;
	}

	/**
	 * Stack VTCUBE Files stacks the files listed when Apply is pressed: moving one back to the
	 * available list while the stack runs leaves it in that stack.
	 */
	@Test(timeout = 30000)
	public void stackTakesTheFilesListedAtApply() throws Exception {
		File dir = java.nio.file.Files.createTempDirectory("rmsvel_stack").toFile();
		FileNameManager.projectName = new File(dir, "line.prj").getPath();
		for (int k = 1; k <= 2; k++) {   // 1000 traces of one sample; the last holds k
			RandomAccessFile raf = new RandomAccessFile(new File(dir, "line_vtcube_" + k + ".sgy"), "rw");
			raf.setLength(3600 + 1000 * 244);
			raf.seek(3714); raf.writeShort(1);
			raf.seek(3600 + 999 * 244 + 240); raf.writeFloat(k);
			raf.close();
		}
		SelectVtcubeDialog d = new SelectVtcubeDialog(null);
		SwingUtilities.invokeAndWait(() -> {
			JList<?> available = ClusterRun.find(d.getContentPane(), JList.class);
			available.setSelectedIndices(new int[] {0, 1});
			ClusterRun.button(d.getContentPane(), ">>").doClick();
			ClusterRun.button(d.getContentPane(), "Apply").doClick();
			JList<?> selected = ClusterRun.find((Container) d.getContentPane().getComponent(5), JList.class);
			selected.setSelectedIndex(0);
			ClusterRun.button(d.getContentPane(), "<<").doClick(0);
		});
		assertEquals("Finished", ClusterRun.message(20));
		RandomAccessFile out = new RandomAccessFile(new File(dir, "line_vtcube_stack.sgy"), "r");
		out.seek(3600 + 999 * 244 + 240);
		assertEquals(3, out.readFloat(), 0);
		out.close();
		d.dispose();
	}

	/**
	 * Extract SEGY Image when the velocity-scan file can no longer be read: the error is shown,
	 * and the image extracted before stays as it was instead of being replaced.
	 */
	@Test(timeout = 30000)
	public void failedExtractionKeepsTheImage() throws Exception {
		File cube = vtcubeFile(30, 50, 6);
		File image = new File(cube.getPath().replaceAll("\\.sgy$", "_image.sgy"));
		image.deleteOnExit();
		java.nio.file.Files.write(image.toPath(), "old".getBytes());
		JFrame frame = new JFrame();
		try {
			rmsvelApp app = openView(cube, frame);
			java.lang.reflect.Field bar = com.torvatec.gui.framework.App.class.getDeclaredField("statusBar");
			bar.setAccessible(true);
			bar.set(app, new StatusBar());
			cube.delete();
			float[][] velocity = new float[30][50];
			for (float[] v : velocity)
				java.util.Arrays.fill(v, 1700);
			ExtracSEGYImageDialog[] d = new ExtracSEGYImageDialog[1];
			SwingUtilities.invokeAndWait(() -> {
				d[0] = new ExtracSEGYImageDialog(frame, app, image.getPath(), velocity, 10);
				ClusterRun.button(d[0].getContentPane(), " Apply ").doClick();
			});
			assertTrue(ClusterRun.message(20).startsWith("Error"));
			assertEquals("old", new String(java.nio.file.Files.readAllBytes(image.toPath())));
			d[0].dispose();
		} finally {
			frame.dispose();
		}
	}

	/** RMSVEL behind the licence check with the VTCUBE open and plotted in its view, in frame. */
	private static rmsvelApp openView(File cube, JFrame frame) throws Exception {
		rmsvelApp app = (rmsvelApp) sun.reflect.ReflectionFactory.getReflectionFactory().newConstructorForSerialization(
				rmsvelApp.class, DocumentApp.class.getConstructor(String.class)).newInstance("RMSVEL");
		app.doc = new rmsvelDoc();
		app.doc.open(cube.getPath());
		SwingUtilities.invokeAndWait(() -> {
			app.view = new rmsvelView(app, new StatusBar());
			frame.add(app.view);
			frame.setSize(1200, 730);
			frame.setVisible(true);
			app.view.setLayerDoc();
			app.view.plotParameters.setParameters(6, 30, 50, 0.004f, app.view.frameW, app.view.frameH);
			app.view.runPlot();
		});
		return app;
	}

	private static Line strand(float x1, float y1, float x2, float y2) {
		Line line = new Line();
		line.addMasterPoint(x1, y1);
		line.addMasterPoint(x2, y2);
		line.addViewPoint(x1, y1);
		line.addViewPoint(x2, y2);
		return line;
	}

	/**
	 * A VTCUBE with only the header fields the velocity panels are read from.
	 */
	private static rmsvelDoc vtcube(int nReceiver, int nSamples, int nPanel) throws Exception {
		rmsvelDoc doc = new rmsvelDoc();
		doc.sgyInfo = new SgeyFileInformation(vtcubeFile(nReceiver, nSamples, nPanel).getPath());
		return doc;
	}

	/** The VTCUBE's file, its traces of zeros. */
	private static File vtcubeFile(int nReceiver, int nSamples, int nPanel) throws Exception {
		File f = File.createTempFile("vtcube", ".sgy");
		f.deleteOnExit();
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(3600 + (long) nPanel * nReceiver * (240 + 4 * nSamples));
		raf.seek(3212); raf.writeShort(nReceiver);
		raf.seek(3216); raf.writeShort(4000);
		raf.seek(3220); raf.writeShort(nSamples);
		raf.seek(3224); raf.writeShort(5);
		raf.seek(3226); raf.writeShort(1500);
		raf.writeShort(1500 + 100 * (nPanel - 1));
		raf.writeShort(100);
		raf.writeShort(nPanel);
		raf.close();
		return f;
	}

	/** A positive coordinate scaler multiplies, as in SEG-Y: 100 with receiver X 25 gives 2500. */
	@Test
	public void positiveCoordinateScalerMultiplies() throws Exception {
		File f = vtcubeFile(4, 10, 5);
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.seek(3600 + 0x46); raf.writeShort(100);
		raf.seek(3600 + 0x50); raf.writeInt(25);
		raf.close();
		assertEquals(2500, new SgeyFileInformation(f.getPath()).minX, 0);
	}

	/**
	 * The model of all picks on a VTCUBE starting at 0.1 s, with XT strands of 2000 at 0.12 s and
	 * 3000 at 0.18 s: sample 25 (0.1 s + 25 * 0.004 s = 0.2 s) lies below both and holds 3000.
	 */
	@Test
	public void allPicksModelCountsSamplesFromMinimumTime() throws Exception {
		File f = vtcubeFile(30, 50, 6);
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.seek(3324); raf.writeFloat(100);   // minimum time 100 ms
		raf.close();
		JFrame frame = new JFrame();
		try {
			rmsvelApp app = openView(f, frame);
			app.view.cLayerDoc.addNewLayer2(strand(0, 0.12f, 29, 0.12f), 2000, false, 1);
			app.view.cLayerDoc.addNewLayer2(strand(0, 0.18f, 29, 0.18f), 3000, false, 2);
			java.lang.reflect.Method build = rmsvelView.class.getDeclaredMethod("buildAllModel");
			build.setAccessible(true);
			build.invoke(app.view);   // off the event thread, as Build All Model runs it
			assertEquals(3000, app.view.allplot.getVelocity()[10][25], 1);
		} finally {
			frame.dispose();
		}
	}
}
