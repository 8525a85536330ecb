/*
 * Draws one header attribute as a red line of y values against trace sequence numbers, start
 * through start+num-1. The constructor sets layout fields and stores the value range. It then
 * calls setModel, which rounds the bounds and builds the view, and finally adds the polyline to
 * the layer.
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.gui.plot.CommonPlot;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;

import java.awt.Color;

public class TraceHeaderPlot extends CommonPlot
{

	public TraceHeaderPlot(int start, int num, double [] y,
		int width, int height, double min, double max, String label, 
		double leftWidth, boolean hasNorth, boolean hasSouth)
	{
		setViewSize(width, height);

		axisLabel = (int)leftWidth;
		nsaxisSpace = 40;
		vLabelLocation = 2;
		znumGrid = 2;

		reverseModel(true);

		// Must be set before setModel, which rounds these bounds outward and builds the view from them.
		_zMin = (float) min;
		_zMax = (float) max;

		String title = "";
		// The title appears only when hasNorth is set and the horizontal label only when hasSouth
		// is set.
		if (hasNorth) title = "Attribute Plot";
		String hLabel = "Trace Sequence";
		if (!hasSouth) hLabel = "";
		// The x range ends at start+num, one past the last point; for start 10 and num 5, points
		// sit at 10 to 14 and the axis runs to 15.
		setModel(start, start+num, label, hLabel, title);

		cgGraphicAttribute attr = new cgGraphicAttribute();
		attr.setLineStyle(1);
		attr.setLineWidth(2.0f);
		attr.setLineColor(Color.red);
		
		double [] x = new double[num];
		for (int i=0; i<num; i++)
		{
			x[i] = start + i;
		}

		cgPolyline pline = new cgPolyline(num, x, y);
		pline.setAttribute(attr);
		_layer.addShape(pline);

	}
	
	private void setModel(int sx, int ex, String vLabel, String hLabel,
		String title)
	{
		_xMin = sx;
		_xMax = ex;

		hasGrid = false;
		hasScrollbarH = false;
		hasScrollbar = false;

		// The z bounds are rounded outward, so a z range of -0.7 to 12.9 becomes -1 to 13.
		_xMin = (int) _xMin;
		_xMax = (int) _xMax;
		_zMin = (float) Math.floor(_zMin);
		_zMax = (float) Math.ceil(_zMax);
		
		buildView(_xMin, _zMin, _xMax, _zMax, vLabel, hLabel, title);
	}
	
	
	public void updatePlot()
	{
	}

}
