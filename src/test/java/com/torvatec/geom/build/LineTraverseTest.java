package com.torvatec.geom.build;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A crooked line: map points go to (distance along the line, signed offset) and back.
 */
public class LineTraverseTest {
	// east 100 m, then north 50 m
	private final float[][] line = {{1000f, 2000f}, {1100f, 2000f}, {1100f, 2050f}};

	@Test
	public void projectsOntoNearestSegmentWithLeftPositive() {
		LineTraverse lt = new LineTraverse(line);
		lt.geom_to_line(1040f, 2010f);     // 10 m left of the first leg
		assertEquals(40f, lt.xout, 1e-3f);
		assertEquals(10f, lt.yout, 1e-3f);
		lt.geom_to_line(1105f, 2030f);     // 5 m right of the second leg
		assertEquals(130f, lt.xout, 1e-3f);
		assertEquals(-5f, lt.yout, 1e-3f);
		lt.geom_to_line(990f, 2000f);      // before the start: the first leg continues
		assertEquals(-10f, lt.xout, 1e-3f);
		assertEquals(0f, lt.yout, 1e-3f);
	}

	@Test
	public void lineToGeomInvertsTheProjection() {
		LineTraverse lt = new LineTraverse(line);
		float[][] pts = {{1030f, 1995f}, {1097f, 2040f}, {1100f, 2070f}};
		for (float[] p : pts) {
			lt.geom_to_line(p[0], p[1]);
			lt.line_to_geom(lt.xout, lt.yout);
			assertEquals(p[0], lt.xout, 1e-3f);
			assertEquals(p[1], lt.yout, 1e-3f);
		}
		lt.line_to_geom(120f, 0f);          // station 120 lies 20 m up the second leg
		assertEquals(1100f, lt.xout, 1e-3f);
		assertEquals(2020f, lt.yout, 1e-3f);
	}
}
