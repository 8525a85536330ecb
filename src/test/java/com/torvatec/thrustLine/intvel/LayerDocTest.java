package com.torvatec.thrustLine.intvel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * INTVEL layer model: Undo on a model with no edit yet, and the display points of a layer line in
 * a model wider than it is deep.
 */
public class LayerDocTest {

	@Test
	public void undoBeforeAnyEditDoesNothing() {
		LayerDoc doc = new LayerDoc();
		assertFalse(doc.getUndoSet());
		assertEquals(0, doc.getLayerCount());
	}

	@Test
	public void lineKeepsItsPointsAcrossTheModelWidth() {
		LayerDoc doc = new LayerDoc();
		doc.xMin = 0;
		doc.xMax = 1000;
		doc.zMin = 0;
		doc.zMax = 500;
		Line line = new Line();
		for (int x = 0; x <= 1000; x += 100)
			line.addRealPoint(x, 200);

		doc.faultdoc.setViewPoint(line);

		assertEquals(11, line.getViewPointCount());
		assertEquals(1000, line.getLastPoint().x, 0);
	}
}
