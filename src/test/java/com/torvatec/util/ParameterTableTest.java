/*
 * Fills a Parameter with one shot and one receiver and opens its ParameterTable on the event
 * thread. The test then edits a cell, presses OK without waiting, and reads the message and the
 * geometry file that OK writes.
 */
package com.torvatec.util;

import static org.junit.Assert.assertEquals;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Time picker ▸ Build Geometry: after OK in the Geometry Builder, a cell edited in its Geometry Table
 * and applied with OK is written to the geometry file.
 */
public class ParameterTableTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void editedShotXIsSaved() throws Exception {
		File out = tmp.newFile("line.geom");
		// One group, shot ID 1 at x 0 and receiver ID 101 at x 10; fileName is where OK saves.
		Parameter p = new Parameter();
		p.nGroup = 1;
		p.ns = new int[] { 1 };
		p.nr = new int[] { 1 };
		p.sID = new int[][] { { 1 } };
		p.rID = new int[][] { { 101 } };
		p.shotX = new float[][] { { 0f } };
		p.shotZ = new float[][] { { 0f } };
		p.receiverX = new float[][] { { 10f } };
		p.receiverZ = new float[][] { { 0f } };
		p.fileName = out.getPath();
		ParameterTable[] t = new ParameterTable[1];
		SwingUtilities.invokeAndWait(() -> {
			t[0] = new ParameterTable(null, p);
			JTable table = ClusterRun.find(t[0], JTable.class);
			// Column 2 of row 0 is the shot x, as the 12.5 in the saved line shows.
			table.editCellAt(0, 2);
			((JTextField) table.getEditorComponent()).setText("12.5");
		});
		// invokeLater leaves this thread free to read the message OK shows.
		SwingUtilities.invokeLater(() -> ClusterRun.find(t[0], ActionPanel.class).getOkButton().doClick());
		assertEquals("Saving geometry file is complete.", ClusterRun.message(10));
		// Fields are shot ID, receiver ID, the edited shot x, 0.0, receiver x 10.0 and 0.0, two
		// spaces apart.
		assertEquals("1  101  12.5  0.0  10.0  0.0", Files.readAllLines(out.toPath()).get(0));
	}
}
