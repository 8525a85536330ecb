package com.torvatec.tomoplus.gridmodel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GRIDMODEL "Re-grid model": halving the cells keeps the extent and interpolates linearly
 * between the old cell centres, holding the edge values beyond the outer centres.
 */
public class ReGridTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	@Test
	public void halvedCellsInterpolateBetweenCentres() throws Exception {
		File in = tmp.newFile("m.mdl");
		Files.write(in.toPath(), Arrays.asList("2 3 10 0 -5 1", "500 500", "1000 1000", "2000 2000"));
		String out = new File(tmp.getRoot(), "fine.mdl").getPath();

		assertEquals(0, new ReGrid(null).run(in.getPath(), out, 5, 5));

		GridModelDoc doc = new GridModelDoc(out, false);
		assertEquals(4, doc.getColumns());
		assertEquals(6, doc.getRows());
		assertEquals(5f, doc.getCellWidth(), 0f);
		assertEquals(25f, doc.getZMax(), 0f);
		float[] g = doc.getGrid();
		// new centres at z -2.5, 2.5, 7.5, ...; old centres at 0, 10, 20
		float[] column = {g[0], g[4], g[8], g[12], g[16], g[20]};
		float[] expected = {500, 625, 875, 1250, 1750, 2000};
		for (int i = 0; i < 6; i++)
			assertEquals(expected[i], column[i], 1e-3f);
	}
}
