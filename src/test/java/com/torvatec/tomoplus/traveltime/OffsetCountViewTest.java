package com.torvatec.tomoplus.traveltime;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TTIME's all-shot offset view of data counts per cell, and its colour bar: a change of the bar's
 * range redraws the count image.
 */
public class OffsetCountViewTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void colourBarChangeRedrawsCounts() throws Exception {
		TravelTimeDoc doc = new TravelTimeDoc(TwoLayerLine.write(dir.getRoot(), "line.tt", 0), null);
		// built as TravelTimeView's allOffsetTask builds it, then redrawn as colorBarChanged does
		float[][][] cell = doc.readAllShotOffset();
		float dx = (doc.dMax - doc.dMin) / doc.numCell;
		float dt = (doc.tMax - doc.tMin) / doc.numCell;
		TravelTimeModel model = new TravelTimeModel(cell, doc.dMin, doc.tMin, dx, dt, Color.red, true, false,
				doc.dMin, doc.dMax, doc.tMin, doc.tMax);

		model.UpdateColorBarRange(doc.dMin, doc.tMin, doc.dMax, doc.tMax);
		assertEquals(1, model.getTotalShapes());
	}
}
