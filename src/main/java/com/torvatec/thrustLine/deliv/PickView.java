/*
 * Draws a set of vertical lines over a plotted view: each Integer in the supplied list becomes a
 * line at that x, running from zMin to zMax, and every line shares one graphic attribute. The
 * three-argument constructor reads width, style and color from a parameter file, builds the shared
 * attribute from them and draws immediately. setColor, setThickness and setLineType change that
 * shared attribute in place. drawLine rebuilds the whole layer from the list. dispose drops the
 * references, so no other method should be called after it.
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.FileNameManager;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.util.cgTransformation;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class PickView extends CommonView {

	private cgContainerModel model;
	private cgShapeListLayer lineLayer;
	private cgGraphicAttribute attrLine;
	public Color lineColor;
	public int lineThickness;
	public int lineType;
	private ArrayList list;
	private float zMin;
	private float zMax;

	/**
	 * Sets up only the model and line layer. attrLine and list stay null here, so the setters and
	 * drawLine rely on the three-argument constructor.
	 */
	public PickView() {
		model = new cgContainerModel();
		setModel(model);

		lineLayer = new cgShapeListLayer();
		model.addLayer(lineLayer);

		setTransformation(new cgTransformation());
	}

	public PickView(ArrayList list, float zMin, float zMax) {
		this.list = list;
		this.zMin = zMin;
		this.zMax = zMax;

		model = new cgContainerModel();
		setModel(model);

		lineLayer = new cgShapeListLayer();
		model.addLayer(lineLayer);

		// Must run before attrLine is built, because the attribute takes its width and color from
		// the values read here.
		readParameters();

		attrLine = new cgGraphicAttribute(model);
		attrLine.setLineWidth(lineThickness);
		attrLine.setLineColor(lineColor);
		// Comes after attrLine exists, because it writes the style straight into that attribute.
		setLineType(lineType);

		setTransformation(new cgTransformation());

		drawLine();
	}

	public void setColor(Color c) {
		lineColor = c;
		attrLine.setLineColor(lineColor);
	}

	public void setThickness(int thickness) {
		lineThickness = thickness;
		attrLine.setLineWidth(lineThickness);
	}

	/**
	 * Type 1 maps to style 1 and type 2 maps to style 4. Any other value is stored but leaves the
	 * attribute's current style as it was.
	 */
	public void setLineType(int type) {
		lineType = type;
		if (lineType == 1)
			attrLine.setLineStyle(1);
		else if (lineType == 2)
			attrLine.setLineStyle(4);
	}

	public void drawLine() {
		lineLayer.removeAllShapes();

		// A thickness of zero or less clears the layer and draws nothing, but the view is still
		// repainted.
		if (lineThickness > 0) {
			int nLine = list.size();
			for (int i = 0; i < nLine; i++) {
				// Entries must be Integer or the cast throws. For a list [10, 25] the lines land
				// at x = 10 and x = 25.5.
				Integer I = (Integer) list.get(i);
				float x = I.floatValue();
				// every line after the first is shifted by half a trace
				if (i > 0)
					x += 0.5f;

				cgLine line = new cgLine(x, zMin, x, zMax);
				line.setAttribute(attrLine);

				lineLayer.addShape(line);
			}
		}
		repaint();
	}

	public void clearAll() {
		lineLayer.removeAllShapes();
	}

	public void dispose() {
		model = null;
		lineLayer = null;
		lineColor = null;
		attrLine = null;
		list = null;
		System.gc();
	}

	private void readParameters() {
		// These defaults stay in effect when there is no file name, the file can't be read, or
		// parsing stops before a value is replaced.
		lineColor = Color.blue;
		lineThickness = 2;
		lineType = 2;

		String _filename = FileNameManager
				.getFileName("_deliv_separate_line.parms");
		if (_filename == null)
			return;

		File _file = new File(_filename);
		if (!_file.exists() || !_file.canRead() || _file.isDirectory())
			return;

		BufferedReader _reader = null;
		try {
			_reader = new BufferedReader(new FileReader(_file));
			// Expected layout: the first line holds thickness then type, and the second line holds
			// red, green and blue, all as whitespace-separated integers. A missing line, a bad
			// token or a color part outside 0-255 throws into the empty catch below. Values parsed
			// before the failure are kept. For example, a good first line with a bad second line
			// keeps the file's thickness and type but the default blue.
			String str = _reader.readLine();
			StringTokenizer tokens = new StringTokenizer(str);

			String value = tokens.nextToken().trim();
			lineThickness = Integer.parseInt(value);

			value = tokens.nextToken().trim();
			lineType = Integer.parseInt(value);

			str = _reader.readLine();
			tokens = new StringTokenizer(str);
			value = tokens.nextToken().trim();
			int r = Integer.parseInt(value);
			value = tokens.nextToken().trim();
			int g = Integer.parseInt(value);
			value = tokens.nextToken().trim();
			int b = Integer.parseInt(value);

			lineColor = new Color(r, g, b);
		} catch (Exception e) {
		} finally {
			if (_reader != null) {
				try {
					_reader.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
