/*
 * Exercises the statics viewer with small files written through the ClusterRun rule: residual
 * plots loaded by displayWindowTT, the progress bar set from a TimePlot, per-shot receiver counts
 * read by TravelTimeDoc, a colour-model menu click with nothing loaded, and a StaticsDoc save.
 * Each viewer test builds a fresh StaticsControlPanel and takes its app. A load or save that ends
 * in an error runs on its own thread. The test then waits on ClusterRun.message for the reported
 * text and joins the thread afterwards.
 */
package com.torvatec.tomoplus.statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvatec.format.Statics2DFileType;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * The statics viewer of the Statics module (StaticsPlotApp in a StaticsPlotFrame): residual plots
 * of ".tt" files, their colour models, and saving the statics shown.
 */
public class StaticsPlotAppTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	/** The viewer as the Statics module opens it, empty. */
	private StaticsPlotApp viewer() throws Exception {
		StaticsControlPanel[] p = new StaticsControlPanel[1];
		// The panel is built with invokeAndWait so its Swing components are created on the event
		// thread. The one-element array carries the result out of the lambda.
		SwingUtilities.invokeAndWait(() -> p[0] = new StaticsControlPanel());
		return p[0].app;
	}

	/** A residual plot of two shots (x 0 and 100) with two receivers each, times t0..t0+0.003 s. */
	private File residuals(String name, float t0) throws Exception {
		// With t0 = 0.010 the four receiver times are 0.010, 0.011, 0.012 and 0.013, so the file's
		// minimum time is t0 and its maximum is t0 + 0.003.
		return run.write(name, String.join("\n", Arrays.asList("2 0", "1 2 0 0", "11 10 0 " + t0,
				"12 20 0 " + (t0 + 0.001f), "2 2 100 0", "11 10 0 " + (t0 + 0.002f), "12 20 0 " + (t0 + 0.003f))));
	}

	@Test
	public void aSecondResidualPlotShowsTheSecondFile() throws Exception {
		StaticsPlotApp app = viewer();
		app.displayWindowTT(residuals("a.tt", 0.010f).getPath());
		assertEquals(0.010f, app.originMinTime, 1e-6f);

		app.displayWindowTT(residuals("b.tt", 0.050f).getPath());
		assertEquals(0.050f, app.originMinTime, 1e-6f);
		// The maximum of 0.053 is 0.050 + 0.003 from b.tt, which shows that doc1 now holds the
		// second file and not a.tt.
		assertEquals(0.053f, app.view.doc1.getMaxTime(), 1e-6f);
	}

	@Test
	public void theResidualPlotSetsTheProgressBar() throws Exception {
		StaticsPlotApp app = viewer();
		app.displayWindowTT(residuals("a.tt", 0.010f).getPath());
		// The plot is taken as the second component of mainPanel, and a fraction of 0.5 must show
		// as 50 on the bar.
		SwingUtilities.invokeAndWait(() -> ((TimePlot) app.view.mainPanel.getComponent(1)).setStatusBar(0.5f));
		assertEquals(50, app.view.getStatusBar().getProgressBar().getValue());
	}

	@Test
	public void eachShotKeepsItsOwnReceiverCount() throws Exception {
		// shot 1 with one receiver, shot 2 with two; the rows are read back last shot first
		TravelTimeDoc doc = new TravelTimeDoc(run.write("c.tt", String.join("\n", Arrays.asList("2 0",
				"1 1 0 0", "11 10 0 0.01", "2 2 100 0", "11 10 0 0.02", "12 20 0 0.03"))).getPath(), null);
		assertEquals(2, doc.getShotId(0));
		assertEquals(2, doc.getNumberOfReceivers(0));
		assertEquals(1, doc.getShotId(1));
		assertEquals(1, doc.getNumberOfReceivers(1));
	}

	@Test
	public void aResidualPlotThatCannotBeReadEndsTheLoad() throws Exception {
		StaticsPlotApp app = viewer();
		// The second row carries only three fields where receiver rows have four, so the read of
		// this file fails.
		File bad = run.write("bad.tt", "2 0\n1 2 0 0\n11 10 0\n");
		Thread t = new Thread(() -> app.displayWindowTT(bad.getPath()));
		t.start();
		assertTrue(ClusterRun.message(30).startsWith("Error occurs in opening file"));
		// The join is bounded so that a load which kept waiting after the error fails the
		// assertion below instead of hanging the test.
		t.join(5000);
		assertFalse("the load still waits", t.isAlive());
	}

	@Test
	public void aColourModelBeforeAnyResidualPlotChangesNothing() throws Exception {
		StaticsPlotApp app = viewer();
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < app.plotFrame.getJMenuBar().getMenuCount(); i++)
				for (java.awt.Component c : app.plotFrame.getJMenuBar().getMenu(i).getMenuComponents())
					if (c instanceof JMenuItem && "Rainbow BR".equals(((AbstractButton) c).getText()))
						((JMenuItem) c).doClick();
		});
		// 3 is the colour model the fresh view holds, and a Rainbow BR click with no residual plot
		// loaded must leave it there.
		assertEquals(3, app.view.colorModel);
	}

	@Test
	public void savingOnAFullDiskIsReported() throws Exception {
		StaticsDoc doc = new StaticsDoc();
		doc.open(run.write("s.sts", "1    1\n101 5.0 0.0 -10.000 0.0 0.0\n102 15.0 0.0 -12.000 0.0 0.0\n").getPath(),
				new Statics2DFileType(Statics2DFileType.TOMOPLUS));
		doc.read();
		assertEquals(1, doc.getData1().length);
		// On Linux, /dev/full opens for writing, but every write to it fails with no space left,
		// which gives the full-disk case.
		Thread t = new Thread(() -> doc.saveData("/dev/full"));
		t.start();
		assertTrue(ClusterRun.message(10).startsWith("Error: To save data"));
		t.join(5000);
	}
}
