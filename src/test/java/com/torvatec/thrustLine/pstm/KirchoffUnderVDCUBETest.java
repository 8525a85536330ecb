package com.torvatec.thrustLine.pstm;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Properties;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * VDCUBE ▸ Kirchhoff, Apply on a project, with the model view answering the model request:
 * kvdcube_mpi runs through mpirun and the dialog follows its log; the cube has a depth panel per
 * scan velocity, the 2000 m/s panel puts the 0.3 s reflector at 300 m, and VDCUBE_update carries
 * the output name. (The dialog opens a terminal on the log, so the test needs xterm.)
 */
public class KirchoffUnderVDCUBETest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@Before
	public void setUp() throws Exception {
		Assume.assumeTrue(new File("/usr/bin/xterm").canExecute());
	}

	@Test
	public void velocityPanelsAreWrittenAndAnnounced() throws Exception {
		File in = run.line("proj_prep_01.sgy");
		File vel = run.model("proj_velmod_01.mdl", 20, 61, 25, 10);
		run.par("proj_kvdcube.par", "$KVDCUBE\n<T>Kirchhoff VDCUBE</T>\n<H>Help</H>", "&KVDCUBE",
			"Restart (1=True, 0=False) [C]", "0", "Input SEGY File [B,sgy]", in.getPath(),
			"Migration Shot Range (Min, Max, Inc) [I3]", "1 6 1", "Max Input Data Length (ms) [I1]", "1000",
			"Topography File* [B,sgy]", "", "Horizon File [B, lay]", "", "Velocity or Gradient Flag [I1]", "1",
			"Velocity or Gradient Range (Min, Max, Inc) [I3]", "1800 2200 200", "Output CIP Gather Increment [I1]", "10",
			"Velocity Model File [B,mdl]", vel.getPath(), "Velocity Model X-Range (Min, Max) [F2]", "1000 1475",
			"Velocity Model Grid Size (DX, DZ) [F2]", "25 10", "Traveltime Table Sampling Factor [I1]", "2",
			"Traveltime Option [I1]", "1", "Mute Angle (Degrees) [F1]", "45", "Bandpass (Hz) [F2]", "8 48",
			"Migration Aperture [F1]", "2000", "True Amplitude (1=On, 0=Off) [R]", "0", "Stretch Limit (%) [F1]", "50",
			"Receiver Spacing [F1]", "25", "Migration Stack [B,sgy]", "",
			"Output X-Range (Min, Max, Inc) [F3]", "1012.5  1600  25", "Output Z-Range (Min, Max, Inc) [F3]", "0 600 5",
			"Offset Sequence (Min, Max, Inc) [F3]", "0 600 200", "Maximum Available Memory (MB) [I1]", "1000",
			"Maximum Available Local Disk (MB) [I1]", "1000", "Local Disk Directory [B]", run.getRoot().getPath(),
			"CPUs per Node [I1]", "1", "Number of Processors [I1]", "1", "CRP Option (1=No, 2=Yes) [I1]", "1");
		String[] event = new String[1];
		PropertyChangeSupport pcs = new PropertyChangeSupport(this);
		pcs.addPropertyChangeListener(e -> {
			if (e.getNewValue() instanceof Properties) { // the model view's answer
				Properties m = (Properties) e.getNewValue();
				m.setProperty("minZ", "0");
				m.setProperty("loaded", "ok");
			} else if (e.getPropertyName().equals("VDCUBE_update"))
				event[0] = (String) e.getNewValue();
		});
		SwingUtilities.invokeLater(() -> new KirchoffUnderVDCUBE(run.frame, run.frame, new JRadioButton(), new JRadioButton(), pcs, null));
		KirchoffUnderVDCUBE d = (KirchoffUnderVDCUBE) ClusterRun.shown(KirchoffUnderVDCUBE.class, 20);
		SwingUtilities.invokeLater(() -> d.actionPerformed(new ActionEvent(d, 0, "apply")));

		assertEquals("Migration has been completed.", ClusterRun.message(60));
		for (int i = 0; i < 50 && event[0] == null; i++)
			Thread.sleep(100); // the event follows the closed message
		File out = new File(run.getRoot(), "proj_kvdcube_01.sgy");
		assertEquals(out.getPath(), event[0]);
		RandomAccessFile f = new RandomAccessFile(out, "r");
		f.seek(3232);
		assertEquals(3, f.readShort());
		f.close();
		assertEquals(60, (int) ClusterRun.peak(out, 24 + 10)[0]);
	}
}
