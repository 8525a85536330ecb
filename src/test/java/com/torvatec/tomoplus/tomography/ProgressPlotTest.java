package com.torvatec.tomoplus.tomography;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The tomography progress plot: each finished iteration puts a star at (iteration, misfit)
 * and joins it to the previous one, drawn in blue through the plot's transformation.
 */
public class ProgressPlotTest {

	private ProgressPlot plot;
	private BufferedImage image;

	@Test
	public void misfitOfEachIterationIsDrawnWhereItBelongs() throws Exception {
		TomographyParms parms = new TomographyParms();
		parms.iterationCount = 4;
		SwingUtilities.invokeAndWait(() -> {
			plot = new ProgressPlot(parms);
			plot.iterationComplete(1, 3f);
			plot.iterationComplete(2, 2f);
			plot.setSize(500, 400);
			layOut(plot);
			image = new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			plot.paint(g);
			g.dispose();
			// the star's upper point sticks out 5 pixels above the point, off the line
			star1 = blueNear(1, 3, -4, 1);
			star2 = blueNear(2, 2, -4, 1);
			line = blueNear(1.5, 2.5, 0, 2);
			none = blueNear(3, 1.5, 0, 3);
		});

		assertTrue("star of iteration 1", star1);
		assertTrue("star of iteration 2", star2);
		assertTrue("line between them", line);
		assertFalse("nothing for iteration 3 yet", none);
	}

	private boolean star1, star2, line, none;

	/** What a window's validate would do; the plot has no window here. */
	private static void layOut(Container c) {
		c.doLayout();
		for (Component k : c.getComponents())
			if (k instanceof Container)
				layOut((Container) k);
	}

	/** Whether a blue pixel lies within r pixels of the point's device position moved dy down. */
	private boolean blueNear(double iteration, double misfit, int dy, int r) {
		Point2D.Double d = new Point2D.Double();
		plot._plotView.getTransformation().transform(new Point2D.Double(iteration, misfit), d);
		Point p = SwingUtilities.convertPoint(plot._plotView, (int) Math.round(d.x), (int) Math.round(d.y), plot);
		for (int y = p.y + dy - r; y <= p.y + dy + r; y++)
			for (int x = p.x - r; x <= p.x + r; x++) {
				int rgb = image.getRGB(x, y);
				int red = (rgb >> 16) & 0xff, green = (rgb >> 8) & 0xff, blue = rgb & 0xff;
				if (blue > 150 && red < 100 && green < 100)
					return true;
			}
		return false;
	}
}
