package com.torvatec.util;

import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Test;

/**
 * Survey map > 3D velocity model: each column of the built grid is moved down to the surface and
 * air fills the cells above it.
 */
public class DisplayGeometryMapModelTest {

	/** A surface below the model's last cell turns that whole column into air. */
	@Test
	public void surfaceBelowModelBottomGivesAirColumn() throws Exception {
		DisplayGeometryMapDoc doc = new DisplayGeometryMapDoc();
		doc.modelNameList = new Vector<String[]>();
		DisplayGeometryMapModel d = new DisplayGeometryMapModel(null, doc, 0, 0, 0, 20, 10, 20, null);
		Field dz = DisplayGeometryMapModel.class.getDeclaredField("dz");
		dz.setAccessible(true);
		dz.setFloat(d, 10);
		Method air = DisplayGeometryMapModel.class.getDeclaredMethod("setAirVelocity", int.class);
		air.setAccessible(true);
		air.invoke(d, 1);
		// zmin 0, dz 10 and two cells: the surface at 10 shifts by one cell, at 50 lies below.
		float[][][] grid = { { { 2000, 2000 } }, { { 3000, 3000 } } };
		float[][] surface = { { 10, 50 } };
		Method shift = DisplayGeometryMapModel.class.getDeclaredMethod("shiftGridModel", float[][][].class,
				int.class, int.class, int.class, float[][].class);
		shift.setAccessible(true);
		shift.invoke(d, grid, 2, 1, 2, surface);
		assertArrayEquals(new float[] { 340, 340 }, grid[0][0], 0f);
		assertArrayEquals(new float[] { 2000, 340 }, grid[1][0], 0f);
		d.dispose();
	}
}
