package com.torvatec.velmodmodelbuilder;

import static org.junit.Assert.assertEquals;

import com.torvatec.util.Point;

import org.junit.Test;

/**
 * Tomo Model Builder group lines: a click inside an L-shaped group line, at the height of the flat
 * edge of its step, finds that group line.
 */
public class LayerDocTest {
	@Test
	public void clickAtTheStepHeightFindsTheObject() {
		LayerDoc doc = new LayerDoc(0, 0, 6, 6, 0.1f, 0.1f, 60, 60);
		float[][] outline = {{0, 0}, {4, 0}, {4, 2}, {2, 2}, {2, 4}, {0, 4}};
		for (float[] p : outline)
			doc.points.add(new Point(p[0], p[1]));
		doc.addNewObject();

		assertEquals(0, doc.findObjectIndex(1, 2));
	}
}
