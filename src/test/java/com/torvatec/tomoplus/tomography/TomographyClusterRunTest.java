package com.torvatec.tomoplus.tomography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * Tomography ▸ Apply on the cluster: rc.tomo2d starts tomo2d with the control file the run
 * writes, the progress dialog follows the counter file iteration by iteration to the finished
 * status, plots the misfit of each iteration and reloads the output model; the misfit history
 * the run leaves is loaded back as the inversion progress.
 */
public class TomographyClusterRunTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@Test
	public void tomographyRunsIterationByIteration() throws Exception {
		File model = run.model("proj_init.mdl", 21, 11, 50f, 50f);
		StringBuilder tt = new StringBuilder("3 1\n");
		for (int s = 0; s < 3; s++) {
			float sx = 1000 + 500 * s;
			tt.append(s + 1).append(" 10\n").append(sx).append(" 0\n");
			for (int r = 0; r < 10; r++) {
				float rx = 1000 + 100 * r + 50;
				tt.append(r + 1).append(' ').append(rx).append(" 0 ").append(Math.abs(rx - sx) / 1900f).append('\n');
			}
		}
		File picks = run.write("proj.tt", tt.toString());
		File out = new File(run.getRoot(), "proj_tomo.mdl");
		Tomography[] app = {SaveParametersTest.open(run)};
		TomographyParms p = new TomographyParms();
		p.inModelFileName = model.getPath();
		p.inTimeFileName = picks.getPath();
		p.iterationCount = 3;
		p.smoothing = 1;
		p.minVelocity = 1500;
		p.maxVelocity = 3000;
		p.outModelFileName = out.getPath();
		p.analysisType = new AnalysisType(1);
		p.smoothingRatio = 1;
		p.dx = 50;
		p.dz = 50;
		p.maxMemory = 1000;
		p.cpuCount = 1;
		p.tomoWorkingDirectory = run.getRoot().getPath();
		p.maxOffset = 5000;
		new ProgressDialog(app[0], p, false);

		assertEquals(" Tomography has been completed.", ClusterRun.message(60));
		// the dialog plots every iteration before the finished status ends it
		assertEquals(3, app[0].progressPlot.tomographyParms.Misfit.size());
		// straight rays at 2000 m/s against picks made at 1900 m/s: an RMS misfit of 13 ms
		float misfit = app[0].progressPlot.tomographyParms.Misfit.get(0);
		assertEquals(13.1f, misfit, 0.2f);
		File history = new File(run.getRoot(), "proj_tomo.hst");
		for (int i = 0; i < 50 && !history.isFile(); i++)
			Thread.sleep(100);
		assertTrue(history.isFile());
		BufferedReader r = new BufferedReader(new FileReader(out));
		assertEquals("21 11 50.0 50.0 1000.0 0.0 1", r.readLine().trim().replaceAll("\\s+", " "));
		r.close();
		// Load Inversion Progress reads the run's misfit history from proj_tomo.log
		SwingUtilities.invokeAndWait(() -> app[0].parmRms(new File(run.getRoot(), "proj_tomo").getPath()));
		assertEquals(3, ((ProgressPlot) app[0].progressPanel.getComponent(0)).tomographyParms.Misfit.size());
	}
}
