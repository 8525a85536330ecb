package com.torvatec.tomoplus.statics;

import static org.junit.Assert.assertEquals;

import com.torvatec.format.Statics2DFile;
import com.torvatec.format.Statics2DFileType;
import com.torvatec.util.Point;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Refraction traveltime residual statics: picks are split into shot and receiver delay terms;
 * a receiver whose picks all come 4 ms late gets the residual that removes its difference from
 * the mean of the line (smoothing over the whole line), in the data-based and the model-based
 * (refractor velocity fitted) modes.
 */
public class restaAppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	private String picks() throws Exception {
		// shots at x 0 and 40, receivers at 10, 20, 30; t = 10 ms + offset / 2000 (+4 ms at 102)
		List<String> l = new ArrayList<String>();
		l.add("2 1");
		float[] sx = {0, 40};
		for (int s = 0; s < 2; s++) {
			l.add((s + 1) + " 3");
			l.add(sx[s] + " 0");
			for (int r = 0; r < 3; r++) {
				float x = 10 + 10 * r;
				float t = 0.010f + Math.abs(x - sx[s]) / 2000f + (r == 1 ? 0.004f : 0f);
				l.add((101 + r) + " " + x + " 0 " + t);
			}
		}
		File f = tmp.newFile("p.tt");
		Files.write(f.toPath(), l);
		return f.getPath();
	}

	private Point[][] read(String sts) throws Exception {
		Statics2DFile f = new Statics2DFile(new File(sts), new Statics2DFileType(Statics2DFileType.TOMOPLUS));
		f.read();
		return new Point[][] {f.data1, f.data2};
	}

	@Test
	public void dataBasedResidualsRemoveTheLateReceiver() throws Exception {
		String out = new File(tmp.getRoot(), "p_res.sts").getPath();
		restaApp app = new restaApp();
		assertEquals(app.getErrorMessage(), 0,
				app.start(picks(), null, out, 3, 2000f, 0f, 100f, 10f, 40f, 1, 1, 2, 2));

		Point[][] p = read(out);
		assertEquals(0f, p[0][0].y, 1e-3f);
		assertEquals(0f, p[0][1].y, 1e-3f);
		assertEquals(4f / 3, p[1][0].y, 1e-3f);
		assertEquals(-8f / 3, p[1][1].y, 1e-3f);
		assertEquals(4f / 3, p[1][2].y, 1e-3f);
	}

	@Test
	public void modelBasedResidualsFitTheRefractorToo() throws Exception {
		String out = new File(tmp.getRoot(), "p_resm.sts").getPath();
		restaApp app = new restaApp();
		assertEquals(app.getErrorMessage(), 0, app.runmodel(picks(), null, out, 200, 10f, 0f, 100f, 1));

		Point[][] p = read(out);
		assertEquals(-8f / 3, p[1][1].y, 0.05f);
		assertEquals(4f / 3, p[1][2].y, 0.05f);
	}
}
