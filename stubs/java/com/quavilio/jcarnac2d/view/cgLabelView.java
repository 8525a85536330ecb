// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;

/** A text label beside a plot; WEST and EAST labels run vertically. */
public class cgLabelView extends JComponent {

	public static final int NORTH = 1;
	public static final int SOUTH = 2;
	public static final int WEST = 3;
	public static final int EAST = 4;

	private final String text;
	private final int position;
	private cgGraphicAttribute attr = new cgGraphicAttribute();

	public cgLabelView(String s, int pos) {
		text = s;
		position = pos;
	}

	public String getText() {
		return text;
	}

	public void setLabelAttribute(cgGraphicAttribute a) {
		attr = a;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		if (text == null || text.trim().length() == 0)
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		Font f = attr != null && attr.getFont() != null ? attr.getFont() : new Font("SansSerif", Font.PLAIN, 12);
		g2.setFont(f);
		Color c = attr != null && attr.getLineColor() != null ? attr.getLineColor() : Color.black;
		g2.setColor(c);
		FontMetrics fm = g2.getFontMetrics();
		int w = getWidth(), h = getHeight();
		boolean vertical = position == WEST || position == EAST;
		if (vertical) {
			g2.translate(w / 2.0, h / 2.0);
			g2.rotate(position == WEST ? -Math.PI / 2 : Math.PI / 2);
		} else
			g2.translate(w / 2.0, h / 2.0);
		g2.drawString(text, -fm.stringWidth(text) / 2f, (fm.getAscent() - fm.getDescent()) / 2f);
		g2.dispose();
	}
}
