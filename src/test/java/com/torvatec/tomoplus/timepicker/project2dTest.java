package com.torvatec.tomoplus.timepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * "Project 3D Picks to 2D": picks of a line that runs at 45 degrees become a 2-D .tt with
 * distances along the fitted line from the reference point; picks beyond the maximum offset
 * are left out. "Converting 3D Picks to 2D Picks" keeps Apply off while its conversion runs.
 */
public class project2dTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	/** Two shots of three receivers on a line at 45 degrees from (1000, 2000). */
	private File picks() throws Exception {
		File in = tmp.newFile("p.3dttb");
		double c = Math.sqrt(0.5);
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(in))) {
			o.writeInt(2);
			o.writeInt(1);
			for (int s = 0; s < 2; s++) {
				double sd = 100 * s;
				o.writeInt(s + 1);
				o.writeInt(3);
				o.writeDouble(1000 + sd * c);
				o.writeDouble(2000 + sd * c);
				o.writeFloat(-5f);
				for (int r = 0; r < 3; r++) {
					double rd = 20 + 30 * r;
					o.writeInt(101 + r);
					o.writeDouble(1000 + rd * c);
					o.writeDouble(2000 + rd * c);
					o.writeFloat(-5f);
					o.writeFloat((float) (Math.abs(rd - sd) / 2000));
				}
			}
		}
		return in;
	}

	@Test
	public void diagonalLineIsProjected() throws Exception {
		File in = picks();
		File out = new File(tmp.getRoot(), "p_2d.tt");

		project2d runner = new project2d();
		assertEquals(project2d.getErrorMessage(), 0,
				runner.run(in.getPath(), 2, 0, 1000f, 2000f, 0f, out.getPath(), null, 75f, 1, 1));

		List<String> l = Files.readAllLines(out.toPath());
		assertEquals("2 1", l.get(0));
		assertEquals("1 2", l.get(1));
		assertEquals("0 -5", l.get(2));
		assertEquals("101 20 -5 0.01", l.get(3));
		assertEquals("102 50 -5 0.025", l.get(4));
		assertEquals("2 2", l.get(5));
		assertEquals("100 -5", l.get(6));
		assertEquals("102 50 -5 0.025", l.get(7));
		assertEquals("103 80 -5 0.01", l.get(8));
	}

	@Test(timeout = 30000)
	public void applyIsOffWhileAConversionRuns() throws Exception {
		Convert3Dto2D d = new Convert3Dto2D(null, null);
		d.gli3DPanel.inputFileField.setFileName(picks().getPath());
		File out = new File(tmp.getRoot(), "p_2d.tt");
		d.gli3DPanel.outputFileField.setFileName(out.getPath());
		d.gli3DPanel.shotOffsetField.setValue(3000);
		d.gli3DPanel.ia = 1;
		AbstractButton apply = ClusterRun.button(d.getContentPane(), "Apply");
		SwingUtilities.invokeAndWait(() -> apply.doClick());
		assertFalse(apply.isEnabled());
		while (!apply.isEnabled())
			Thread.sleep(100);
		assertTrue(out.exists());
	}
}
