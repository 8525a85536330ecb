// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.util.gui.colorbar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.view.cgPlot;

/**
 * Draws a colour scale with its labels and name. Orientation 101 runs left to right
 * (name above); any other value runs bottom to top (name turned along the left side).
 */
public class cgColorBar extends cgPlot {

	public static final int HORIZONTAL = 101;

	private final cgStaticColorBarModel model;
	private final int orientation;
	private String name;
	private cgGraphicAttribute nameAttr, labelAttr;

	public cgColorBar(cgStaticColorBarModel m, int orientation, String name) {
		model = m;
		this.orientation = orientation;
		this.name = name;
		setPreferredSize(orientation == HORIZONTAL ? new Dimension(300, 80) : new Dimension(80, 300));
	}

	public void setColorBarBackground(Color c) {
		setBackground(c);
		repaint();
	}

	public void setColorBarName(String s) {
		name = s;
		repaint();
	}

	public void setColorBarNameAttribute(cgGraphicAttribute a) {
		nameAttr = a;
		repaint();
	}

	public void setColorBarLabelAttribute(cgGraphicAttribute a) {
		labelAttr = a;
		repaint();
	}

	private static Font font(cgGraphicAttribute a, int size) {
		return a != null && a.getFont() != null ? a.getFont() : new Font("SansSerif", Font.PLAIN, size);
	}

	private static Color color(cgGraphicAttribute a) {
		return a != null && a.getLineColor() != null ? a.getLineColor() : Color.black;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Color[] colors = model == null ? null : model.getColorArray();
		if (colors == null || colors.length == 0)
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setFont(font(nameAttr, 14));
		FontMetrics nfm = g2.getFontMetrics();
		int nameSpace = name != null && name.trim().length() > 0 ? nfm.getHeight() + 4 : 4;
		g2.setFont(font(labelAttr, 11));
		FontMetrics lfm = g2.getFontMetrics();
		int n = colors.length;
		cgColorBarLabelInfo[] labels = model.getLabels();
		if (orientation == HORIZONTAL) {
			int x0 = 10, w = getWidth() - 20, y0 = nameSpace, h = Math.max(4, getHeight() - nameSpace - lfm.getHeight() - 8);
			for (int i = 0; i < n; i++) {
				int a = x0 + (int) Math.round((double) w * i / n), b = x0 + (int) Math.round((double) w * (i + 1) / n);
				g2.setColor(colors[i]);
				g2.fillRect(a, y0, Math.max(1, b - a), h);
			}
			g2.setColor(Color.black);
			g2.drawRect(x0, y0, w, h);
			if (labels != null) {
				g2.setColor(color(labelAttr));
				for (cgColorBarLabelInfo l : labels) {
					if (l == null || l.getLabel() == null)
						continue;
					int x = x0 + (int) Math.round((double) w * l.getPosition() / n);
					g2.drawLine(x, y0 + h, x, y0 + h + 3);
					int lw = lfm.stringWidth(l.getLabel());
					g2.drawString(l.getLabel(), Math.max(0, Math.min(x - lw / 2, getWidth() - lw)), y0 + h + 4 + lfm.getAscent());
				}
			}
			if (nameSpace > 4) {
				g2.setFont(font(nameAttr, 14));
				g2.setColor(color(nameAttr));
				g2.drawString(name, (getWidth() - nfm.stringWidth(name)) / 2, nfm.getAscent() + 2);
			}
		} else {
			int lw = 0; // the bar narrows so that the widest label fits beside it
			for (int i = 0; labels != null && i < labels.length; i++)
				if (labels[i] != null && labels[i].getLabel() != null)
					lw = Math.max(lw, lfm.stringWidth(labels[i].getLabel()));
			int x0 = nameSpace - 2, w = Math.max(4, Math.min(Math.min(20, getWidth() / 4), getWidth() - x0 - lw - 10)), y0 = 10, h = getHeight() - 20;
			for (int i = 0; i < n; i++) {
				int a = y0 + h - (int) Math.round((double) h * (i + 1) / n), b = y0 + h - (int) Math.round((double) h * i / n);
				g2.setColor(colors[i]);
				g2.fillRect(x0, a, w, Math.max(1, b - a));
			}
			g2.setColor(Color.black);
			g2.drawRect(x0, y0, w, h);
			if (labels != null) {
				g2.setColor(color(labelAttr));
				for (cgColorBarLabelInfo l : labels) {
					if (l == null || l.getLabel() == null)
						continue;
					int y = y0 + h - (int) Math.round((double) h * l.getPosition() / n);
					g2.drawLine(x0 + w, y, x0 + w + 3, y);
					g2.drawString(l.getLabel(), x0 + w + 5, y + (lfm.getAscent() - lfm.getDescent()) / 2);
				}
			}
			if (nameSpace > 4) {
				g2.setFont(font(nameAttr, 14));
				g2.setColor(color(nameAttr));
				g2.translate(nfm.getAscent() + 1, getHeight() / 2.0);
				g2.rotate(-Math.PI / 2);
				g2.drawString(name, -nfm.stringWidth(name) / 2f, 0);
			}
		}
		g2.dispose();
	}
}
