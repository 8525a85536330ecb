// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.axes.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.text.NumberFormat;
import java.util.List;

import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;

/**
 * Axis with a base line, major ticks with labels and minor ticks. The seven numbers are,
 * in pixels/points: major tick length, label font size (used when the label attribute has
 * no font), minor tick length and gap between tick and label; the last three and the flag
 * change nothing here. Only major ticks are labelled (with the first format).
 */
public class cgMajorMinorAxisRenderer extends cgAxisRenderer {

	private final double majorLen, fontSize, minorLen, gap;
	private final cgGraphicAttribute majorAttr, minorAttr, labelAttr;
	private final NumberFormat majorFmt;

	public cgMajorMinorAxisRenderer(double majorLen, double fontSize, double minorLen, double gap, double margin,
			double offset, double angle, boolean minorLabels, cgGraphicAttribute majorAttr,
			cgGraphicAttribute minorAttr, cgGraphicAttribute labelAttr, NumberFormat majorFmt,
			NumberFormat minorFmt) {
		this.majorLen = majorLen;
		this.fontSize = fontSize;
		this.minorLen = minorLen;
		this.gap = gap;
		this.majorAttr = majorAttr;
		this.minorAttr = minorAttr;
		this.labelAttr = labelAttr;
		this.majorFmt = majorFmt;
	}

	public cgMajorMinorAxisRenderer(int majorLen, int fontSize, int minorLen, int gap, int margin, int offset,
			int angle, boolean minorLabels, NumberFormat majorFmt, NumberFormat minorFmt) {
		this(majorLen, fontSize, minorLen, gap, margin, offset, angle, minorLabels, null, null, null, majorFmt,
				minorFmt);
	}

	/** The renderer used where none is given. */
	public static cgMajorMinorAxisRenderer createDefault() {
		return new cgMajorMinorAxisRenderer(10, 11, 4, 3, 12, 3, 0, false, null, null, null,
				NumberFormat.getInstance(), NumberFormat.getInstance());
	}

	private static void style(Graphics2D g, cgGraphicAttribute a, float defWidth) {
		g.setColor(a != null && a.getLineColor() != null ? a.getLineColor() : Color.black);
		g.setStroke(a != null ? a.getStroke() : new BasicStroke(defWidth));
	}

	public void draw(Graphics2D g, boolean horizontal, double base, int outward, double length,
			List<double[]> major, List<Double> minor) {
		style(g, majorAttr, 1f);
		if (horizontal)
			g.draw(new Line2D.Double(0, base, length, base));
		else
			g.draw(new Line2D.Double(base, 0, base, length));
		style(g, minorAttr, 1f);
		for (double p : minor)
			tick(g, horizontal, base, outward, p, minorLen);
		style(g, majorAttr, 1f);
		for (double[] m : major)
			tick(g, horizontal, base, outward, m[0], majorLen);
		Font f = labelAttr != null && labelAttr.getFont() != null ? labelAttr.getFont()
				: new Font("SansSerif", Font.PLAIN, fontSize > 0 ? (int) fontSize : 11);
		g.setFont(f);
		g.setColor(labelAttr != null && labelAttr.getLineColor() != null ? labelAttr.getLineColor() : Color.black);
		FontMetrics fm = g.getFontMetrics();
		NumberFormat nf = majorFmt != null ? majorFmt : NumberFormat.getInstance();
		double d = Math.max(majorLen, 0) + Math.max(gap, 0);
		for (double[] m : major) {
			String s = nf.format(Math.abs(m[1]) < 1e-12 ? 0 : m[1]);
			int w = fm.stringWidth(s);
			if (horizontal) {
				// labels at the ends are kept inside the strip
				float x = (float) Math.max(0, Math.min(m[0] - w / 2.0, length - w));
				float y = outward > 0 ? (float) (base + d + fm.getAscent()) : (float) (base - d - fm.getDescent());
				g.drawString(s, x, y);
			} else {
				float y = (float) Math.max(fm.getAscent(), Math.min(m[0] + (fm.getAscent() - fm.getDescent()) / 2.0,
						length - fm.getDescent()));
				float x = outward > 0 ? (float) (base + d) : (float) (base - d - w);
				g.drawString(s, x, y);
			}
		}
	}

	private static void tick(Graphics2D g, boolean horizontal, double base, int outward, double p, double len) {
		if (len <= 0)
			return;
		if (horizontal)
			g.draw(new Line2D.Double(p, base, p, base + outward * len));
		else
			g.draw(new Line2D.Double(base, p, base + outward * len, p));
	}
}
