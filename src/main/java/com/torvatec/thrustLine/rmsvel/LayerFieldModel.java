package com.torvatec.thrustLine.rmsvel;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.util.CreateImage;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * RMS velocity field of one strand window, on the VTCUBE grid: one column per trace (x from 0 to
 * the receiver count, strand x being the 1-based trace) by one row per time sample. The field is
 * built by linear interpolation of the picked strands of the layer document:
 * type 1 layer strands and type 4 XT curves (time along the strand, the strand's velocity),
 * type 2 VX strands (a time slice kept in the line's velocity, the velocity panel given by y/dt),
 * type 3 VT strands (a trace kept in the line's velocity, the velocity panel given by x, time y).
 * Values outside the picked range take the nearest picked value; a column with no pick is -2.
 */
public class LayerFieldModel {

	public PlotParameters parms;
	public LayerModelDoc layerdoc;
	public LayerModelDoc hLayerDoc;
	public rmsvelDoc tracedoc;
	public cgShapeListLayer layer;

	public float[][] rmsVelocity;
	public int nx, nz;
	public float dz, xMin, xMax, zMin, zMax;

	private Listener listener;
	private int type;
	private ArrayList<cgPolyline> lines = new ArrayList<cgPolyline>();
	private boolean showLine = true;

	public LayerFieldModel(Frame frame, LayerModelDoc layerdoc, rmsvelDoc tracedoc,
			rmsvelView view, int type, PlotParameters parms) {
		this.layerdoc = layerdoc;
		this.tracedoc = tracedoc;
		this.listener = view;
		this.type = type;
		this.parms = parms;
		layer = new cgShapeListLayer();

		nx = tracedoc.getReceiverCount();
		nz = tracedoc.getNumSamples();
		dz = tracedoc.getDT();
		xMin = 0;
		xMax = nx;
		zMin = tracedoc.getMinT();
		zMax = tracedoc.getMaxT();
	}

	public void dispose() {
		rmsVelocity = null;
		if (layer != null) layer.removeAllShapes();
		lines.clear();
		layer = null;
		layerdoc = null;
		hLayerDoc = null;
		tracedoc = null;
		listener = null;
	}

	/**
	 * Builds the field from the strands of the layer document (type as in the class comment), and
	 * sets the document's velocity and colour ranges to the field's range.
	 */
	public void update(int type) {
		this.type = type;
		if (listener != null) listener.statusUpdate(0f, " Wait, Building Velocity Field ...");
		float[][] v = new float[nx][nz];
		if (type == 3) buildVertical(v);
		else buildHorizontal(v, type);

		float minv = Float.POSITIVE_INFINITY, maxv = Float.NEGATIVE_INFINITY;
		for (int ix = 0; ix < nx; ix++)
			for (int iz = 0; iz < nz; iz++) {
				if (v[ix][iz] < 0) continue;
				if (minv > v[ix][iz]) minv = v[ix][iz];
				if (maxv < v[ix][iz]) maxv = v[ix][iz];
			}
		rmsVelocity = v;
		if (minv <= maxv) {
			layerdoc.minVelocity = minv;
			layerdoc.maxVelocity = maxv;
			layerdoc.minColorVelocity_rms = minv;
			layerdoc.maxColorVelocity_rms = maxv;
		}
		layerdoc.dirty_buildRMS = true;
		if (listener != null) listener.statusUpdate(0f, " Finished");
	}

	/**
	 * Each column gathers one (time, velocity) pair per strand that reaches its trace, then
	 * interpolates them in time.
	 */
	private void buildHorizontal(float[][] v, int type) {
		int nLayer = layerdoc.getLayerCount();
		for (int ix = 0; ix < nx; ix++) {
			if (listener != null) listener.statusUpdate((1f + ix) / nx);
			float x = ix + 1;
			ArrayList<Point> tv = new ArrayList<Point>();
			for (int i = 0; i < nLayer; i++) {
				Line line = layerdoc.getLayer(i);
				int np = line.getViewPointCount();
				if (np == 0) continue;
				int ip = segment(line, x);
				if (ip < 0) continue;
				Point p1 = line.getViewPoint(ip);
				Point p2 = line.getViewPoint(Math.min(ip + 1, np - 1));
				float w = (p2.x == p1.x) ? 0f : (x - p1.x) / (p2.x - p1.x);
				float y = p1.y + w * (p2.y - p1.y);
				if (type == 2) {
					tv.add(new Point(line.velocity, panelVelocity(y / tracedoc.getDT() - 0.5f)));
				} else if (type == 4 && hLayerDoc != null) {
					float v1 = layerdoc.getCurveVelocity(line, ip);
					float v2 = layerdoc.getCurveVelocity(line, Math.min(ip + 1, np - 1));
					tv.add(new Point(y, v1 + w * (v2 - v1)));
				} else {
					tv.add(new Point(y, line.velocity));
				}
			}
			fillColumn(v[ix], tv);
		}
	}

	/**
	 * Each VT strand is a velocity function of time at one trace; columns between two functions
	 * are interpolated linearly in x.
	 */
	private void buildVertical(float[][] v) {
		int nLayer = layerdoc.getLayerCount();
		ArrayList<Point> pos = new ArrayList<Point>();
		ArrayList<float[]> columns = new ArrayList<float[]>();
		for (int i = 0; i < nLayer; i++) {
			Line line = layerdoc.getLayer(i);
			int np = line.getMasterPointCount();
			if (np == 0) continue;
			ArrayList<Point> tv = new ArrayList<Point>();
			for (int j = 0; j < np; j++) {
				Point p = line.getMasterPoint(j);
				tv.add(new Point(p.y, tracedoc.getVelocity((int) p.x)));
			}
			float[] column = new float[nz];
			fillColumn(column, tv);
			pos.add(new Point(line.velocity - 1, columns.size()));
			columns.add(column);
		}
		Point[] order = pos.toArray(new Point[0]);
		Arrays.sort(order);
		for (int ix = 0; ix < nx; ix++) {
			if (listener != null) listener.statusUpdate((1f + ix) / nx);
			if (order.length == 0) {
				Arrays.fill(v[ix], -2f);
				continue;
			}
			int k = 0;
			while (k < order.length && order[k].x <= ix) k++;
			float[] c1 = columns.get((int) order[Math.max(k - 1, 0)].y);
			float[] c2 = columns.get((int) order[Math.min(k, order.length - 1)].y);
			float w = 0f;
			if (k > 0 && k < order.length)
				w = (ix - order[k - 1].x) / (order[k].x - order[k - 1].x);
			for (int iz = 0; iz < nz; iz++)
				v[ix][iz] = c1[iz] + w * (c2[iz] - c1[iz]);
		}
	}

	/**
	 * Index of the view point that starts the strand segment holding x, or -1 when x lies outside
	 * the strand.
	 */
	private int segment(Line line, float x) {
		int np = line.getViewPointCount();
		if (x < line.getViewPoint(0).x || x > line.getViewPoint(np - 1).x) return -1;
		for (int i = 0; i < np - 1; i++)
			if (x <= line.getViewPoint(i + 1).x) return i;
		return np - 1;
	}

	/**
	 * Velocity of a fractional velocity-panel index, interpolated between panels.
	 */
	private float panelVelocity(float index) {
		int i1 = (int) Math.floor(index);
		float v1 = tracedoc.getVelocity(i1);
		float v2 = tracedoc.getVelocity(i1 + 1);
		return v1 + (index - i1) * (v2 - v1);
	}

	/**
	 * Samples the (time, velocity) pairs onto one column, linear in time, constant beyond the
	 * first and last pair; -2 with no pair.
	 */
	private void fillColumn(float[] column, ArrayList<Point> tv) {
		if (tv.isEmpty()) {
			Arrays.fill(column, -2f);
			return;
		}
		Point[] p = tv.toArray(new Point[0]);
		Arrays.sort(p);
		int k = 0;
		for (int iz = 0; iz < column.length; iz++) {
			float t = zMin + iz * dz;
			while (k < p.length && p[k].x <= t) k++;
			if (k == 0) column[iz] = p[0].y;
			else if (k == p.length) column[iz] = p[p.length - 1].y;
			else {
				Point a = p[k - 1], b = p[k];
				column[iz] = (b.x == a.x) ? b.y : a.y + (t - a.x) / (b.x - a.x) * (b.y - a.y);
			}
		}
	}

	/**
	 * Velocity at trace position x (model x) and time z; -2 outside the field or before it is built.
	 */
	public float getVelocity(float x, float z) {
		if (rmsVelocity == null) return -2;
		int ix = (int) (x - xMin);
		int iz = (int) ((z - zMin) / dz);
		if (ix < 0 || ix >= nx || iz < 0 || iz >= nz) return -2;
		return rmsVelocity[ix][iz];
	}

	/**
	 * Draws the field as a colour image in the document's colour range, then the strands over it.
	 */
	public void drawLayer(ColorBarPlot colorBar) {
		if (rmsVelocity == null) return;
		layer.removeAllShapes();
		new CreateImage(layer, colorBar.getColors(), rmsVelocity, xMin, zMin, xMax, zMax,
				layerdoc.minColorVelocity_rms, layerdoc.maxColorVelocity_rms);
		lines.clear();
		drawLine(colorBar);
	}

	/**
	 * Redraws the strands of the layer document in the strand colour and thickness.
	 */
	public void drawLine(ColorBarPlot colorBar) {
		for (cgPolyline line : lines) layer.removeShape(line);
		lines.clear();
		cgGraphicAttribute attr = new cgGraphicAttribute();
		attr.setLineColor(parms.strandColor);
		attr.setLineWidth(parms.lineThickness);
		for (int i = 0; i < layerdoc.getLayerCount(); i++) {
			Line line = layerdoc.getLayer(i);
			int np = line.getViewPointCount();
			if (np == 0) continue;
			double[] x, y;
			if (type == 2) {
				x = new double[] {line.getViewPoint(0).x - 1, line.getViewPoint(np - 1).x};
				y = new double[] {line.velocity, line.velocity};
			} else if (type == 3) {
				x = new double[] {line.velocity - 0.5, line.velocity - 0.5};
				y = new double[] {zMin, zMax};
			} else {
				x = new double[np];
				y = new double[np];
				for (int j = 0; j < np; j++) {
					x[j] = line.getViewPoint(j).x - 0.5;
					y[j] = line.getViewPoint(j).y;
				}
			}
			cgPolyline polyline = new cgPolyline(x.length, x, y);
			polyline.setAttribute(attr);
			lines.add(polyline);
			if (showLine) layer.addShape(polyline);
		}
		layer.invalidateLayer();
	}

	public void onOffLine(boolean on) {
		showLine = on;
		for (cgPolyline line : lines) {
			if (on) layer.addShape(line);
			else layer.removeShape(line);
		}
		layer.invalidateLayer();
	}

	/**
	 * Box-smooths the field over the model smoothing half widths in x and time.
	 */
	public void smoothModel() {
		if (rmsVelocity == null) return;
		if (listener != null) listener.statusUpdate(0f, " Wait, Smoothing Velocity Field");
		smooth(rmsVelocity, parms.modelSmoothPointsX, parms.modelSmoothPointsZ);
		if (listener != null) listener.statusUpdate(0f, " ");
	}

	static void smooth(float[][] data, int hx, int hz) {
		int nx = data.length, nz = data[0].length;
		float[] col = new float[Math.max(nx, nz)];
		for (int iz = 0; iz < nz; iz++) {
			for (int ix = 0; ix < nx; ix++) col[ix] = data[ix][iz];
			for (int ix = 0; ix < nx; ix++) data[ix][iz] = mean(col, nx, ix, hx);
		}
		for (int ix = 0; ix < nx; ix++) {
			System.arraycopy(data[ix], 0, col, 0, nz);
			for (int iz = 0; iz < nz; iz++) data[ix][iz] = mean(col, nz, iz, hz);
		}
	}

	private static float mean(float[] a, int n, int i, int h) {
		if (a[i] < 0) return a[i];
		int i1 = Math.max(0, i - h), i2 = Math.min(n - 1, i + h);
		float sum = 0;
		int cnt = 0;
		for (int k = i1; k <= i2; k++)
			if (a[k] >= 0) {
				sum += a[k];
				cnt++;
			}
		return sum / cnt;
	}

	public interface Listener {
		void statusUpdate(float percent);
		void statusUpdate(float percent, String msg);
	}
}
