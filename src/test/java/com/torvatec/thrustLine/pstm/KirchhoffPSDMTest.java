/*
 * Checks the Kirchhoff PSDM dialog in three ways. The first test writes the line, a 2000 m/s depth
 * model and a parameter file, applies the dialog and reads the depth image. The second only opens
 * the dialog on a different parameter file and reads one advanced field. The third calls
 * CopyCMPSegyFile directly on a one-trace file built byte by byte, and each test gets a fresh
 * folder and fresh settings from ClusterRun.
 */
package com.torvatec.thrustLine.pstm;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.torvatec.gui.framework.StatusBar;

/**
 * PSDM ▸ Kirchhoff, Apply on a project: kpsdm_mpi runs through mpirun and the dialog follows its
 * log to the end; in the 2000 m/s model the reflector at 0.3 s is imaged at 300 m, and PSDM_sgy
 * carries the output name. (The dialog opens a terminal on the log, so the test needs xterm.)
 */
public class KirchhoffPSDMTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@Before
	public void setUp() throws Exception {
		// Assume marks the test skipped, not failed, and as a @Before it applies to all three
		// tests.
		Assume.assumeTrue(new File("/usr/bin/xterm").canExecute());
	}

	@Test
	public void depthImageIsWrittenAndAnnounced() throws Exception {
		File in = run.line("proj_prep_01.sgy");
		// 20 by 61 nodes 25 and 10 m apart from x = 1000 cover 1000 to 1475 and 0 to 600 m,
		// matching the model x-range and the output depth range in the parameters below.
		File vel = run.model("proj_velmod_01.mdl", 20, 61, 25, 10);
		File out = new File(run.getRoot(), "proj_kpsdm_01.sgy");
		run.par("proj_kpsdm.par", "$KPSDM\n<T>Kirchhoff PSDM</T>\n<H>Help</H>", "&KPSDM",
			"Restart (1=True, 0=False) [C]", "0", "Input SEGY File [B,sgy]", in.getPath(),
			"Migration Shot Range (Min, Max, Inc) [I3]", "1 6 1", "Max Input Data Length (ms) [I1]", "1000",
			"Topography File* [B,sgy]", "", "Velocity Model File [B,mdl]", vel.getPath(),
			"Velocity Model X-Range (Min, Max) [F2]", "1000 1475", "Velocity Model Grid Size (DX, DZ) [F2]", "25 10",
			"Traveltime Table Sampling Factor [I1]", "2", "Traveltime Option [I1]", "1", "Mute Angle (Degrees) [F1]", "45",
			"Bandpass (Hz) [F2]", "8 48", "Migration Aperture [F1]", "2000", "True Amplitude (1=On, 0=Off) [R]", "0",
			"Stretch Limit (%) [F1]", "50", "Receiver Spacing [F1]", "25", "Migration Stack [B,sgy]", out.getPath(),
			"Output X-Range (Min, Max, Inc) [F3]", "1012.5  1600  25", "Output Z-Range (Min, Max, Inc) [F3]", "0 600 5",
			"Offset Sequence (Min, Max, Inc) [F3]", "0 600 200", "Maximum Available Memory (MB) [I1]", "1000",
			"Maximum Available Local Disk (MB) [I1]", "1000", "Local Disk Directory [B]", run.getRoot().getPath(),
			"CPUs per Node [I1]", "1", "Number of Processors [I1]", "1", "CRP Option (1=No, 2=Yes) [I1]", "1",
			"Raytracing Surface Sampling Factor [I1]", "1");
		// A one-element array, so the listener lambda can store the event's name and new value for
		// the test thread to read.
		String[] event = new String[1];
		PropertyChangeSupport pcs = new PropertyChangeSupport(this);
		pcs.addPropertyChangeListener(e -> event[0] = e.getPropertyName() + " " + e.getNewValue());
		SwingUtilities.invokeLater(() -> new KirchhoffPSDM(run.frame, run.frame, new JRadioButton(), new JRadioButton(), pcs, 0));
		KirchhoffPSDM d = (KirchhoffPSDM) ClusterRun.shown(KirchhoffPSDM.class, 20);
		SwingUtilities.invokeLater(() -> d.actionPerformed(new ActionEvent(d, 0, "apply")));

		assertEquals("Pre-stack depth migration has been completed.", ClusterRun.message(60));
		for (int i = 0; i < 50 && event[0] == null; i++)
			Thread.sleep(100); // the event follows the closed message
		assertEquals("PSDM_sgy " + out.getPath(), event[0]);
		// Trace 10, sample 60 × 5 m = 300 m, the depth of 0.3 s two-way time at 2000 m/s (2000 ×
		// 0.3 / 2).
		assertEquals(60, (int) ClusterRun.peak(out, 10)[0]);
	}

	@Test
	public void poststackParWithoutCmpBlockKeepsItsSamplingFactor() throws Exception {
		File in = run.line("proj_prep_01.sgy");
		File vel = run.model("proj_velmod_01.mdl", 20, 61, 25, 10);
		run.par("proj_kpsdm.par", "$KPSDM\n<T>Kirchhoff PSDM</T>\n<H>Help</H>", "&KPSDM",
			"Restart (1=True, 0=False) [C]", "0", "Input SEGY File [B,sgy]", in.getPath(),
			"Migration Shot Range (Min, Max, Inc) [I3]", "1 6 1", "Max Input Data Length (ms) [I1]", "1000",
			"Topography File* [B,sgy]", "", "Velocity Model File [B,mdl]", vel.getPath(),
			"Velocity Model X-Range (Min, Max) [F2]", "1000 1475", "Velocity Model Grid Size (DX, DZ) [F2]", "25 10",
			"Traveltime Table Sampling Factor [I1]", "2", "Traveltime Option [I1]", "1", "Mute Angle (Degrees) [F1]", "45",
			"Bandpass (Hz) [F2]", "8 48", "Migration Aperture [F1]", "2000", "True Amplitude (1=On, 0=Off) [R]", "0",
			"Stretch Limit (%) [F1]", "50", "Receiver Spacing [F1]", "25",
			"Migration Stack [B,sgy]", new File(run.getRoot(), "proj_kpsdm_01.sgy").getPath(),
			"Output X-Range (Min, Max, Inc) [F3]", "1012.5  1600  25", "Output Z-Range (Min, Max, Inc) [F3]", "0 600 5",
			"Offset Sequence (Min, Max, Inc) [F3]", "0  0  1", "Maximum Available Memory (MB) [I1]", "1000",
			"Maximum Available Local Disk (MB) [I1]", "1000", "Local Disk Directory [B]", run.getRoot().getPath(),
			"CPUs per Node [I1]", "1", "Number of Processors [I1]", "1", "CRP Option (1=No, 2=Yes) [I1]", "1",
			"Raytracing Surface Sampling Factor [I1]", "2");
		// Opened with final argument 1 instead of 0 and with no change support; the apply action
		// is never sent, so only the loaded parameters are checked.
		SwingUtilities.invokeLater(() -> new KirchhoffPSDM(run.frame, run.frame, new JRadioButton(), new JRadioButton(), null, 1));
		KirchhoffPSDM d = (KirchhoffPSDM) ClusterRun.shown(KirchhoffPSDM.class, 20);
		// The "2" comes from the par's Raytracing Surface Sampling Factor line, read into the
		// advanced settings' field.
		assertEquals("2", d.advancedSetting._ray_tex_samp.getText());
	}

	@Test
	public void cmpCopyReadsYWithItsOwnWidth() throws Exception {
		// One trace of one sample: CMP X as a 4-byte integer at byte 181, Y as a 2-byte one at 189.
		File in = new File(run.getRoot(), "cmp.sgy"), out = new File(run.getRoot(), "cmp_out.sgy");
		RandomAccessFile f = new RandomAccessFile(in, "rw");
		// Room for the 3600-byte file header, one 240-byte trace header and one 4-byte sample.
		f.setLength(3600 + 244);
		f.seek(3600 + 114);
		// Sample count in the trace header, at the position line() also uses for it.
		f.writeShort(1);
		f.seek(3600 + 180);
		f.writeInt(1250);
		f.seek(3600 + 188);
		f.writeShort(300);
		f.close();
		// 180/4 and 188/2 are the offsets and widths written above. With the two bytes after Y
		// zero, reading Y as 4 bytes would give 300 × 65536 = 19660800 instead of 300.
		new CopyCMPSegyFile().run(in.getPath(), out.getPath(), 180, 4, 188, 2, 0f, new StatusBar());
		f = new RandomAccessFile(out, "r");
		// X and Y come back as consecutive 4-byte integers from byte 72 of the output's first
		// trace header.
		f.seek(3600 + 72);
		int x = f.readInt(), y = f.readInt();
		f.close();
		assertEquals(1250, x);
		assertEquals(300, y);
	}
}
