// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.view;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JComponent;

/**
 * Prints a plot (or a box of plots) on one page. Fit mode 1 scales the export area to
 * the printable area keeping its aspect; 0 prints at 72 pixels per inch.
 */
public class cgPrinter implements Printable {

	private final JComponent component;
	private int fitMode = 1;
	private int pageMode = 0;

	public cgPrinter(JComponent c) {
		component = c;
	}

	public void setFitMode(int m) {
		fitMode = m;
	}

	/** 0: everything on a single page. */
	public void setPageMode(int m) {
		pageMode = m;
	}

	public JComponent getComponent() {
		return component;
	}

	private Rectangle exportBounds() {
		if (component instanceof cgPlot)
			return ((cgPlot) component).getExportBounds();
		if (component instanceof cgPlotBoxContainer)
			return ((cgPlotBoxContainer) component).getExportBounds();
		return new Rectangle(0, 0, component.getWidth(), component.getHeight());
	}

	public int print(Graphics g, PageFormat pf, int page) {
		if (page > 0)
			return NO_SUCH_PAGE;
		Rectangle b = exportBounds();
		if (b.width <= 0 || b.height <= 0)
			return NO_SUCH_PAGE;
		cgPlot.layoutForExport(component, new Rectangle(0, 0, Math.max(b.width, b.x + b.width),
				Math.max(b.height, b.y + b.height)));
		Graphics2D g2 = (Graphics2D) g.create();
		g2.translate(pf.getImageableX(), pf.getImageableY());
		double s = 1;
		if (fitMode == 1)
			s = Math.min(pf.getImageableWidth() / b.width, pf.getImageableHeight() / b.height);
		g2.scale(s, s);
		g2.translate(-b.x, -b.y);
		g2.clipRect(b.x, b.y, b.width, b.height);
		component.printAll(g2);
		g2.dispose();
		return PAGE_EXISTS;
	}
}
