package com.torvatec.powerpick.calculateFirstBreak;

import static org.junit.Assert.assertEquals;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PowerPick's auto-picking from shot seeds: a few seed picks on the first shot are tracked
 * through every trace of every shot, and the .auto grid ("nx ny" then ny rows of nx picks) holds
 * the first breaks to within a sample.
 */
public class CalculateFirstBreakTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("ThrustLineLibC");
	}

	@Test
	public void shotSeedsAreTrackedThroughAllShots() throws Exception {
		int nx = 24, ny = 10, ns = 200;
		float dt = 2f;
		File segy = tmp.newFile("line_pp.sgy");
		File auto = new File(tmp.getRoot(), "line.auto");
		DataOutputStream s = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(segy)));
		byte[] head = new byte[3600];
		head[3221] = (byte) ns;
		head[3225] = 5;
		s.write(head);
		Random random = new Random(3);
		for (int iy = 0; iy < ny; iy++)
			for (int ix = 0; ix < nx; ix++) {
				s.write(new byte[240]);
				int onset = 40 + 3 * ix + 2 * iy;
				for (int k = 0; k < ns; k++)
					s.writeFloat((float) (0.01 * random.nextGaussian()
							+ (k >= onset ? Math.sin(0.5 * (k - onset)) * Math.exp(-(k - onset) / 30.0) : 0)));
			}
		s.close();
		float[] seeds = new float[nx];
		for (int ix = 0; ix < nx; ix++)
			seeds[ix] = ix % 6 == 0 ? (40 + 3 * ix) * dt : -1000f;

		Method run = CalculateFirstBreak.class.getDeclaredMethod("run", String.class, String.class,
				String.class, int.class, int.class, int.class, float.class, float.class, float.class,
				float.class, float.class, float.class, int.class, int.class, int[].class, int[].class,
				float[].class, float[].class, int.class, int.class, float.class, float.class,
				float.class, int.class, int.class, int.class);
		run.setAccessible(true);
		int r = (Integer) run.invoke(new CalculateFirstBreak(), segy.getPath(), "", auto.getPath(),
				nx, ny, ns, 1f, 1f, dt, 0f, 0f, 0f, 1, 0, new int[] {0}, new int[0], seeds,
				new float[0], 1, 1, 400f, 10f, 25f, 15, 0, nx - 1);

		assertEquals(0, r);
		BufferedReader in = new BufferedReader(new FileReader(auto));
		assertEquals("24 10", in.readLine().trim());
		List<Float> picks = new ArrayList<Float>();
		for (String line; (line = in.readLine()) != null;)
			for (String t : line.trim().split("\\s+"))
				picks.add(Float.parseFloat(t));
		in.close();
		assertEquals(nx * ny, picks.size());
		for (int iy = 0; iy < ny; iy++)
			for (int ix = 0; ix < nx; ix++)
				// the energy starts one sample after the onset
				assertEquals((41 + 3 * ix + 2 * iy) * dt, picks.get(iy * nx + ix), 2 * dt);
	}
}
