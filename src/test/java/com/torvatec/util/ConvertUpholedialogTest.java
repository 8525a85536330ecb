package com.torvatec.util;

import static org.junit.Assert.assertEquals;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * LAS log to uphole file: the depth unit picks the unit code, then the ~A rows are written, the
 * first and last once and the others twice.
 */
public class ConvertUpholedialogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Presses OK with columns 1 to 4 and closes the message the conversion ends with. */
	private static void convert(String in, String out) throws Exception {
		ConvertUpholedialog d = new ConvertUpholedialog(new Frame());
		d.inputFilePanel.setFileName(in);
		d.outputFilePanel.setFileName(out);
		String[] fields = { "xField", "yField", "zField", "vField" };
		for (int i = 0; i < 4; i++) {
			Field f = ConvertUpholedialog.class.getDeclaredField(fields[i]);
			f.setAccessible(true);
			((JTextField) f.get(d)).setText("" + (i + 1));
		}
		SwingUtilities.invokeLater(d.actionPanel.getOkButton()::doClick);
		ClusterRun.message(10);
		SwingUtilities.invokeAndWait(d::dispose);
	}

	/** The unit written as in LAS 2.0, right after the mnemonic (DEPT.FT), gives feet. */
	@Test
	public void feetDepthGivesFeetUnitCode() throws Exception {
		File las = tmp.newFile("well.las");
		Files.write(las.toPath(), List.of("~Curve Information Block", "#MNEM.UNIT   API CODE   Description",
				" DEPT.FT       :  Depth", " X   .FT       :  X", " Y   .FT       :  Y", " VEL .FT/S     :  Velocity",
				"~A  Curve Data", " 10  100  200  5000", " 20  100  200  5200", " 30  100  200  5400"));
		String out = new File(tmp.getRoot(), "well.2dat").getPath();
		convert(las.getPath(), out);
		assertEquals(List.of("1 2", "4", "10 100 200 5000", "20 100 200 5200", "20 100 200 5200",
				"30 100 200 5400"), Files.readAllLines(new File(out).toPath()));
	}

	/** A mistyped input name leaves an existing output file as it was. */
	@Test
	public void missingInputKeepsExistingOutput() throws Exception {
		File out = tmp.newFile("old.2dat");
		Files.write(out.toPath(), List.of("1 1", "0"));
		convert(new File(tmp.getRoot(), "none.las").getPath(), out.getPath());
		assertEquals(List.of("1 1", "0"), Files.readAllLines(out.toPath()));
	}
}
