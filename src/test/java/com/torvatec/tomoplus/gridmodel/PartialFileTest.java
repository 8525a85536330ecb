package com.torvatec.tomoplus.gridmodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GRIDMODEL "Extract Model": the cells inside the x/z window are written as a new model that
 * the module opens with the window's origin; a window beside the model is refused.
 */
public class PartialFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	@Test
	public void windowIsCutOutOfTheModel() throws Exception {
		File in = tmp.newFile("m.mdl");
		// 4 x 3 cells of 10 m from x 0, z -5; value = 100 * row + column
		Files.write(in.toPath(), Arrays.asList("4 3 10 0 -5 1", "0 1 2 3", "100 101 102 103",
				"200 201 202 203"));
		String out = new File(tmp.getRoot(), "part.mdl").getPath();

		assertEquals(0, new PartialFile(null).run(in.getPath(), 10, 30, 5, 25, out));

		GridModelDoc doc = new GridModelDoc(out, false);
		assertEquals(2, doc.getColumns());
		assertEquals(2, doc.getRows());
		assertEquals(10f, doc.getXMin(), 0f);
		assertEquals(5f, doc.getZMin(), 0f);
		assertArrayEquals(new float[] {101, 102, 201, 202}, doc.getGrid(), 0f);

		assertNotEquals(0, new PartialFile(null).run(in.getPath(), 100, 200, 5, 25, out));
		assertEquals(true, PartialFile.getErrorMessage().contains("holds no cell"));
	}
}
