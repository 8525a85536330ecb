// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.shapes;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import com.quavilio.jcarnac2d.model.interfaces.cgShapeRenderer;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;

/**
 * Text in a box. The box is given by two model corners, or by a model anchor and a size
 * in pixels. Alignment 1 puts the text at the box's left, other values centre it. With
 * scalable width/height the font is sized to the box; otherwise the attribute's font is used.
 */
public class cgText extends cgAbstractShape {

	private double x1, y1, x2, y2;
	private final boolean pixelSize;
	private double angle;
	private int alignment = 2;
	private final String text;
	private boolean scalableWidth, scalableHeight;

	/** Anchor (x, y) in the model, box of w x h pixels starting there. */
	public cgText(double x, double y, int w, int h, String s, boolean orgInDeviceSpace, boolean sizeInDeviceSpace) {
		x1 = x;
		y1 = y;
		x2 = w;
		y2 = h;
		pixelSize = true;
		text = s;
	}

	public cgText(double x1, double y1, double x2, double y2, int align, String s, boolean orgInDeviceSpace,
			boolean sizeInDeviceSpace) {
		this(x1, y1, x2, y2, 0, align, s, orgInDeviceSpace, sizeInDeviceSpace);
	}

	/** Box by corners, text turned by angle (radians) about the box centre. */
	public cgText(double x1, double y1, double x2, double y2, double angle, int align, String s,
			boolean orgInDeviceSpace, boolean sizeInDeviceSpace) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.angle = angle;
		this.alignment = align;
		pixelSize = false;
		text = s;
	}

	public String getText() {
		return text;
	}

	public void setAlignment(int a) {
		alignment = a;
	}

	public void setScalableWidthEnabled(boolean b) {
		scalableWidth = b;
	}

	public void setScalableHeightEnabled(boolean b) {
		scalableHeight = b;
	}

	private cgRect deviceBox(cgTransformation t) {
		if (pixelSize) {
			double[] p = { x1, y1 };
			t.transform(p, 0, p, 0, 1);
			double left = alignment == 1 ? p[0] : p[0] - x2 / 2;
			return new cgRect(left, p[1] - y2 / 2, left + x2, p[1] + y2 / 2);
		}
		return t.transformRect(new cgRect(x1, y1, x2, y2));
	}

	public cgRect getBoundingBox(cgTransformation t) {
		if (pixelSize) {
			if (t == null)
				return new cgRect(x1, y1, x1, y1);
			return t.inverseTransform(deviceBox(t));
		}
		return new cgRect(x1, y1, x2, y2);
	}

	public void render(cgShapeRenderer r, cgRect rect) {
		if (text == null || text.length() == 0)
			return;
		cgRect b = deviceBox(r.getTransformation());
		Graphics2D g = r.getGraphics();
		AffineTransform old = g.getTransform();
		double w = b.getWidth(), h = b.getHeight();
		g.translate(b.getCenterX(), b.getCenterY());
		if (angle != 0) {
			g.rotate(angle);
			if (Math.abs(Math.sin(angle)) > 0.7) {
				double tmp = w;
				w = h;
				h = tmp;
			}
		}
		Font f = getAttribute() != null && getAttribute().getFont() != null ? getAttribute().getFont()
				: new Font("SansSerif", Font.PLAIN, 12);
		if (scalableHeight && h >= 1)
			f = f.deriveFont((float) Math.max(1, h));
		g.setFont(f);
		FontMetrics fm = g.getFontMetrics();
		if (scalableWidth && fm.stringWidth(text) > w && w >= 1) {
			f = f.deriveFont((float) Math.max(1, f.getSize2D() * w / fm.stringWidth(text)));
			g.setFont(f);
			fm = g.getFontMetrics();
		}
		int tw = fm.stringWidth(text);
		double tx = alignment == 1 ? -w / 2 : -tw / 2.0;
		double ty = (fm.getAscent() - fm.getDescent()) / 2.0;
		g.setColor(getAttribute() != null && getAttribute().getLineColor() != null ? getAttribute().getLineColor()
				: java.awt.Color.black);
		g.drawString(text, (float) tx, (float) ty);
		g.setTransform(old);
	}
}
