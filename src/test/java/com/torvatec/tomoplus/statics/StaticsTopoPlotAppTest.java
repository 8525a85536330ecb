package com.torvatec.tomoplus.statics;

import static org.junit.Assert.assertEquals;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * The datuming-depth viewer that Build Variable Datum opens on the datum file it wrote
 * (StaticsTopoPlotApp in a StaticsTopoPlotFrame), and its interval smoothing.
 */
public class StaticsTopoPlotAppTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@Test
	public void smoothingPastTheLastPointLeavesTheDatum() throws Exception {
		String datum = run.write("d.dat", "0 10\n10 20\n20 10\n30 20\n40 10\n").getPath();
		StaticsTopoPlotApp[] app = new StaticsTopoPlotApp[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				app[0] = new StaticsTopoPlotApp(datum);
				StaticsTopoPlotFrame f = new StaticsTopoPlotFrame(app[0]);
				f.setSize(800, 590);
				f.showCentered();
				app[0].view.setSmoothType(2);
				// a drag from x 50 to x 60, right of the last point at x 40
				app[0].view.smoothLine(50, 60);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		float[] y = {10, 20, 10, 20, 10};
		for (int i = 0; i < y.length; i++)
			assertEquals(y[i], app[0].getStaticsDoc().getData()[i].y, 0f);
	}

	@Test
	public void aPlotBuiltOnTheDatumDocumentShowsTheDatumOpened() throws Exception {
		String datum = run.write("d.dat", "0 10\n10 20\n20 10\n30 20\n40 10\n").getPath();
		StaticsTopoDoc doc = new StaticsTopoDoc();
		StaticsTopoPlot[] plot = new StaticsTopoPlot[1];
		SwingUtilities.invokeAndWait(() -> plot[0] = new StaticsTopoPlot(doc));
		doc.open(datum);
		// x 0 to 40 with its 10% margin
		for (int i = 0; i < 50 && plot[0]._xMax != 44; i++)
			Thread.sleep(100);
		assertEquals(-4f, plot[0]._xMin, 0f);
		assertEquals(44f, plot[0]._xMax, 0f);
		// a press and drag on it, with no smoothing tool, raise nothing on the event thread
		SwingUtilities.invokeAndWait(() -> {
			plot[0].mousePressed(new MouseEvent(plot[0]._plotView, MouseEvent.MOUSE_PRESSED, 0, 0, 20, 20, 1, false));
			plot[0].mouseDragged(new MouseEvent(plot[0]._plotView, MouseEvent.MOUSE_DRAGGED, 0, 0, 40, 20, 1, false));
		});
	}
}
