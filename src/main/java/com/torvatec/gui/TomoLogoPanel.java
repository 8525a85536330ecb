/*
 * Fills the panel gray and draws a resource image centred on it, using the constructor's size
 * until the component reports a real one. Painting and resize events both refresh the stored width
 * and height from the current size.
 */
package com.torvatec.gui;

import com.torvatec.util.Preferences;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class TomoLogoPanel extends JPanel implements ComponentListener {

	private int width;
	private int height;

	BufferedImage image;
	public final static int FrameHeadHeight = 120;

	public TomoLogoPanel(int w, int h) {
		width = w;
		height = h;
		image = Preferences.getResourceBufferImage("images/torvatec.png");
	}

	protected void paintComponent(Graphics g) {

		Dimension size = this.getSize();
		// Before layout the reported size is zero, so the dimensions passed to the constructor are
		// kept.
		if (size.width > 0)
			width = size.width;

		if (size.height > 0)
			height = size.height;

		g.setColor(Color.gray);
		g.fillRect(0, 0, width, height);

		// Integer centring: a 400-pixel-wide panel and a 100-pixel image give x = 200 - 50 = 150.
		g.drawImage(image, width / 2 - image.getWidth() / 2, height / 2
				- image.getHeight() / 2, null);
	}

	public void resizePaint(double sx, double sy) {
		this.repaint();
	}

	@Override
	public void componentHidden(ComponentEvent arg0) {
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {
	}

	@Override
	public void componentResized(ComponentEvent arg0) {
		width = this.getSize().width;
		height = this.getSize().height;
		this.repaint();

	}

	@Override
	public void componentShown(ComponentEvent arg0) {
	}

}
