package com.torvatec.thrustLine.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicView;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.thrustLine.pstm.ClusterRun;
import com.torvatec.util.Line;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * STATS pilot-stack editing: the SEG-Y a user opens, edits, restores and saves, and the snap of a
 * horizon's picks to the zero crossing; the refraction stack residual dialog's first display.
 */
public class StatsDocTest {
	@Rule
	public ClusterRun tmp = new ClusterRun();

	/** n traces of 10 samples at 4 ms (IEEE floats); sample i of trace k holds k + i/10. */
	private File segy(int n) throws Exception {
		File f = tmp.newFile("line_stats_pilot.sgy");
		RandomAccessFile o = new RandomAccessFile(f, "rw");
		o.seek(3216);
		o.writeShort(4000);
		o.seek(3220);
		o.writeShort(10);
		o.seek(3224);
		o.writeShort(5);
		for (int k = 0; k < n; k++) {
			o.seek(3600L + 280L * k + 240);
			for (int i = 0; i < 10; i++)
				o.writeFloat(k + i / 10f);
		}
		o.close();
		return f;
	}

	/** Saved over the file it was opened from, the edited stack is kept in that file. */
	@Test
	public void savingOverTheOpenFileKeepsIt() throws Exception {
		File f = segy(2);
		StatsDoc doc = new StatsDoc(null, null);
		assertTrue(doc.loadSegyData(f.getPath()));
		doc.mSegyTraces[1][2] = 7f;
		Thread t = new Thread(() -> doc.saveSegyData(f.getPath()));
		t.start();
		ClusterRun.answer(t);
		StatsDoc saved = new StatsDoc(null, null);
		assertTrue(saved.loadSegyData(f.getPath()));
		assertEquals(2, saved.nx);
		assertEquals(7f, saved.inputTraces[1][2], 0f);
		assertEquals(1.5f, saved.inputTraces[1][5], 1e-6f);
	}

	/** A restore rectangle that starts left of the first trace restores from the first trace on. */
	@Test
	public void restoreFromBeforeTheFirstTrace() throws Exception {
		StatsDoc doc = new StatsDoc(null, null);
		assertTrue(doc.loadSegyData(segy(3).getPath()));
		doc.mSegyTraces[0][3] = 9f;
		doc.mSegyTraces[1][3] = 9f;
		doc.restoreData(0.5f, 0f, 1.5f, 0.036f);
		assertEquals(0.3f, doc.mSegyTraces[0][3], 1e-6f);
		assertEquals(9f, doc.mSegyTraces[1][3], 0f);
	}

	/** A pick snaps to the sample of the crossing that lies nearer zero. */
	@Test
	public void zeroSnapTakesTheSampleNearerZero() {
		float[][] trace = { { 0f, 0f, 0f, -0.95f, 0.1f, 1f, 0.8f, 0.5f, 0.2f, 0f } };
		Line line = new Line();
		line.addViewPoint(1f, 0f, 0.0202f);
		new StatsDoc(null, null).snapZero(line, 40, trace, 0f, 0.004f, 10);
		assertEquals(0.016f, line.getViewPoint(0).z, 1e-6f);
	}

	/** A horizon copied from another keeps its master through a delete, its undo and a save. */
	@Test
	public void undoKeepsTheMasterOfACopiedHorizon() throws Exception {
		File f = tmp.newFile("line.pline");
		Files.write(f.toPath(), ("number_of_slices 1\nnLayer 2\n"
				+ "Line1 master: 0 id: 1 width: 20\n2\n1 0 0 0.1\n5 0 0 0.1\n2\n1 0 0 0.1\n5 0 0 0.1\n"
				+ "Line2 master: 1 id: 2 width: 20\n2\n1 0 0 0.2\n5 0 0 0.2\n2\n1 0 0 0.2\n5 0 0 0.2\n").getBytes());
		LayerDoc doc = new LayerDoc(null, null, null, f.getPath(), null, 0f, 4f, 0f, 0.4f, 1f, 0.004f, 5, 100, 0);
		assertTrue(doc.deleteLayer(3f, 0.2f));
		assertTrue(doc.getUndoSet());
		doc.saveLines(f.getPath());
		LayerDoc saved = new LayerDoc(null, null, null, f.getPath(), null, 0f, 4f, 0f, 0.4f, 1f, 0.004f, 5, 100, 0);
		assertEquals(1, saved.getLineFromID(2).masterID);
	}

	/** Save SEGY As onto an existing file asks before replacing it. */
	@Test
	public void saveAsOverAnExistingFileAsksFirst() throws Exception {
		tmp.write("proj_stats_plot.parm", "SegyFileName  " + segy(2) + "\n");
		File old = tmp.newFile("old_stats_pilot.sgy");
		StatsApp[] app = new StatsApp[1];
		SwingUtilities.invokeAndWait(() -> app[0] = new StatsApp(tmp.frame, new StatusBar(), 400, 300));
		for (int i = 0; i < 100 && app[0].plot == null; i++)
			Thread.sleep(100);
		SwingUtilities.invokeLater(() -> app[0].saveAsProject());
		JFileChooser chooser = null;
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (chooser == null && w.isShowing())
					chooser = ClusterRun.find(w, JFileChooser.class);
		}
		JFileChooser c = chooser;
		SwingUtilities.invokeAndWait(() -> {
			c.setSelectedFile(old);
			c.approveSelection();
		});
		assertTrue(ClusterRun.message(5).contains("Already exists"));
	}

	/** A file cut short, opened over a shown one, is refused and leaves the shown stack in place. */
	@Test
	public void failedOpenKeepsTheShownStack() throws Exception {
		File f = segy(2);
		tmp.write("proj_stats_plot.parm", "SegyFileName  " + f + "\n");
		StatsApp[] app = new StatsApp[1];
		SwingUtilities.invokeAndWait(() -> app[0] = new StatsApp(tmp.frame, new StatusBar(), 400, 300));
		for (int i = 0; i < 100 && app[0].plot == null; i++)
			Thread.sleep(100);
		java.lang.reflect.Method open = StatsApp.class.getDeclaredMethod("openTask", String.class);
		open.setAccessible(true);
		String bad = tmp.write("bad_stats_pilot.sgy", "short").getPath();
		Thread t = new Thread(() -> {
			try {
				open.invoke(app[0], bad);
			} catch (Exception e) {}
		});
		t.start();
		ClusterRun.answer(t);
		assertEquals(f.getPath(), app[0].doc.segyFileName);
		assertEquals(2, app[0].doc.nx);
	}

	/**
	 * Opened with saved parameters whose CSG and CRG stacks exist, the dialog shows both stacks
	 * through the listener its caller sets once the dialog is built.
	 */
	@Test
	public void refractionDialogShowsSavedStacksThroughItsListener() throws Exception {
		File in = new File(tmp.getRoot(), "line.sgy");
		tmp.write("proj_stats_refraction_stack_residual.parm", "Input_Refraction_LMO_Gathers  " + in + "\n");
		tmp.newFile("line_csg_stack.sgy");
		tmp.newFile("line_crg_stack.sgy");
		String[] shown = new String[1];
		RefractionStackResidualDialog.Listener l = new RefractionStackResidualDialog.Listener() {
			public void statsSegyDisplay(String csg, String crg, String out) { shown[0] = csg + " " + crg; }
			public void statsSegyDisplay0(String csg, String crg) {}
			public void statsStsDisplay(String sts) {}
		};
		SwingUtilities.invokeAndWait(() -> {
			RefractionStackResidualDialog d = new RefractionStackResidualDialog(tmp.frame, 0);
			try {
				Thread.sleep(300); // the caller's own work before it sets the listener
			} catch (InterruptedException e) {}
			d.addListener(l);
		});
		for (int i = 0; i < 50 && shown[0] == null; i++)
			Thread.sleep(100);
		String stem = new File(tmp.getRoot(), "line").getPath();
		assertEquals(stem + "_csg_stack.sgy " + stem + "_crg_stack.sgy", shown[0]);
	}

	/** The one-plot horizon picker on f. */
	private StatsSegyDisplay display(File f) throws Exception {
		StatsSegyDisplay[] view = new StatsSegyDisplay[1];
		String sts = new File(tmp.getRoot(), "line.sts").getPath();
		SwingUtilities.invokeAndWait(() -> view[0] = new StatsSegyDisplay(tmp.frame, new StatusBar(), f.getPath(), sts, 400, 300));
		return view[0];
	}

	/**
	 * A step back clicked while a forward track still runs cuts the tracked line back to it, and
	 * the tracker's progress and lines reach the view on the event thread.
	 */
	@Test
	public void stepBackWhileTrackingCutsTheTrackedLine() throws Exception {
		System.loadLibrary("TomoPlusLibC");
		File f = segy(10);
		StatsSegyDisplay view = display(f);
		CountDownLatch started = new CountDownLatch(1), stepped = new CountDownLatch(1);
		List<Integer> lines = new Vector<>();
		boolean[] tracking = { false }, offEdt = { false };
		StatsDoc2 doc = new StatsDoc2(null, new StatsDoc2.Listener() {
			public void statusUpdate(float p) {
				if (!tracking[0]) return; // the load's own progress
				offEdt[0] |= !SwingUtilities.isEventDispatchThread();
				if (p <= 0) return;
				started.countDown();
				try { // a tracker thread calling here holds on until the step back was clicked
					if (!SwingUtilities.isEventDispatchThread()) stepped.await(2, TimeUnit.SECONDS);
				} catch (InterruptedException e) {}
			}
			public void statusUpdate(String msg) {}
			public void trackerUpdate(int type, double[] x, double[] t, int n) {
				offEdt[0] |= !SwingUtilities.isEventDispatchThread();
				lines.add(n);
			}
			public void trackerUpdate(int type) {}
		});
		doc.loadSegyData(f.getPath(), 1);
		doc.setTracker(view);
		doc.direction = 1;
		tracking[0] = true;
		doc.trackerRun(1, 0, 0.01f, 9, 0.01f); // forward click on trace 10
		assertTrue(started.await(5, TimeUnit.SECONDS));
		doc.trackerRun(1, 9, 0.01f, 5, 0.01f); // back to trace 6
		stepped.countDown();
		for (int i = 0; i < 50 && lines.size() < 2; i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(Arrays.asList(10, 6), lines);
		assertFalse(offEdt[0]);
	}

	/** Traces loaded after the tracker was set up are the ones it picks on, all of them. */
	@Test
	public void trackerPicksTracesLoadedAfterItsSetUp() throws Exception {
		File f = segy(3);
		StatsSegyDisplay view = display(f);
		StatsDoc2 doc = new StatsDoc2(null, view);
		doc.loadSegyData(f.getPath(), 1);
		doc.setTracker(view);
		RandomAccessFile o = new RandomAccessFile(f, "rw");
		o.setLength(3600L + 280L * 6); // three traces more
		o.close();
		assertTrue(doc.loadSegyData(f.getPath(), 1));
		doc.direction = 1;
		doc.lineRun(1, 0, 0.01f, 5, 0.02f);
		LayerDoc layers = new LayerDoc(null, null, null, null, view.parms1, 1f, 6f, 0f, 0.04f, 1f, 1f, 6, 1, 1);
		assertTrue(doc.buildLayer(1, layers));
		assertEquals(6, ((Line) layers.lineSet.get(0)).getViewPointCount());
	}

	/** A press on the horizon picker's plot at model position (trace x, time). */
	private static void press(StatsSegyDisplay view, double x, float time, int mask, int button) throws Exception {
		java.lang.reflect.Field plot = StatsSegyDisplay.class.getDeclaredField("plot1");
		plot.setAccessible(true);
		cgSeismicView v = ((cgSeismicPlot) plot.get(view)).getView();
		Point2D p = v.getTransformation().transform(new Point2D.Double(x, time), null);
		java.awt.Point o = v.getViewPosition();
		SwingUtilities.invokeAndWait(() -> v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), mask, (int) p.getX() - o.x, (int) p.getY() - o.y, 1, false, button)));
	}

	/**
	 * Tracker: shift-clicks on the first and the last trace, then a right click, make a horizon
	 * on every trace from 1 to the last, at the clicked times and straight between them.
	 */
	@Test
	public void trackerLineRunsFromTheFirstToTheLastTrace() throws Exception {
		StatsSegyDisplay view = display(segy(4));
		SwingUtilities.invokeAndWait(() -> view.tracker()); // toolbar: Tracker
		int shift = InputEvent.SHIFT_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK;
		press(view, 1, 0.01f, shift, MouseEvent.BUTTON1);
		press(view, 4, 0.022f, shift, MouseEvent.BUTTON1);
		press(view, 4, 0.022f, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
		java.lang.reflect.Field layers = StatsSegyDisplay.class.getDeclaredField("layerDoc1");
		layers.setAccessible(true);
		Line line = (Line) ((LayerDoc) layers.get(view)).lineSet.get(0);
		assertEquals(4, line.getViewPointCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(i + 1, line.getViewPoint(i).x, 0f);
			assertEquals(0.01f + 0.004f * i, line.getViewPoint(i).z, 0.001f);
		}
	}
}
