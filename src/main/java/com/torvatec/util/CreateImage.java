/*
 * Renders numeric data into an ARGB BufferedImage and wraps it in a cgImage shape placed on a
 * cgShapeListLayer. Each drawing constructor first stores the x/z extents and then calls exactly
 * one private draw routine: a colour-mapped grid, fixed-colour points, value-coloured points or a
 * count-density map. Each draw routine sets the shared image field and adds the shape to the given
 * layer, creating a new layer when none was passed. The getters then expose the raster, the layer
 * and the first cgImage found on it.
 */
package com.torvatec.util;

import com.torvatec.gui.plot.ColorBarPlot;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

public class CreateImage {
	private BufferedImage image;
	private cgShapeListLayer layer;
	private float xmin;
	private float zmin;
	private float xmax;
	private float zmax;
	private float vmin;
	private float vmax;
	private boolean reverseImageV;

	/**
	 * Stores only the extents, leaving image and layer null; the public drawGridImage can then
	 * render into a caller-supplied layer.
	 */
	public CreateImage(float xmin, float zmin, float xmax, float zmax) {
		this.xmin = xmin;
		this.zmin = zmin;
		this.xmax = xmax;
		this.zmax = zmax;
	}

	public CreateImage(Color[] color, float[][] data, float xmin, float zmin, float xmax,
			float zmax) {
		this(null, color, data, xmin, zmin, xmax, zmax);
	}

	public CreateImage(cgShapeListLayer layer, Color[] color, float[][] data,
			float xmin, float zmin, float xmax, float zmax) {
		// The pair -1, -1 for vmin and vmax makes drawGridImage take the colour range from the
		// data instead of from fixed limits.
		this(layer, color, data, xmin, zmin, xmax, zmax, -1, -1);
	}

	public CreateImage(cgShapeListLayer layer, Color[] color, float[][] data,
			float xmin, float zmin, float xmax, float zmax, float vmin, float vmax) {
		this(layer, color, data, xmin, zmin, xmax, zmax, vmin, vmax, false);
	}

	public CreateImage(cgShapeListLayer layer, Color[] color, float[][] data,
			float xmin, float zmin, float xmax, float zmax, float vmin, float vmax,
			boolean reverseImageV) {
		this.xmin = xmin;
		this.zmin = zmin;
		this.xmax = xmax;
		this.zmax = zmax;
		this.vmin = vmin;
		this.vmax = vmax;
		this.reverseImageV = reverseImageV;
		this.image = null;
		this.layer = layer;

		// Swaps the x limits so that the width xmax - xmin passed to cgImage is not negative; the
		// z limits are not reordered.
		if (this.xmin > this.xmax) {
			float temp = this.xmin;
			this.xmin = this.xmax;
			this.xmax = temp;
		}

		drawGridImage(color, data);
	}


	public CreateImage(cgShapeListLayer layer, Color pointColor, float[] xdata,
			float[] ydata, float xmin, float zmin, float xmax, float zmax) {
		this.xmin = xmin;
		this.zmin = zmin;
		this.xmax = xmax;
		this.zmax = zmax;
		this.image = null;
		this.layer = layer;
		int ww = 400;
		int hh = 400;
		drawPointImage(pointColor, xdata, ydata, ww, hh);
	}
	
	public CreateImage(cgShapeListLayer layer, Color pointColor, float[] xdata,
			float[] ydata, float xmin, float zmin, float xmax, float zmax, int w, int h) {
		this.xmin = xmin;
		this.zmin = zmin;
		this.xmax = xmax;
		this.zmax = zmax;
		this.image = null;
		this.layer = layer;
		drawPointImage(pointColor, xdata, ydata, w, h);
	}
	
	public CreateImage(cgShapeListLayer layer, ColorBarPlot colorBar, 
			float[] xdata, float[] ydata, float[] vdata, 
			float xmin, float zmin, float xmax, float zmax, int w, int h) {
		this.xmin = xmin;
		this.zmin = zmin;
		this.xmax = xmax;
		this.zmax = zmax;
		this.image = null;
		this.layer = layer;
		drawPointImage(colorBar, xdata, ydata, vdata, w, h);
	}
	
	public CreateImage(cgShapeListLayer layer, ColorBarPlot colorBar,
			int[][] pCount, float xmin, float zmin, float xmax, float zmax) {
		this.xmin = xmin;
		this.zmin = zmin;
		this.xmax = xmax;
		this.zmax = zmax;
		this.image = null;
		this.layer = layer;
		drawDensityImage(colorBar, pCount);
	}

	/**
	 * Data is indexed as data[column][row], so data.length sets the image width. Cells holding
	 * Float.NEGATIVE_INFINITY are treated as no data and keep the transparent default pixel.
	 */
	private void drawGridImage(Color[] color, float[][] data) {
		int width = data.length;
		int height = data[0].length;
		
		// Seeds min and max from the first value in column 0 that is not negative infinity, so
		// no-data cells cannot become the minimum.
		int k = 0;
		for (; k < height; k++) {
			if (data[0][k] != Float.NEGATIVE_INFINITY)
				break;
		}
		float min = data[0][k];
		float max = data[0][k];
		k = Integer.MIN_VALUE;

		if (vmin == -1 && vmax == -1) {
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					if (data[j][i] != Float.NEGATIVE_INFINITY) {
						if (min > data[j][i])
							min = data[j][i];
						if (max < data[j][i])
							max = data[j][i];
					}
				}
			}
		} else {
			min = vmin;
			max = vmax;
		}

		// Maps a value to a colour index by linear scaling. With 5 colours, min 0 and max 100, r
		// is 0.04, so the value 60 gives round(2.4) = 2 and colour[2].
		float r = (float) (color.length - 1) / (max - min);
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		
		int index = 0;
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				if (data[j][i] != Float.NEGATIVE_INFINITY) {
					index = Math.round((data[j][i] - min) * r);
					// Clamping covers values outside a fixed vmin/vmax range, which would
					// otherwise give an index outside the colour array.
					if (index < 0)
						index = 0;
					else if (index >= color.length)
						index = color.length - 1;
					image.setRGB(j, i, color[index].getRGB());
				}
			}
		}

		cgImage _image = null;
		// Passes zmax rather than zmin as the second anchor coordinate when reverseImageV is set;
		// the size arguments are the same in both cases.
		if (reverseImageV) {
			_image = new cgImage(xmin, zmax, xmax - xmin, zmax - zmin, image, false,
					false);
		} else {
			_image = new cgImage(xmin, zmin, xmax - xmin, zmax - zmin, image, false,
					false);
		}
		_image.setAttribute(new cgGraphicAttribute());

		if (layer == null)
			layer = new cgShapeListLayer();
		layer.addShape(_image);
	}
	
	/**
	 * Unlike the private version, this one has no no-data check, so every cell, including negative
	 * infinity, takes part in min/max. It reuses an existing raster and replaces all shapes on the
	 * passed layer, not on the layer field.
	 */
	public void drawGridImage(cgShapeListLayer layer, Color[] color, float[][] data) {
		int width = data.length;
		int height = data[0].length;
		if (image == null)
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		float min = data[0][0];
		float max = data[0][0];

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				if (min > data[j][i])
					min = data[j][i];
				if (max < data[j][i])
					max = data[j][i];
			}
		}

		float r = (float) (color.length - 1) / (max - min);
		int index = 0;
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				index = Math.round((data[j][i] - min) * r);
				if (index < 0)
					index = 0;
				else if (index >= color.length)
					index = color.length - 1;
				image.setRGB(j, i, color[index].getRGB());
			}
		}

		cgImage _image = new cgImage(xmin, zmin, xmax - xmin, zmax - zmin, image,
				false, false);
		_image.setAttribute(new cgGraphicAttribute());

		layer.removeAllShapes();
		layer.addShape(_image);
	}


	private void drawPointImage(Color pointColor, float[] xdata, float[] ydata, int ww,
			int hh) {
		// check to see if the size is larger than 2000
		
		if (ww > 2000) ww = 2000;
		if (hh > 2000) hh = 2000;
		image = new BufferedImage(ww, hh, BufferedImage.TYPE_INT_ARGB);

		Graphics2D g2d = image.createGraphics();
		g2d.setColor(pointColor);

		// rx and rz are pixels per data unit.
		float rx = (float) ww / (xmax - xmin);
		float rz = (float) hh / (zmax - zmin);

		int x, y;
		int np = xdata.length;
		for (int ip = 0; ip < np; ip++) {
			x = (int) ((xdata[ip] - xmin) * rx);
			// Flips the vertical axis so that zmax maps to pixel row 0.
			y = (int) ((zmax - ydata[ip]) * rz);
			// Draws a 7x7 square centred on the point. With ww 400 and x from 0 to 100, rx is 4,
			// so x = 25 lands at pixel 100 and fills pixels 97 to 103.
			g2d.fillRect(x - 3, y - 3, 7, 7);
		}

		g2d.dispose();

		cgImage _image = new cgImage(0, 0, xmax - xmin, zmax - zmin, image, true, false);
		_image.setAttribute(new cgGraphicAttribute());

		if (layer == null)
			layer = new cgShapeListLayer();
		layer.addShape(_image);
	}
	
	private void drawPointImage(ColorBarPlot colorBar, 
			float[] xdata, float[] ydata, float[] vdata, int ww, int hh) {
		// check to see if the size is larger than 2000
		if (ww > 2000) ww = 2000;
		if (hh > 2000) hh = 2000;
		
		image = new BufferedImage(ww, hh, BufferedImage.TYPE_INT_ARGB);

		Graphics2D g2d = image.createGraphics();
		
		float rx = (float) ww / (xmax - xmin);
		float rz = (float) hh / (zmax - zmin);

		int x, y;
		int np = xdata.length;
		Color color = null;
		for (int ip = 0; ip < np; ip++) {
			x = (int) ((xdata[ip] - xmin) * rx);
			y = (int) ((zmax - ydata[ip]) * rz);
			// Each point is filled with the colour the colour bar returns for its own value.
			color = colorBar.getColor(vdata[ip]);
			g2d.setColor(color);
			g2d.fillRect(x - 3, y - 3, 7, 7);
		}
		g2d.dispose();

		cgImage _image = new cgImage(0, 0, xmax - xmin, zmax - zmin, image, true, false);
		_image.setAttribute(new cgGraphicAttribute());

		if (layer == null)
			layer = new cgShapeListLayer();
		layer.addShape(_image);
	}
	
	/**
	 * Uses a fixed 400x400 raster regardless of the grid dimensions.
	 */
	private void drawDensityImage(ColorBarPlot colorBar, int[][] pCount) {
		int ww = 400;
		int hh = 400;
		image = new BufferedImage(ww, hh, BufferedImage.TYPE_INT_ARGB);
		
		Graphics2D g2d = image.createGraphics();
		
		int nx = pCount.length;
		int ny = pCount[0].length;
		
		float cellSizeX = (float)ww/(float)nx;
		float cellSizeY = (float)hh/(float)ny;
		// Rounds cell sizes up so that neighbouring cells overlap rather than leave gaps. With nx
		// = 3, cellSizeX is 133.33 and cellX is 134, and column 2 starts at x = 266.
		int cellX = (int)Math.ceil(cellSizeX);
		int cellY = (int)Math.ceil(cellSizeY);
		
		Color color = Color.white;
		for (int ix = 0; ix < nx; ix++) {
			int x = (int)(cellSizeX*ix);
			for (int iy = 0; iy < ny; iy++) {
				int v = pCount[ix][iy];
				// Cells with a count of zero or less are left transparent.
				if (v > 0) {					
					// Grid row 0 is drawn at the bottom: with ny = 4, row 0 covers pixels 300 to
					// 399.
					int y = hh - (int)(cellSizeY*(iy + 1));
					// Without a colour bar every occupied cell stays white.
					if (colorBar != null) color = colorBar.getColor((float)v);
					
					g2d.setColor(color);					
					g2d.fillRect(x, y, cellX, cellY);
				}
			}
		}
		g2d.dispose();
		
		cgImage _image = new cgImage(0, 0, xmax - xmin, zmax - zmin, image, true, false);
		_image.setAttribute(new cgGraphicAttribute());

		if (layer == null)
			layer = new cgShapeListLayer();
		layer.addShape(_image);
	}

	public BufferedImage getImage() {
		return image;
	}

	public cgShapeListLayer getLayer() {
		return layer;
	}

	/**
	 * Returns the first cgImage in the layer's iteration order, or null when the layer holds none.
	 */
	public cgImage getLayerImage() {
		cgImage image = null;
		Iterator it = layer.getShapes();
		while (it.hasNext()) {
			Object next = it.next();
			if (next instanceof cgImage) {
				image = (cgImage) next;
				break;
			}
		}
		return image;
	}
}
