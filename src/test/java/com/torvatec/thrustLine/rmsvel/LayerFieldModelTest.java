package com.torvatec.thrustLine.rmsvel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;

/**
 * Building the RMS field of a strand window: XT strands give velocity against time in each trace
 * column (linear between strands, constant beyond them), and VT strands give velocity functions
 * at traces that are interpolated across the traces between them.
 */
public class LayerFieldModelTest {

	@Test
	public void buildsFieldFromXTAndVTStrands() throws Exception {
		rmsvelDoc doc = vtcube(4, 10, 5);   // 4 traces, 10 samples of 4 ms, panels 1500..1900

		LayerModelDoc xt = new LayerModelDoc(0, 0, 4, 0.04f, 1, 0.004f, 1, 1500, 1900, 5, 4, 1);
		xt.addNewLayer2(strand(1, 0.008f, 4, 0.008f), 2000, false, 1);
		xt.addNewLayer2(strand(1, 0.024f, 4, 0.024f), 3000, false, 2);
		LayerFieldModel model = new LayerFieldModel(null, xt, doc, null, 1, new PlotParameters());
		model.update(1);

		assertEquals(4, model.nx);
		assertEquals(10, model.nz);
		assertEquals(2000, model.getVelocity(0.5f, 0.001f), 1e-3);    // above the first strand
		assertEquals(2500, model.getVelocity(2.5f, 0.017f), 1e-2);  // halfway between them
		assertEquals(3000, model.getVelocity(3.5f, 0.037f), 1e-3);  // below the last strand
		assertEquals(-2, model.getVelocity(9f, 0.017f), 0);          // outside the field
		assertEquals(2000, xt.minColorVelocity_rms, 0);
		assertEquals(3000, xt.maxColorVelocity_rms, 0);

		// VT strands at traces 1 and 3: panel 0 (1500) throughout, and panel 4 (1900) throughout.
		LayerModelDoc vt = new LayerModelDoc(0, 0, 4, 0.04f, 1, 0.004f, 1, 1500, 1900, 5, 4, 3);
		vt.addNewLayer2(strand(0, 0f, 0, 0.04f), 1, false, 1);
		vt.addNewLayer2(strand(4, 0f, 4, 0.04f), 3, false, 3);
		model = new LayerFieldModel(null, vt, doc, null, 3, new PlotParameters());
		model.update(3);
		assertEquals(1500, model.getVelocity(0.5f, 0.02f), 1e-3);
		assertEquals(1700, model.getVelocity(1.5f, 0.02f), 1e-3);
		assertEquals(1900, model.getVelocity(3.5f, 0.02f), 1e-3);
	}

	private static Line strand(float x1, float y1, float x2, float y2) {
		Line line = new Line();
		line.addMasterPoint(x1, y1);
		line.addMasterPoint(x2, y2);
		line.addViewPoint(x1, y1);
		line.addViewPoint(x2, y2);
		return line;
	}

	/**
	 * A VTCUBE with only the header fields the velocity panels are read from.
	 */
	private static rmsvelDoc vtcube(int nReceiver, int nSamples, int nPanel) throws Exception {
		File f = File.createTempFile("vtcube", ".sgy");
		f.deleteOnExit();
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(3600 + 240);
		raf.seek(3212); raf.writeShort(nReceiver);
		raf.seek(3216); raf.writeShort(4000);
		raf.seek(3220); raf.writeShort(nSamples);
		raf.seek(3226); raf.writeShort(1500);
		raf.writeShort(1500 + 100 * (nPanel - 1));
		raf.writeShort(100);
		raf.writeShort(nPanel);
		raf.close();
		rmsvelDoc doc = new rmsvelDoc();
		doc.sgyInfo = new SgeyFileInformation(f.getPath());
		return doc;
	}
}
