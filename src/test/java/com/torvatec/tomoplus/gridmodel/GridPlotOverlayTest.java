package com.torvatec.tomoplus.gridmodel;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.util.Point;

import java.awt.Color;
import java.awt.Component;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * VIEWM: a well loaded over the velocity grid (Display > Load Well Velocity) is drawn over the
 * grid image, not hidden under it; an SRD imported inside the grid (File > Import SRD) is put on
 * screen without a repaint by hand.
 */
public class GridPlotOverlayTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private GridModelDoc doc;
	private GridModelView view;
	private GridPlot plot;
	private JFrame frame;

	@Before
	public void setUp() throws Exception {
		// 30 x 20 cells of 10 m, 1500 m/s at the top to 3400 m/s at the bottom, the same across
		List<String> lines = new ArrayList<String>();
		lines.add("30 20 10 0 0 1");
		for (int j = 0; j < 20; j++)
			lines.add(String.join(" ", java.util.Collections.nCopies(30, String.valueOf(1500 + 100 * j))));
		File model = tmp.newFile("m.mdl");
		Files.write(model.toPath(), lines);
		doc = new GridModelDoc(model.getPath(), false);

		// the view and its GridPlot, as the view builds them when a model opens
		view = new GridModelView((GridModelApp) null);
		view.setStatusBar(new StatusBar());
		view.frameW = 870;
		view.frameH = 668;
		view.colorBar = new ColorBarPlot(view.colorModel, doc.getMinVelocity(), doc.getMaxVelocity());
		plot = new GridPlot(view, doc, view.colorBar, view.layerplot);
		view.plotContainer = plot;
		frame = new JFrame();
		frame.getContentPane().add(plot);
		frame.setSize(900, 600);
		frame.setVisible(true);
	}

	@After
	public void tearDown() {
		frame.dispose();
	}

	@Test
	public void wellIsDrawnOverTheGrid() throws Exception {
		// a well at x 150 with fast velocities, drawn 4 pixels wide
		WellData well = new WellData();
		well.numVel = 2;
		well.vels = new Point[] {new Point(150, 0, 3400), new Point(150, 200, 3400)};
		well.width = 4;
		well.color = Color.black;
		SwingUtilities.invokeAndWait(() -> view.setWellData(new WellData[] {well}));

		BufferedImage img = new BufferedImage(plot._plotView.getWidth(), plot._plotView.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> plot._plotView.paint(img.createGraphics()));
		Point2D p = plot._plotView.getTransformation().transform(new Point2D.Double(150, 50), null);
		java.awt.Point v = plot._plotView.getViewPosition();
		int x = (int) Math.round(p.getX()) - v.x, y = (int) Math.round(p.getY()) - v.y;
		// the well's colour, not the grid's beside it at the same depth
		assertNotEquals(img.getRGB(x + 40, y), img.getRGB(x, y));
	}

	@Test
	public void importedSrdRepaintsThePlot() throws Exception {
		File srd = tmp.newFile("srd.txt");
		Files.write(srd.toPath(), Arrays.asList("0 50", "290 60"));
		RepaintManager rm = RepaintManager.currentManager(plot);
		boolean[] dirty = {false};
		// Import SRD's loading and drawing, on a plot whose views are all painted
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : plot._plotView.getComponents())
				rm.markCompletelyClean((JComponent) c);
			doc.load_srd(srd.getPath());
			view.drawSRDLine();
			for (Component c : plot._plotView.getComponents())
				dirty[0] |= !rm.getDirtyRegion((JComponent) c).isEmpty();
		});
		assertTrue(dirty[0]);
	}
}
