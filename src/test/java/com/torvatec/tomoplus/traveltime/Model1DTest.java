package com.torvatec.tomoplus.traveltime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The 1-D layered model of TTIME's picking view (Model1D.run) and the automatic picking that
 * finds those picks for every shot (Model1D.autoRun), on first breaks over a known two-layer
 * earth: 1000 m/s over 3000 m/s, the interface 100 m down, the crossover at 282.8 m.
 */
public class Model1DTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	@Test
	public void layersFromPicks() {
		float[] offset = {282.8427f, 1000f};
		float[] time = {TwoLayerLine.time(offset[0]), TwoLayerLine.time(offset[1])};

		assertEquals(0, Model1D.run(2, time, offset));
		float[] v = Model1D.getVelocity(), h = Model1D.getThickness();
		assertEquals(1000f, v[0], 0.5);
		assertEquals(3000f, v[1], 1);
		assertEquals(100f, h[0], 0.1);
	}

	@Test
	public void picksOfEqualTimeAreRejected() {
		assertNotEquals(0, Model1D.run(2, new float[] {0.2f, 0.2f}, new float[] {100, 200}));
		assertTrue(Model1D.getErrorMessage().length() > 0);
	}

	@Test
	public void autoPicking() throws Exception {
		String tt = TwoLayerLine.write(dir.getRoot(), "line.tt", 0);
		File pck = new File(dir.getRoot(), "line.pck");

		assertEquals(0, Model1D.autoRun(tt, pck.getPath(), 100, 0, 0, 5));

		// shot 6 (x = 500) sees offsets 0-500: the crossover and the far end of the head wave
		String[] shot6 = null;
		for (String line : Files.readAllLines(pck.toPath()))
			if (line.trim().startsWith("6 "))
				shot6 = line.trim().split("\\s+");
		assertEquals("106", shot6[1]);
		assertEquals("2", shot6[2]);
		assertEquals(282.84f, Float.parseFloat(shot6[3]), 0.05);
		assertEquals(0.28284f, Float.parseFloat(shot6[4]), 1e-4);
		assertEquals(500f, Float.parseFloat(shot6[5]), 1e-3);
		assertEquals(TwoLayerLine.time(500), Float.parseFloat(shot6[6]), 1e-4);
	}
}
