package com.torvatec.tomoplus.timepicker;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * "Project 3D Picks to 2D": picks of a line that runs at 45 degrees become a 2-D .tt with
 * distances along the fitted line from the reference point; picks beyond the maximum offset
 * are left out.
 */
public class project2dTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	@Test
	public void diagonalLineIsProjected() throws Exception {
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
}
