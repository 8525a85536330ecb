package com.torvatec.thrustLine.stats.applystatics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.FileNameManager;
import com.torvatec.util.Point;
import com.torvatec.format.Statics2DFile;
import com.torvatec.format.Statics2DFileType;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * STATS ▸ Apply on a project: stats_mpi runs through mpirun with the saved parameters, the dialog
 * follows its counter file to the end; the surface-consistent statics it writes are read back by
 * the statics reader, one value per shot, small for a line without statics.
 */
public class StatsClusterRunTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	/** Zero-offset stack of the line's two reflectors at every midpoint (12.5 m apart). */
	private File pilot(String name) throws Exception {
		File f = new File(run.getRoot(), name);
		DataOutputStream o = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
		int ns = 251;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(3600);
		b.putShort(3212, (short) 44).putShort(3216, (short) 4000).putShort(3220, (short) ns).putShort(3224, (short) 5);
		o.write(b.array());
		for (int k = 0; k < 44; k++) {
			int x10 = 10125 + 125 * k;
			java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(240);
			h.putInt(0, k + 1).putInt(20, k + 1).putShort(70, (short) -10).putInt(72, x10).putInt(80, x10);
			h.putShort(114, (short) ns).putShort(116, (short) 4000);
			o.write(h.array());
			for (int i = 0; i < ns; i++) {
				double v = 0;
				for (double t0 : new double[] {0.3, 0.6}) {
					double a = Math.PI * 25 * (i * 0.004 - t0);
					v += (1 - 2 * a * a) * Math.exp(-a * a);
				}
				o.writeFloat((float) v);
			}
		}
		o.close();
		return f;
	}

	@Test
	public void statisticsAreComputedOnTheCluster() throws Exception {
		File in = run.line("proj_prep_01.sgy");
		File stack = pilot("proj_stack.sgy");
		File model = run.model("proj_rmsvel.mdl", 30, 26, 25f, 0.04f);
		File sts = new File(run.getRoot(), "proj_stats.sts");
		applystaticsApp[] app = new applystaticsApp[1];
		SwingUtilities.invokeAndWait(() -> app[0] = new applystaticsApp(run.frame, stack.getPath(), null));
		Parameters p = app[0].parms;
		p.inPrepSegyFileName = in.getPath();
		p.inStackSegyFileName = stack.getPath();
		p.inVelocityFileName = model.getPath();
		p.inHorizonFileName = "";
		p.outStaticsFileName = sts.getPath();
		p.outTraceFileName = new File(run.getRoot(), "proj_stats.3dttb").getPath();
		p.finalDatum = 0;
		p.repVelocity = 2000;
		p.bpfLow1 = 5;
		p.bpfLow2 = 10;
		p.bpfHigh1 = 40;
		p.bpfHigh2 = 60;
		p.limit = 50;
		p.timeShift = 20;
		p.cpus = 1;
		p.workingDirectory = run.getRoot().getPath();
		// as the dialog saves them: beside the output statics and as the project's copy
		assertTrue(p.save(FileNameManager.getFileName(sts.getPath(), "_stats.par")));
		assertTrue(p.save(FileNameManager.getFileName("_stats.par")));
		SwingUtilities.invokeAndWait(() -> new RunCluster(app[0], 0));

		assertEquals("Reflection Statics has been completed.", ClusterRun.message(90));
		Statics2DFile f = new Statics2DFile(sts, new Statics2DFileType(Statics2DFileType.TOMOPLUS));
		f.read();
		assertEquals(6, f.data1.length);
		for (Point s : f.data1)
			assertTrue("shot static " + s.y, Math.abs(s.y) < 4);
	}
}
