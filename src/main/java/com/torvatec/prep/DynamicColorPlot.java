/*
 * Draws a vertical color ramp for a value range _vMin.._vMax with two horizontal cut lines that
 * the user drags to pick a sub-range, and reports that sub-range to registered ColorPlotListeners
 * when a drag ends. Values and pixels are linked by y = (v - _vMin) * _height / (_vMax - _vMin) +
 * _startY. paintComponent, setSelectedRange, setHeight and the drag handlers use this mapping in
 * one direction or the other. The ramp colors come from ColorBarData, and the tick labels in
 * textInfo are rebuilt whenever the range is reset. While userHeight is true, paintComponent fits
 * the ramp to the panel height on each paint.
 */
package com.torvatec.prep;

import com.torvatec.gui.plot.ColorBarData;
import com.quavilio.jcarnac2d.util.gui.colorbar.cgColorBarLabelInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class DynamicColorPlot extends JPanel implements MouseListener,
		MouseMotionListener {

	private int _width = 80;
	private int _widthRamp = 15;
	private int _height = 512;

	private Color background = Color.white;
	private Color labelColor = Color.black;

	private int _startX = 25;
	private int _startY = 20;
	/**
	 * Pixel rows of the lower-value and higher-value cut lines; drags keep cutYmin above cutYmax.
	 */
	private int cutYmin;
	private int cutYmax;
	private Color[] colorArray;

	private ArrayList<ColorPlotListener> _listener = new ArrayList<ColorPlotListener>();

	/**
	 * Which line mousePressed chose to move; mouseDragged and mouseReleased act on that line.
	 */
	private boolean dragMin = true;
	private boolean dragging = false;
	/**
	 * True lets paintComponent fit the ramp to the panel height; setHeight clears it to keep a
	 * fixed height.
	 */
	private boolean userHeight = true;

	private String _mapTitle = "Velocity";
	cgColorBarLabelInfo[] textInfo;
	/**
	 * Full range and selected cut values; _cutMin and _cutMax are the values handed to listeners.
	 */
	private float _vMin, _vMax, _cutMin, _cutMax;

	private Font titleFont = new Font("Times New Roman", Font.PLAIN, 12);
	private Font textFont = new Font("SansSerif", Font.PLAIN, 10);

	/**
	 * Scientific notation with one decimal, for example 1500 becomes 1.5E3.
	 */
	private DecimalFormat df = new DecimalFormat("0.0E0");

	/**
	 * 
	 * @param title
	 * @param min
	 * @param max
	 * @param vh
	 *            view height.
	 * @param start
	 */
	public DynamicColorPlot(String title, int colorType, int vh, int start,
			float min, float max) {

		// cutYmin is set from the field default of _startY (20) before start is assigned; paint or
		// setSelectedRange later recomputes it from _cutMin.
		cutYmin = _startY;
		cutYmax = _height;

		_vMin = min;
		_vMax = max;
		_mapTitle = title;
		_startY = start;
		// vh is the whole view height, so a margin of start is removed above and below: vh 600 and
		// start 20 give a 560-pixel ramp from y 20 to 580.
		_height = vh - 2 * _startY;
		cutYmax = _startY + _height;

		df.setGroupingUsed(false);
		setLayout(null);

		viewBuild(title, null, colorType);
		putClientProperty("EnableWindowBlit", Boolean.TRUE);
	}

	/**
	 * Reinitialises the geometry like the first constructor and resets the cut to the full range,
	 * dropping any previous selection.
	 */
	public void reset(String title, float min, float max, int vh, int start) {
		_vMin = min;
		_vMax = max;
		_mapTitle = title;
		_startY = start;
		_height = vh - 2 * _startY;
		cutYmin = _startY;
		cutYmax = _startY + _height;
		_cutMin = _vMin;
		_cutMax = _vMax;

		// Six evenly spaced labels unless the step falls below 1, then three: range 0..10 gives 0,
		// 2, ..., 10 and range 0..3 gives 0, 1.5, 3. Positions are in color-index units and are
		// scaled to pixels in paintComponent.
		int n = 6;
		float dv = (_vMax - _vMin) / (float) (n - 1);
		if (dv < 1) {
			n = 3;
			dv = (_vMax - _vMin) / (float) (n - 1);
		}
		textInfo = new cgColorBarLabelInfo[n];

		float dh = (float) colorArray.length / (n - 1);

		for (int i = 0; i < n; i++) {
			float v = _vMin + dv * i;
			textInfo[i] = new cgColorBarLabelInfo(df.format(v), (int) (dh * i));
		}
	}

	public DynamicColorPlot(String title, int colorType, float min, float max,
			int vh, int start) {

		cutYmin = _startY;
		cutYmax = _height;

		_vMin = min;
		_vMax = max;
		_mapTitle = title;
		_startY = start;
		// Here vh is used as the ramp height itself, without subtracting margins.
		_height = vh;
		cutYmax = _startY + _height;

		df.setGroupingUsed(false);
		setLayout(null);

		viewBuild(title, null, colorType);
		putClientProperty("EnableWindowBlit", Boolean.TRUE);
	}

	public Color getBackground() {
		return background;
	}

	public Dimension getPreferredSize() {
		// Width is fixed; height adds the top margin and 20 pixels below the ramp.
		return new Dimension(_width, _height + 20 + _startY);
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		g.setColor(labelColor);
		int h = this.getHeight();

		// Refit to the panel: a 600-pixel panel with _startY 20 gives _height 560, and with range
		// 0..100 a _cutMin of 25 lands at y 25*560/100 + 20 = 160.
		if (userHeight && h > _startY) {
			_height = h - _startY * 2;
			cutYmin = (int) ((_cutMin - _vMin) * _height / (_vMax - _vMin))
					+ _startY;
			cutYmax = (int) ((_cutMax - _vMin) * _height / (_vMax - _vMin))
					+ _startY;
		}

		if (cutYmax > _startY + _height)
			cutYmax = _startY + _height;

		g.drawLine(_startX, _startY, _width / 2, _startY);

		// Both operands are int, so the division truncates before conversion: 540 pixels over 256
		// colors gives step 2, not 2.1.
		float step = (cutYmax - cutYmin)
				/ (colorArray.length);

		// Values below the cut are painted in the first color, from the top of the ramp down to
		// cutYmin.
		g.setColor(colorArray[0]);
		g.fillRect(_startX, _startY, _widthRamp, cutYmin - _startY);

		// With at least two pixels per color, each color gets its own band; otherwise the ramp is
		// drawn as four gradient segments.
		if (step > 1) {

			for (int i = 0; i < colorArray.length; i++) {
				g.setColor(colorArray[i]);

				g.fillRect(_startX, (int) (cutYmin + i * step), _widthRamp,
						(int) step);
			}

			g.setColor(colorArray[colorArray.length - 1]);
			// Truncated band heights can leave a gap under the last band, so that gap is filled
			// with the last color down to the ramp bottom, as is the region below cutYmax.
			g.fillRect(_startX, (int) (cutYmin + colorArray.length * step),
					_widthRamp,
					_height
							+ _startY
							- (int) (cutYmin + colorArray.length
									* step));

			g.setColor(colorArray[colorArray.length - 1]);

			g.fillRect(_startX, cutYmax, _widthRamp, _height + _startY
					- cutYmax);

		} else { 
			Graphics2D g2d = (Graphics2D) g;

			int dlength = 4;
			// Gradient end colors are sampled at indices i*(length-2)/4, so the five stops run
			// from the first color to index length-2.
			float ds = (cutYmax - cutYmin) / dlength;
			for (int i = 0; i < dlength; i++) {
				GradientPaint gradient = new GradientPaint(_startX, cutYmin
						+ i * ds, colorArray[i
						* (colorArray.length - 2)
						/ dlength], _startX, cutYmin
						+ (i + 1) * ds, colorArray[(i + 1)
						* (colorArray.length - 2)
						/ dlength], false);

				g2d.setPaint(gradient);

				g2d.fillRect(_startX, cutYmin + i * ds < cutYmax ? (int) (cutYmin + i
						* ds)
						: cutYmax, _widthRamp, (int) ds);
			}
			g2d.setPaint(null);

			g.setColor(colorArray[colorArray.length - 1]);
			// The start row is clamped to cutYmax so the last-color fill never starts below the
			// lower cut line.
			g.fillRect(_startX, cutYmin + dlength * ds < cutYmax ? (int) (cutYmin + dlength
					* ds)
					: cutYmax, _widthRamp, _height + _startY
					- cutYmax + 1);
		}

		g.setColor(Color.black);

		g.drawLine(_startX, _startY + _height, _width / 2, _startY + _height);

		// Cut lines extend 3 pixels left of the ramp and across to the label column.
		g.drawLine(_startX - 3, cutYmin, _width / 2, cutYmin);
		g.drawLine(_startX - 3, cutYmax, _width / 2, cutYmax);

		for (int i = 0; i < textInfo.length; i++) {
			g.setFont(textFont);
			// A label at color index p is drawn at _startY + p*_height/colorArray.length, so the
			// last label sits at the ramp bottom.
			g.drawString(textInfo[i].getLabel(), _width / 2, _startY
					+ textInfo[i].getPosition() * _height
					/ (colorArray.length));
		}

		g.drawString(df.format(_cutMin), _width / 2, cutYmin);
		g.drawString(df.format(_cutMax), _width / 2, cutYmax);

		int titleLegth = g.getFontMetrics().stringWidth(_mapTitle);

		// The transform is saved and restored so the rotation applies only to the title.
		AffineTransform oldaf = ((Graphics2D) g).getTransform();

		g.setFont(titleFont);
		g.setColor(labelColor);

		((Graphics2D) g).rotate(-Math.PI / 2, _width / 2d, _height / 2d);
		((Graphics2D) g).transform(AffineTransform.getTranslateInstance(
				-(_startX), -(_startX)));
		((Graphics2D) g).drawString(_mapTitle, (_startX - titleLegth) / 2,
				_height / 2);
		((Graphics2D) g).setTransform(oldaf);

	}

	private void viewBuild(String title, Color bkColor, int colorType) {

		_cutMin = _vMin;
		_cutMax = _vMax;

		ColorBarData cd = new ColorBarData(colorType);
		colorArray = cd.getColorData();

		if (bkColor != null)
			background = bkColor;

		int n = 6;
		float dv = (_vMax - _vMin) / (float) (n - 1);
		if (dv < 1) {
			n = 3;
			dv = (_vMax - _vMin) / (float) (n - 1);
		}
		textInfo = new cgColorBarLabelInfo[n];

		float dh = (float) colorArray.length / (n - 1);

		for (int i = 0; i < n; i++) {
			float v = _vMin + dv * i;
			textInfo[i] = new cgColorBarLabelInfo(df.format(v), (int) (dh * i));
		}

		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * 
	 * @param min
	 *            minimum clip value
	 * @param max
	 *            maximum clip value
	 */
	public void setSelectedRange(float min, float max) {
		// Inverted ranges are ignored, and a bound outside [_vMin, _vMax) falls back to the nearer
		// end of the full range: range 0..100 with (-5, 120) selects 0..100. Listeners are not
		// notified.
		if (max < min)
			return;

		if (min < _vMin || min >= _vMax)
			_cutMin = _vMin;
		else
			_cutMin = min;

		if (max < _vMin || max >= _vMax)
			_cutMax = _vMax;
		else
			_cutMax = max;

		cutYmin = (int) ((_cutMin - _vMin) * _height / (_vMax - _vMin))
				+ _startY;
		cutYmax = (int) ((_cutMax - _vMin) * _height / (_vMax - _vMin))
				+ _startY;

		repaint();
	}

	public void setBackgroundColor(Color color) {
		background = color;
		repaint();
	}

	public Color[] getColors() {
		return colorArray;
	}

	public float getMinV() {
		return _vMin;
	}

	public float getMaxV() {
		return _vMax;
	}

	private void updateLabel() {
		int n = 6;
		float dv = (_vMax - _vMin) / (float) (n - 1);
		if (dv < 1) {
			n = 3;
			dv = (_vMax - _vMin) / (float) (n - 1);
		}
		textInfo = new cgColorBarLabelInfo[n];

		float dh = (float) colorArray.length / (n - 1);

		for (int i = 0; i < n; i++) {
			float v = _vMin + dv * i;
			textInfo[i] = new cgColorBarLabelInfo(df.format(v), (int) (dh * i));
		}

		repaint();
	}

	/**
	 * Only the palette changes; the label positions keep the color count they were computed with.
	 */
	public void updateColor(int colorType) {

		ColorBarData cd = new ColorBarData(colorType);
		colorArray = cd.getColorData();

		repaint();
	}

	public void mouseMoved(MouseEvent me) {
	}

	public void mouseClicked(MouseEvent me) {
	}

	/**
	 * Picks the nearer cut line; a press exactly halfway picks the max line because the comparison
	 * is strict.
	 */
	public void mousePressed(MouseEvent me) {
		int my = me.getY();
		dragMin = (Math.abs(cutYmin - my) < Math.abs(cutYmax - my));
	}

	public void mouseDragged(MouseEvent me) {
		dragging = true;
		int my = me.getY();
		// Drags outside the ramp are ignored, leaving the line at its last position.
		if (my < _startY || my > _startY + _height)
			return;

		if (dragMin) {
			cutYmin = my;
			// The lines are kept at least one pixel apart with min above max, so the cut range
			// never inverts.
			if (cutYmin >= cutYmax) {
				cutYmin = cutYmax - 1;
			}
			// Pixel back to value: with _startY 20, _height 560 and range 0..100, y 160 gives
			// 140*100/560 = 25.
			_cutMin = ((cutYmin - _startY) * (_vMax - _vMin) / _height + _vMin);
		} else {
			cutYmax = my;
			if (cutYmin >= cutYmax) {
				cutYmax = cutYmin + 1;
			}
			_cutMax = ((cutYmax - _startY) * (_vMax - _vMin) / _height + _vMin);

		}
		repaint();
	}

	public void mouseReleased(MouseEvent me) {
		// A press and release without movement changes nothing and sends no event.
		if (!dragging)
			return;
		dragging = false;

		if (dragMin)
			_cutMin = ((cutYmin - _startY) * 
					(_vMax - _vMin) / _height + _vMin);
		else
			_cutMax = ((cutYmax - _startY) * 
					(_vMax - _vMin) / _height + _vMin);

		// Every registered listener receives both cut values, in registration order.
		for (int i = 0; i < _listener.size(); i++) {
			_listener.get(i).colorBarChanged(_cutMin, _cutMax);
		}
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

	/**
	 * Adds the specified color panel listener to receive color bar event from
	 * the color panel.
	 * 
	 * @param l
	 *            (ColorPlotListener)
	 */
	public void addListener(ColorPlotListener l) {
		_listener.add(l);
	}

	/**
	 * Reports the fixed layout width rather than the component's actual width.
	 */
	public int getWidth() {
		return _width;
	}

	public void setMinMax(float minV, float maxV) {
		_vMin = minV;
		_vMax = maxV;
		_cutMin = _vMin;
		// The upper cut starts at 90% of maxV, so 0..1000 selects 0..900; the pixel lines follow
		// at the next paint while userHeight is true.
		_cutMax = _vMax * .9f;

		int n = 6;
		float dv = (_vMax - _vMin) / (float) (n - 1);
		if (dv < 1) {
			n = 3;
			dv = (_vMax - _vMin) / (float) (n - 1);
		}
		textInfo = new cgColorBarLabelInfo[n];
		float dh = (float) colorArray.length / (n - 1);

		for (int i = 0; i < n; i++) {
			float v = _vMin + dv * i;
			textInfo[i] = new cgColorBarLabelInfo(df.format(v), (int) (dh * i));
		}

		repaint();

	}

	public void setHeight(int height) {

		// A height that does not fit the panel, after subtracting the top margin and 20 pixels,
		// switches back to automatic sizing and keeps the current _height.
		if (height > getHeight() - 20 - _startY) {
			userHeight = true;
			return;
		}
		_height = height;
		cutYmin = (int) ((_cutMin - _vMin) * _height / (_vMax - _vMin))
				+ _startY;
		cutYmax = (int) ((_cutMax - _vMin) * _height / (_vMax - _vMin))
				+ _startY;
		userHeight = false;
	}

	/**
	 * Drops the colors, labels and listeners, so former listeners receive no further events.
	 */
	public void dispose() {
		colorArray = null;
		_listener.clear();
		textInfo = null;
	}
}
