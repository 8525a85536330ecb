package com.torvatec.format;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torvatec.util.Point;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading a TomoPlus statics file sorts the shot and receiver points by x (Point's order), and
 * each point keeps its own id, elevation and datums through the sort.
 */
public class Statics2DFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readSortsPointsByXKeepingTheirFields() throws Exception {
		File f = tmp.newFile("statics.txt");
		Files.write(f.toPath(), Arrays.asList(
				"3 2",
				"11 300.0 5.0 0.030",
				"12 100.0 6.0 0.010 -1.0 -2.0 x",
				"13 200.0 7.0 0.020 -3.0 -4.0",
				"21 50.0 8.0 0.005",
				"22 25.0 9.0 0.002"));

		Statics2DFile file = new Statics2DFile(f, new Statics2DFileType(Statics2DFileType.TOMOPLUS));
		file.read();

		assertArrayEquals(new float[] {100f, 200f, 300f}, xs(file.data1), 0f);
		assertArrayEquals(new int[] {12, 13, 11}, ids(file.data1));
		Point p = file.data1[1];
		assertEquals(0.020f, p.y, 0f);
		assertEquals(7.0f, p.z, 0f);
		assertEquals(-3.0f, p.d1, 0f);
		assertEquals(-4.0f, p.d2, 0f);
		// a row that is not exactly six columns takes the negated elevation as both datums
		assertEquals(-6.0f, file.data1[0].d1, 0f);

		assertArrayEquals(new float[] {25f, 50f}, xs(file.data2), 0f);
		assertArrayEquals(new int[] {22, 21}, ids(file.data2));
		assertEquals(25f, file.getXMin(), 0f);
		assertEquals(300f, file.getXMax(), 0f);
	}

	@Test
	public void shortFileKeepsTheRowsItHas() throws Exception {
		File f = tmp.newFile("short.txt");
		Files.write(f.toPath(), Arrays.asList("3 2", "11 300.0 5.0 0.030", "12 100.0 6.0 0.010"));

		Statics2DFile file = new Statics2DFile(f, new Statics2DFileType(Statics2DFileType.TOMOPLUS));
		file.read();

		assertArrayEquals(new int[] {12, 11}, ids(file.data1));
		assertEquals(0, file.data2.length);
	}

	private static float[] xs(Point[] pts) {
		float[] x = new float[pts.length];
		for (int i = 0; i < pts.length; i++) x[i] = pts[i].x;
		return x;
	}

	private static int[] ids(Point[] pts) {
		int[] id = new int[pts.length];
		for (int i = 0; i < pts.length; i++) id[i] = pts[i].id;
		return id;
	}
}
