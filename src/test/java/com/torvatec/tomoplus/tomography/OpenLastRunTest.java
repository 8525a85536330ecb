package com.torvatec.tomoplus.tomography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.thrustLine.pstm.ClusterRun;
import com.torvatec.tomoplus.traveltime.TravelTimePlot;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * TOMO opened on a project whose last run wrote its output model under a name without an
 * extension: the run's misfit history and per-shot RMS misfit are shown beside the models.
 */
public class OpenLastRunTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@Test
	public void lastRunOfAnOutputWithoutExtensionIsShown() throws Exception {
		TomographyParms p = new TomographyParms();
		p.inModelFileName = run.model("proj_init.mdl", 21, 11, 50f, 50f).getPath();
		p.outModelFileName = run.model("proj_tomo", 21, 11, 50f, 50f).getPath();
		p.save(new File(run.getRoot(), "proj_01_tomo.parm").getPath());
		run.write("proj_tomo.log", " Iteration  RMS misfit (ms)\n1 13.1\n2 6.5\n\n");
		run.write("proj_tomo_rms.tt", "2 1\n1 1\n1000 0\n1 1000 0 0.0131\n2 1\n1500 0\n2 1500 0 0.0065\n");

		Tomography[] app = new Tomography[1];
		SwingUtilities.invokeAndWait(() -> app[0] = TomographyFrame.createApp(run.frame));
		boolean shown = false;
		for (int i = 0; i < 100 && !shown; i++) {
			Thread.sleep(100);
			shown = app[0].progressPanel != null && app[0].progressPanel.getComponentCount() > 0
					&& app[0].progressPanel.getComponent(0) instanceof ProgressPlot
					&& app[0].timePanel.getComponentCount() > 0;
		}
		assertTrue("misfit history and RMS shown", shown);
		assertEquals(2, ((ProgressPlot) app[0].progressPanel.getComponent(0)).tomographyParms.Misfit.size());
		assertTrue(app[0].timePanel.getComponent(0) instanceof TravelTimePlot);
	}
}
