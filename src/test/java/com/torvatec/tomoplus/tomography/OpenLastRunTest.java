package com.torvatec.tomoplus.tomography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.thrustLine.pstm.ClusterRun;
import com.torvatec.tomoplus.traveltime.TravelTimePlot;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgPolygon;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * TOMO opened on a project whose last run wrote its output model under a name without an
 * extension: the run's misfit history and per-shot RMS misfit are shown beside the models. A
 * model turned right to left draws its surface and air over the model.
 */
public class OpenLastRunTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@Test
	public void lastRunOfAnOutputWithoutExtensionIsShown() throws Exception {
		TomographyParms p = new TomographyParms();
		p.inModelFileName = run.model("proj_init.mdl", 21, 11, 50f, 50f).getPath();
		p.outModelFileName = run.model("proj_tomo", 21, 11, 50f, 50f).getPath();
		p.save(new File(run.getRoot(), "proj_01_tomo.parm").getPath());
		run.write("proj_tomo.log", " Iteration  RMS misfit (ms)\n1 13.1\n2 6.5\n\n");
		run.write("proj_tomo_rms.tt", "2 1\n1 1\n1000 0\n1 1000 0 0.0131\n2 1\n1500 0\n2 1500 0 0.0065\n");

		Tomography[] app = new Tomography[1];
		SwingUtilities.invokeAndWait(() -> app[0] = TomographyFrame.createApp(run.frame));
		boolean shown = false;
		for (int i = 0; i < 100 && !shown; i++) {
			Thread.sleep(100);
			shown = app[0].progressPanel != null && app[0].progressPanel.getComponentCount() > 0
					&& app[0].progressPanel.getComponent(0) instanceof ProgressPlot
					&& app[0].timePanel.getComponentCount() > 0;
		}
		assertTrue("misfit history and RMS shown", shown);
		assertEquals(2, ((ProgressPlot) app[0].progressPanel.getComponent(0)).tomographyParms.Misfit.size());
		assertTrue(app[0].timePanel.getComponent(0) instanceof TravelTimePlot);
	}

	/** A model of 4 columns of 100 m from x 1000 under 100 m of air, turned right to left. */
	@Test
	public void invertedModelDrawsItsAirInsideTheModel() throws Exception {
		GridModelDoc doc = new GridModelDoc("Intial Velocity Model", null);
		doc.loadData(run.write("air.mdl", "4 2 100 100 1000 0 1\n300 300 300 300\n2000 2000 2000 2000\n").getPath());
		doc.invertPlot();
		GridPlot plot = new GridPlot(30);
		SwingUtilities.invokeAndWait(() -> plot.run(doc, new ColorBarPlot(2, 300, 2000), 600, 300, null, false, false, false));
		assertEquals(1300f, plot.surfaceXY[3].x, 0f);
		java.lang.reflect.Field layer = CommonPlot.class.getDeclaredField("_layer");
		layer.setAccessible(true);
		// the air polygon, the layer's first shape after the image, covers the air of the last column
		cgPolygon air = (cgPolygon) ((cgShapeListLayer) layer.get(plot)).getShapeList().get(1);
		assertTrue(air.getPolyShape().contains(1350, 20));
	}
}
