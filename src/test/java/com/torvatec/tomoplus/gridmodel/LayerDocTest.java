package com.torvatec.tomoplus.gridmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torvatec.util.Point;

/**
 * GRIDMODEL layer editing: a vertex added to a polygon object goes into the nearest edge.
 */
public class LayerDocTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void vertexNextToVerticalEdgeGoesIntoThatEdge() throws Exception {
		// one rectangular object (type 0), corners (100,100) (300,100) (300,200) (100,200)
		File f = tmp.newFile("obj.lay");
		Files.write(f.toPath(), Arrays.asList("1", "1  0  2000.0  0  0",
				"4", "100 100", "300 100", "300 200", "100 200",
				"0",
				"4", "100 100 0", "300 100 0", "300 200 0", "100 200 0"));
		LayerDoc doc = new LayerDoc();
		doc.setParameters(0, 400, 0, 300, 1000, 5000, 10, 10, 40, 30, null);
		doc.loadLines(f.getPath());
		assertEquals(1, doc.getLayerCount());

		assertTrue(doc.activePoint(200, 150));
		// 5 from the right edge, 50 from the top and bottom edges
		assertTrue(doc.addPoint(295, 150));
		doc.point_final(true);

		Point p = doc.getLayer(0).getMasterPoint(2);
		assertEquals(295f, p.x, 0f);
		assertEquals(150f, p.y, 0f);
	}
}
