// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.attributes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;

import com.quavilio.jcarnac2d.model.models.cgContainerModel;

/**
 * Drawing style: line colour, width, style (1 solid, 2/4 dashed, 3/5 dotted) and cap,
 * fill colour and style (1 solid, 2 none), and font (null until set).
 */
public class cgGraphicAttribute {

	public static final int FILL_SOLID = 1;
	public static final int FILL_NONE = 2;

	private Color lineColor = Color.black;
	private Color fillColor = null;
	private float lineWidth = 1f;
	private int lineStyle = 1;
	private int lineCap = BasicStroke.CAP_SQUARE;
	private int fillStyle = FILL_SOLID;
	private Font font = null; // null: the drawing code picks its own

	public cgGraphicAttribute() {
	}

	public cgGraphicAttribute(cgContainerModel m) {
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color c) {
		lineColor = c;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color c) {
		fillColor = c;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float w) {
		lineWidth = w;
	}

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int s) {
		lineStyle = s;
	}

	public int getLineCap() {
		return lineCap;
	}

	public void setLineCap(int c) {
		lineCap = c;
	}

	public int getFillStyle() {
		return fillStyle;
	}

	public void setFillStyle(int s) {
		fillStyle = s;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font f) {
		font = f;
	}

	/** True when closed shapes drawn with this attribute are filled. */
	public boolean isFilled() {
		return fillStyle == FILL_SOLID && fillColor != null;
	}

	public Stroke getStroke() {
		float w = Math.max(lineWidth, 0f);
		int cap = (lineCap == 0 || lineCap == 1 || lineCap == 2) ? lineCap : BasicStroke.CAP_SQUARE;
		float[] dash = null;
		switch (lineStyle) {
		case 2:
		case 4:
			dash = new float[] { 6 * Math.max(w, 1), 4 * Math.max(w, 1) };
			break;
		case 3:
		case 5:
			dash = new float[] { Math.max(w, 1), 3 * Math.max(w, 1) };
			break;
		default:
			break;
		}
		if (dash == null)
			return new BasicStroke(w, cap, BasicStroke.JOIN_MITER);
		return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
	}
}
