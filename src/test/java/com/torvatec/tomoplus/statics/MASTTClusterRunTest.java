package com.torvatec.tomoplus.statics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.format.Statics2DFile;
import com.torvatec.format.Statics2DFileType;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * Statics ▸ MASTT Reflection, Apply with the project's saved parameters: mastt_mpi runs through
 * mpirun, the dialog follows its counter file to the end, and the statics file it shows is read
 * back by the statics reader with every shot of the line.
 */
public class MASTTClusterRunTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@Test
	public void staticsAreComputedOnTheCluster() throws Exception {
		File in = run.line("proj_cmp.sgy");
		File sts = new File(run.getRoot(), "proj_mastt.sts");
		run.write("proj_mastt.par", "$MASTT\n<T>MASTT Reflection Residual Statics</T>\n"
				+ "<H>General parameters for MASTT include</H>\n\n"
				+ "#Input SEGY File (NMO-Corrected CMP Gathers) [B,sgy]\n" + in.getPath() + "\n\n"
				+ "#Output Statics File [B,sts]\n" + sts.getPath() + "\n\n"
				+ "#Maximum Statics Shift (ms) [F1]\n12\n\n#Number of Iterations [I1]\n2\n\n"
				+ "#Offset Range  [F2]\n0 300\n\n#Time Window (ms) [F2]\n200 700\n\n"
				+ "#Local Disk Directory [B, *]\n" + run.getRoot().getPath() + "\n\n&MASTT\n");
		MASTTReflectionDialog[] d = new MASTTReflectionDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			d[0] = new MASTTReflectionDialog(run.frame, 0);
			d[0].setVisible(true);
		});
		SwingUtilities.invokeAndWait(() -> ClusterRun.button(d[0].getContentPane(), "Apply").doClick());

		assertEquals("MASTT Reflection has been completed.", ClusterRun.message(60));
		Statics2DFile f = new Statics2DFile(sts, new Statics2DFileType(Statics2DFileType.TOMOPLUS));
		f.read();
		assertEquals(6, f.data1.length);
		assertTrue(Math.abs(f.getTimeMin()) <= 12 && Math.abs(f.getTimeMax()) <= 12);
	}
}
