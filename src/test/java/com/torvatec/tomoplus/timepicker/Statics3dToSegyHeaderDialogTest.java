package com.torvatec.tomoplus.timepicker;

import static org.junit.Assert.assertEquals;

import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * "Import 3D Statics to SEGY Header": a statics file with one receiver more than the SEG-Y file
 * has traces fills every trace header, warns, and leaves the SEG-Y file its size.
 */
public class Statics3dToSegyHeaderDialogTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@Test
	public void longerStaticsFileKeepsTheSegySize() throws Exception {
		File sgy = run.line("line.sgy", 1);
		long size = sgy.length();
		StringBuilder s = new StringBuilder("1  0\n1  25  0  0  0  0.010\n");
		for (int r = 1; r <= 25; r++)
			s.append(r + "  0  0  0  0.002\n");
		File sts = run.write("line.3sts", s.toString());
		Statics3dToSegyHeaderDialog d = new Statics3dToSegyHeaderDialog(run.frame, null, sgy.getPath());
		List<Field> fields = new ArrayList<>();
		List<FilePanel> files = new ArrayList<>();
		collect(d.getContentPane(), fields, files);
		files.get(1).setFileName(sts.getPath());
		fields.get(0).setText("99");
		fields.get(1).setText("103");
		fields.get(2).setText("1000");

		SwingUtilities.invokeAndWait(() -> d.action.getOkButton().doClick());

		assertEquals("Warning: 3D Statics file has more traces than SEGY file.", ClusterRun.message(30));
		assertEquals(size, sgy.length());
		try (RandomAccessFile f = new RandomAccessFile(sgy, "r")) {
			f.seek(3600 + 23 * (240 + 251 * 4) + 98);
			assertEquals(10, f.readInt());
			f.seek(3600 + 23 * (240 + 251 * 4) + 102);
			assertEquals(2, f.readInt());
		}
	}

	/** The fields and file panels of c in the order they were added, nested ones included. */
	private static void collect(Container c, List<Field> fields, List<FilePanel> files) {
		for (Component x : c.getComponents()) {
			if (x instanceof Field)
				fields.add((Field) x);
			else if (x instanceof FilePanel)
				files.add((FilePanel) x);
			else if (x instanceof Container)
				collect((Container) x, fields, files);
		}
	}
}
