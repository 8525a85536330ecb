/*
 * Drives the Kchoff dialog end to end. apply writes a six-shot line, a flat 2000 m/s RMS model and
 * a VTCUBE parameter file, opens the dialog on the event thread, waits for it to show and sends it
 * the "apply" action. Each test then waits for the run's closing message and reads the cube
 * straight from its bytes.
 */
package com.torvatec.thrustLine.pstm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * VTCUBE ▸ Kirchhoff, Apply on a project: the velocity scan runs vtcube2d_mpi through mpirun and
 * the dialog follows its log; the cube has one panel per scan velocity (1600 to 2400 m/s), the
 * 2000 m/s panel focuses the reflector best, VTCUBE_sgy fires and the 3D display files are made.
 * With the MVF Cube option the dialog runs pstm2d_mpi once per percentage of the RMS field and
 * builds the cube from the panels.
 */
public class KchoffTest {
	@Rule
	public ClusterRun run = new ClusterRun();
	/**
	 * Every property change appends its name, so an exact match against one name means that event
	 * fired once and no other did.
	 */
	private final StringBuilder events = new StringBuilder();

	private void apply(int option, String xRange, String tRange) throws Exception {
		File in = run.line("proj_prep_01.sgy");
		File rms = run.model("proj_rmsvel_01.mdl", 20, 51, 25, 20);
		run.par("proj_vtcube2d.par", "$VTCUBE\n<T>VTCUBE</T>\n<H>Help</H>", "&VTCUBE",
			"Restart (1=True, 0=False) [C]", "0", "VTCUBE Option (1=Velocity Scan, 2=Straight Ray, 3=Bending Ray,4=VTI Ray) [I1]", "" + option,
			"Input SEGY File [B,sgy]", in.getPath(), "Migration Shot Range (Min, Max, Inc) [I3]", "1 6 1",
			"Max Input Data Length (ms) [I1]", "1000", "Velocity Range (Min, Max, Inc) [F3]", "1600  2400 200",
			"RMS Velocity File [B,mdl]", rms.getPath(), "VTI Eta Range (Min, Max, Inc) [F3]", "0  0  0",
			"MVF Cube (Min, Max, Inc) [F3]", "90  110  10", "Bandpass (Hz) [F2]", "8 48", "Receiver Spacing [F1]", "25",
			"Migration Aperture [F1]", "2000", "True Amplitude (1=On, 0=Off) [C]", "0",
			"Datum and Replacement Velocity [F2]", "0 2000", "Topography File [B,lay]", "",
			"Output SEGY File [B,sgy]", "", "Output X-Range (Min, Max, Inc) [F3]", xRange,
			"Output Time (Min, Max, Inc) [F3]", tRange, "Offset Range (Min, Max, Inc) [F3]", "0  600  200",
			"Stretch Limit (%) [F1]", "50", "Mute Angle (Degrees) [F1]", "45", "Maximum Available Memory (MB) [I1]", "1000",
			"Maximum Available Local Disk (MB) [I1]", "1000", "CPUs per Node [I1]", "1", "Number of Processors [I1]", "1",
			"Local Disk Directory [B]", run.getRoot().getPath());
		PropertyChangeSupport pcs = new PropertyChangeSupport(this);
		pcs.addPropertyChangeListener(e -> events.append(e.getPropertyName()));
		SwingUtilities.invokeLater(() -> new Kchoff(run.frame, run.frame, pcs));
		Kchoff d = (Kchoff) ClusterRun.shown(Kchoff.class, 20);
		SwingUtilities.invokeLater(() -> d.actionPerformed(new ActionEvent(d, 0, "apply")));
	}

	@Test
	public void velocityScanCubeIsWrittenAndConverted() throws Exception {
		apply(1, "1012.5  1600  25", "0  1000  4");
		assertEquals("VTCUBE has been completed.", ClusterRun.message(60));
		File out = new File(run.getRoot(), "proj_vtcube_01.sgy");
		RandomAccessFile f = new RandomAccessFile(out, "r");
		f.seek(3212);
		// The trace count per panel is read back rather than computed from the x range, so the
		// panel offsets below follow what the program wrote.
		int nx = f.readShort();
		f.seek(3232);
		assertEquals(5, f.readShort());
		f.close();
		float[] best = {0, 0};
		// Trace 10 of each panel: the velocity range 1600 to 2400 step 200 gives five panels, and
		// the strict comparison keeps the earlier panel on a tie.
		for (int p = 0; p < 5; p++) {
			float[] pk = ClusterRun.peak(out, p * nx + 10);
			if (pk[1] > best[1]) best = new float[] {p, pk[1]};
		}
		// Panel 2 is 1600 + 2 × 200 = 2000 m/s, the velocity the line was made with.
		assertEquals(2, (int) best[0]);
		assertEquals("VTCUBE_sgy", events.toString());
		assertTrue(new File(run.getRoot(), "proj_vtcube_01_vtcube.vx").length() > 76);
	}

	@Test
	public void mvfCubeHasOnePanelPerPercentage() throws Exception {
		apply(5, "1000  1475  25", "0  1000  20");
		assertEquals("MVF CUBE has been completed", ClusterRun.message(90));
		File out = new File(run.getRoot(), "proj_vtcube_01.sgy");
		// MVF 90 to 110 step 10 gives 3 panels, x 1000 to 1475 step 25 gives 20 traces, and 0 to
		// 1000 ms step 20 gives 51 samples, so the file is 3600 + 60 × 444 = 30240 bytes.
		assertEquals(3600 + 3 * 20 * (240 + 4 * 51), out.length());
		RandomAccessFile f = new RandomAccessFile(out, "r");
		// Trace 20 opens the second panel, so the check lands on the 100 % field.
		f.seek(3600 + 20 * (240 + 4 * 51) + 36);
		assertEquals(10000, f.readInt()); // the percentage times 100
		f.close();
		// Trace 30 is trace 10 of that panel, and sample 15 × 20 ms = 300 ms is the first
		// reflector.
		assertEquals(15, (int) ClusterRun.peak(out, 30)[0]);
	}
}
