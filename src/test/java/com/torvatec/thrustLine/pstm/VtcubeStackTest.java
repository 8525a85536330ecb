package com.torvatec.thrustLine.pstm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * VTCUBE ▸ Stack Cube, Apply on a project: stkcube_mpi runs through mpirun, the dialog follows
 * its log; the cube has a stack panel per scan velocity with the panel velocities in the trace
 * headers, VTCUBE_sgy fires and the 3D display files are made.
 */
public class VtcubeStackTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@Test
	public void stackCubeIsWrittenAndConverted() throws Exception {
		File in = run.line("proj_prep_01.sgy");
		run.par("proj_stkcube.par", "$STKCUBE\n<T>STKCUBE</T>\n<H>Help</H>", "&VTCUBE",
			"Restart (1=True, 0=False) [C]", "0", "STKCUBE Option (1=Velocity Scan, 2=VTI Scan) [I1]", "1",
			"Input SEGY File [B,sgy]", in.getPath(), "Input Shot Range (Min, Max, Inc) [I3]", "1 6 1",
			"Max Input Data Length (ms) [I1]", "1000", "Velocity Range (Min, Max, Inc) [F3]", "1800  2200 200",
			"RMS Velocity File [B,mdl]", "", "VTI Eta Range (Min, Max, Inc) [F3]", "0  0  0", "Bin Size [F2]", "12.5 12.5",
			"Max Offset [F1]", "600", "Fold Normalization (1=TRUE, 0=FALSE) [C]", "1",
			"Datum and Replacement Velocity [F2]", "0 2000", "Topography File [B,lay]", "", "Output SEGY File [B,sgy]", "",
			"Output X-Range (Min, Max, Inc) [F3]", "1012.5  1600  25", "Output Y-Range (Min, Max, Inc) [F3]", "0.0  0.0  25",
			"Output Time (Min, Max, Inc) [F3]", "0  1000  4", "Stretch Limit (%) [F1]", "50",
			"Maximum Available Memory (MB) [I1]", "1000", "Maximum Available Local Disk (MB) [I1]", "1000",
			"CPUs per Node [I1]", "1", "Number of Processors [I1]", "1", "Local Disk Directory [B]", run.getRoot().getPath());
		StringBuilder events = new StringBuilder();
		PropertyChangeSupport pcs = new PropertyChangeSupport(this);
		pcs.addPropertyChangeListener(e -> events.append(e.getPropertyName()));
		SwingUtilities.invokeLater(() -> new VtcubeStack(run.frame, run.frame, pcs));
		VtcubeStack d = (VtcubeStack) ClusterRun.shown(VtcubeStack.class, 20);
		SwingUtilities.invokeLater(() -> d.actionPerformed(new ActionEvent(d, 0, "apply")));

		assertEquals("VTCUBE has been completed.", ClusterRun.message(60));
		assertEquals("VTCUBE_sgy", events.toString());
		File out = new File(run.getRoot(), "proj_stkcube_01.sgy");
		RandomAccessFile f = new RandomAccessFile(out, "r");
		f.seek(3232);
		assertEquals(3, f.readShort());
		f.seek(3600 + 2 * 24 * (240 + 4 * 251) + 36);
		assertEquals(2200, f.readInt());
		f.close();
		assertEquals(75, (int) ClusterRun.peak(out, 24 + 10)[0]);
		assertTrue(new File(run.getRoot(), "proj_stkcube_01_vtcube.vx").length() > 76);
	}

	/** The Stack Cube dialog's Option menu has the VTI Scan switch, and it shows the eta range. */
	@Test
	public void vtiScanIsOfferedInTheOptionMenu() throws Exception {
		run.line("proj_prep_01.sgy");
		SwingUtilities.invokeLater(() -> new Kchoff4(run.frame, run.frame, new PropertyChangeSupport(this)));
		Kchoff4 d = (Kchoff4) ClusterRun.shown(Kchoff4.class, 20);
		JMenu option = d.getJMenuBar().getMenu(1);
		JCheckBoxMenuItem vti = null;
		for (int i = 0; i < option.getItemCount(); i++)
			if (option.getItem(i) instanceof JCheckBoxMenuItem)
				vti = (JCheckBoxMenuItem) option.getItem(i);
		assertEquals("VTI Scan", vti.getText());
		final JCheckBoxMenuItem item = vti;
		SwingUtilities.invokeAndWait(() -> item.doClick());
		boolean eta = false;
		for (JLabel l : labels(d.getContentPane()))
			eta |= l.getText().contains("VTI Eta Range");
		assertTrue(eta);
	}

	private static java.util.List<JLabel> labels(java.awt.Container c) {
		java.util.List<JLabel> all = new java.util.ArrayList<>();
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof JLabel)
				all.add((JLabel) k);
			if (k instanceof java.awt.Container)
				all.addAll(labels((java.awt.Container) k));
		}
		return all;
	}
}
