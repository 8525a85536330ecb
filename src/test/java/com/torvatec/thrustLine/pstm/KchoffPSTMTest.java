package com.torvatec.thrustLine.pstm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * PSTM ▸ Kirchhoff, Apply on a project: the dialog writes its parameter file, runs pstm2d_mpi
 * through mpirun and follows the log to the end: the project's next PSTM stack of the
 * two-reflector line has its first reflector at 300 ms, the run is reported complete, PSTM_sgy fires and the history file is written; a run that
 * fails shows the program's PSTM ERROR line. (The dialog opens a terminal on the log, so the test
 * needs xterm.)
 */
public class KchoffPSTMTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@Before
	public void setUp() throws Exception {
		Assume.assumeTrue(new File("/usr/bin/xterm").canExecute());
	}

	private KchoffPSTM open(String rms, File out) throws Exception {
		File in = run.line("proj_prep_01.sgy");
		String[] v = {"Restart (1=True, 0=False) [C]", "0", "PSTM Option (1=Straight Ray, 2=Bend Ray, 3=Turning Ray, 4=VTI Ray) [I1]", "1",
			"Input SEGY File [B,sgy]", in.getPath(), "Migration Shot Range (Min, Max, Inc) [I3]", "1 6 1",
			"Max Input Data Length (ms) [I1]", "1000", "RMS Velocity File [B,mdl]", rms, "VTI Eta File [B,mdl]", "",
			"Bandpass (Hz) [F2]", "8 48", "Receiver Spacing [F1]", "25", "Migration Aperture [F1]", "2000",
			"True Amplitude (1=On, 0=Off) [C]", "0", "Datum and Replacement Velocity [F2]", "0 2000",
			"Topography File [B,lay]", "", "Migration Stack [B,sgy]", out.getPath(),
			"Output X-Range (Min, Max, Inc) [F3]", "1012.5  1600  25", "Output Time (Min, Max, Inc) [F3]", "0  1000  4",
			"Offset Range (Min, Max, Inc) [F3]", "0  600  200", "Stretch Limit (%) [F1]", "50", "Mute Angle (Degrees) [F1]", "45",
			"Maximum Available Memory (MB) [I1]", "1000", "Maximum Available Local Disk (MB) [I1]", "1000",
			"CPUs per Node [I1]", "1", "Number of Processors [I1]", "1", "Local Disk Directory [B]", run.getRoot().getPath(),
			"CRP Option (1=No, 2=Yes) [I1]", "1"};
		run.par("proj_pstm2d.par", "$PSTM\n<T>PSTM</T>\n<H>Help</H>", "&PSTM", v);
		PropertyChangeSupport pcs = new PropertyChangeSupport(this);
		pcs.addPropertyChangeListener(e -> events.append(e.getPropertyName()));
		SwingUtilities.invokeLater(() -> new KchoffPSTM(run.frame, run.frame, pcs, 0));
		KchoffPSTM d = (KchoffPSTM) ClusterRun.shown(KchoffPSTM.class, 20);
		SwingUtilities.invokeLater(() -> d.actionPerformed(new ActionEvent(d, 0, "apply")));
		return d;
	}

	private final StringBuilder events = new StringBuilder();

	@Test
	public void stackOfTheLineIsWrittenAndReported() throws Exception {
		File out = new File(run.getRoot(), "proj_pstm_01.sgy");
		open(run.model("rms.mdl", 20, 51, 25, 20).getPath(), out);
		assertEquals("PSTM has been completed", ClusterRun.message(60));
		for (int i = 0; i < 50 && events.length() == 0; i++)
			Thread.sleep(100); // the event follows the closed message
		assertEquals("PSTM_sgy", events.toString());
		assertTrue(new File(run.getRoot(), "proj_pstm_01.hst").isFile());
		assertEquals(75, (int) ClusterRun.peak(out, 10)[0]);
	}

	@Test
	public void failedRunShowsTheProgramsError() throws Exception {
		File out = new File(run.getRoot(), "proj_pstm_01.sgy");
		open(run.write("rms.mdl", "").getPath(), out);
		String msg = ClusterRun.message(60);
		assertTrue(msg, msg.startsWith("PSTM ERROR"));
		assertEquals("", events.toString());
	}
}
