package com.torvatec.delaunaytriangulation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Surfaces built through the Delaunay triangulation: linear data is reproduced inside the
 * points' hull, cells outside are filled from their neighbours or set to the nan value, new z
 * values go to the vertices by id, and collinear points fall back to the nearest point.
 */
public class BuildLayerFromPointsTest {

	private static float plane(float x, float y) {
		return 3f + 2f * x - 0.5f * y;
	}

	private static float[][] scattered() {
		float[][] xy = {{0, 0}, {10, 0}, {10, 10}, {0, 10}, {3, 4}, {7, 2}, {6, 8}, {2, 9}, {5, 5}};
		float[][] xyz = new float[xy.length][3];
		for (int i = 0; i < xy.length; i++) {
			xyz[i][0] = xy[i][0];
			xyz[i][1] = xy[i][1];
			xyz[i][2] = plane(xy[i][0], xy[i][1]);
		}
		return xyz;
	}

	@Test
	public void planeIsReproducedInsideAndNanOutside() {
		BuildLayerFromPoints b = new BuildLayerFromPoints(null);
		float[][] xyz = scattered();
		b.buildTriangulation(xyz, xyz.length);
		// 12 x 12 cells of 1 m from (0.5, 0.5): the last column and row lie outside the points
		float[][] s = b.getSurface(12, 12, 0.5f, 0.5f, 1f, 1f, false, -999f);
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				assertEquals(plane(0.5f + j, 0.5f + i), s[i][j], 1e-3f);
			}
		}
		assertEquals(-999f, s[11][11], 0f);
		assertEquals(-999f, s[3][10], 0f);

		// filled: an outside cell next to the hull takes the mean of its valid neighbours
		float[][] filled = b.getSurface(12, 12, 0.5f, 0.5f, 1f, 1f);
		assertEquals(plane(9.5f, 3.5f), filled[3][10], 1e-3f);
		b.dispose();
	}

	@Test
	public void setPointZReachesVerticesById() {
		BuildLayerFromPoints b = new BuildLayerFromPoints(null);
		float[][] xyz = scattered();
		b.buildTriangulation(xyz, xyz.length);
		float[] z = new float[xyz.length];
		for (int i = 0; i < z.length; i++) z[i] = 10f * xyz[i][0];
		b.setPointZ(z);
		float[][] s = b.getSurface(1, 1, 4.25f, 6.5f, 1f, 1f, false, 0f);
		assertEquals(42.5f, s[0][0], 1e-3f);
	}

	@Test
	public void collinearPointsUseTheNearestPoint() {
		BuildLayerFromPoints b = new BuildLayerFromPoints(null);
		float[][] xyz = {{0, 0, 1}, {10, 0, 2}, {20, 0, 3}, {30, 0, 4}};
		b.buildTriangulation(xyz, xyz.length);
		float[][] s = b.getSurface(3, 1, 1f, 5f, 11f, 1f);
		assertEquals(1f, s[0][0], 0f);
		assertEquals(2f, s[0][1], 0f);
		assertEquals(3f, s[0][2], 0f);
	}

	@Test
	public void rebuildAfterTwoPointsUsesTheTriangulation() {
		BuildLayerFromPoints b = new BuildLayerFromPoints(null);
		b.buildTriangulation(new float[][] {{0, 0, 1}, {10, 0, 2}}, 2);
		float[][] xyz = scattered();
		b.buildTriangulation(xyz, xyz.length);
		float[][] s = b.getSurface(1, 1, 4.25f, 6.5f, 1f, 1f, false, 0f);
		assertEquals(plane(4.25f, 6.5f), s[0][0], 1e-3f);
	}
}
