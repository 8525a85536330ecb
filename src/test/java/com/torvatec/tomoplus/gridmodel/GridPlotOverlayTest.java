package com.torvatec.tomoplus.gridmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.thrustLine.pstm.ClusterRun;
import com.torvatec.util.Point;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * VIEWM: a well loaded over the velocity grid (Display > Load Well Velocity) is drawn over the
 * grid image, not hidden under it; after File > Import SRD of a line reaching outside the grid, a
 * click with the velocity-to-layer dialog open takes the velocity of the grid cell clicked; an SRD
 * imported inside the grid is put on screen without a repaint by hand; a model whose air reaches
 * down a whole column draws its surface; the mouse left of the grid after a wide SRD shows no cell;
 * a well exported at the grid's right edge (Export Well Velocities) takes the last column.
 */
public class GridPlotOverlayTest {
	@Rule
	public ClusterRun tmp = new ClusterRun();
	private final GridModelView view = new GridModelView((GridModelApp) null);

	/** The view's GridPlot on the model, as the view builds it when a model opens. */
	private GridPlot open(GridModelDoc doc) throws Exception {
		view.setStatusBar(new StatusBar());
		view.frameW = 870;
		view.frameH = 668;
		view.colorBar = new ColorBarPlot(view.colorModel, doc.getMinVelocity(), doc.getMaxVelocity());
		GridPlot plot = new GridPlot(view, doc, view.colorBar, view.layerplot);
		view.plotContainer = plot;
		tmp.frame.getContentPane().add(plot);
		tmp.frame.setSize(900, 600);
		tmp.frame.setVisible(true);
		return plot;
	}

	/** The device position of model point (x, z) in the plot's view. */
	private static java.awt.Point at(GridPlot plot, double x, double z) {
		Point2D p = plot._plotView.getTransformation().transform(new Point2D.Double(x, z), null);
		java.awt.Point v = plot._plotView.getViewPosition();
		return new java.awt.Point((int) Math.round(p.getX()) - v.x, (int) Math.round(p.getY()) - v.y);
	}

	/** 6 x 4 cells of 100 m from x 1000 to 1600, 2000 m/s + 100 a column + 10 a row. */
	private GridModelDoc grid() throws Exception {
		StringBuilder m = new StringBuilder("6 4 100 100 1000 0 1\n");
		for (int j = 0; j < 4; j++)
			for (int i = 0; i < 6; i++)
				m.append(2000 + 100 * i + 10 * j).append(i < 5 ? " " : "\n");
		return new GridModelDoc(tmp.write("m.mdl", m.toString()).getPath(), false);
	}

	@Test
	public void wellIsDrawnOverTheGrid() throws Exception {
		// 30 x 20 cells of 10 m, 1500 m/s at the top to 3400 m/s at the bottom, the same across
		List<String> lines = new ArrayList<String>();
		lines.add("30 20 10 0 0 1");
		for (int j = 0; j < 20; j++)
			lines.add(String.join(" ", java.util.Collections.nCopies(30, String.valueOf(1500 + 100 * j))));
		File model = tmp.newFile("m.mdl");
		Files.write(model.toPath(), lines);
		GridPlot plot = open(new GridModelDoc(model.getPath(), false));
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
		java.awt.Point p = at(plot, 150, 50);
		// the well's colour, not the grid's beside it at the same depth
		assertNotEquals(img.getRGB(p.x + 40, p.y), img.getRGB(p.x, p.y));
	}

	@Test
	public void clickAfterWideSrdTakesTheCellClicked() throws Exception {
		// SRD from 900 to 1700
		GridModelDoc doc = grid();
		File srd = tmp.write("m.srd", "900 50\n1700 60\n");
		GridPlot plot = open(doc);
		doc.load_srd(srd.getPath()); // File > Import SRD
		SwingUtilities.invokeAndWait(() -> view.drawSRDLine());

		SwingUtilities.invokeAndWait(() -> {
			view.toolBar.on_off(true); // as the app's open task
			view.toolBar.getVelocityLayerButton().doClick();
		});
		java.awt.Point p = at(plot, 1250, 150); // column 2, row 1
		SwingUtilities.invokeAndWait(() -> plot._plotView.dispatchEvent(new MouseEvent(plot._plotView,
				MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
		JDialog d = (JDialog) ClusterRun.shown(BuildLayerFromVelocityDialog.class, 5);
		assertEquals("2210.0", ClusterRun.find(d, Field.class).getText());
	}

	@Test
	public void aViewBuiltOnAnOpenModelPlotsIt() throws Exception {
		GridModelDoc doc = grid();
		GridModelView[] v = new GridModelView[1];
		SwingUtilities.invokeAndWait(() -> {
			v[0] = new GridModelView(doc);
			tmp.frame.getContentPane().add(v[0]);
			tmp.frame.setSize(900, 600);
			tmp.frame.setVisible(true);
			v[0].setPlotSize(900, 600); // as the frame's resize
			v[0].setDocument(doc);
		});
		GridPlot plot = v[0].plotContainer;
		assertSame(v[0], plot.getParent());
		java.awt.Point p = at(plot, 1250, 150);
		// the cell's velocity goes to the status bar, with no exception on the event thread
		SwingUtilities.invokeAndWait(() -> plot.mouseMoved(
				new MouseEvent(plot._plotView, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false)));
	}

	@Test
	public void columnAllAirIsDrawnAtTheBottom() throws Exception {
		// 3 x 2 cells of 100 m, air (300 m/s) over columns 0 and 1 and down all of column 2
		GridModelDoc doc = new GridModelDoc(
				tmp.write("a.mdl", "3 2 100 100 1000 0 1\n300 2000 300\n2000 2000 300\n").getPath(), false);
		GridPlot plot = open(doc);
		assertEquals(200f, plot.surfaceXY[2].y, 0f);
	}

	@Test
	public void mouseLeftOfTheGridAfterWideSrdShowsNoCell() throws Exception {
		GridModelDoc doc = grid();
		File srd = tmp.write("m.srd", "800 50\n1700 60\n");
		GridPlot plot = open(doc);
		doc.load_srd(srd.getPath()); // File > Import SRD
		SwingUtilities.invokeAndWait(() -> view.drawSRDLine());
		java.awt.Point p = at(plot, 850, 50); // more than a cell left of the grid, top row
		// ignored: no cell there, and no exception on the event thread
		SwingUtilities.invokeAndWait(() -> plot.mouseMoved(
				new MouseEvent(plot._plotView, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false)));
	}

	@Test
	public void wellAtTheRightEdgeTakesTheLastColumn() throws Exception {
		File out = new File(tmp.getRoot(), "w.txt");
		ExportWellDialog d = new ExportWellDialog(tmp.frame, grid());
		SwingUtilities.invokeAndWait(() -> {
			ClusterRun.find(d, JTextField.class).setText("1600"); // input well position
			ClusterRun.find(d, FilePanel.class).setFileName(out.getPath());
		});
		SwingUtilities.invokeLater(() -> ClusterRun.find(ClusterRun.find(d, ActionPanel.class), JButton.class).doClick());
		assertEquals("Exporting Well Velocities has been completed.", ClusterRun.message(5));
		assertEquals(Arrays.asList("1600.0  50.0  2500.0", "1600.0  150.0  2510.0", "1600.0  250.0  2520.0",
				"1600.0  350.0  2530.0"), Files.readAllLines(out.toPath()));
	}

	@Test
	public void importedSrdRepaintsThePlot() throws Exception {
		GridModelDoc doc = grid();
		File srd = tmp.write("m.srd", "1100 50\n1500 60\n");
		GridPlot plot = open(doc);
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
