/*
 * Builds a map of shot positions coloured by status and reports the shot nearest the mouse.
 * getCanvas2D stores four shot lists (finished, running, waiting, unused), computes their shared
 * x, y, z bounds with setRange and then creates a ShotPlot. ShotPlot draws each list as squares in
 * its own layer, sizes the view from those bounds and handles hover, drag-to-zoom and right-click
 * unzoom; updateCanvas2D swaps in new lists and redraws. When app is set, ShotPlot instead draws
 * shotList through a colour map with a frame line from shot2List. DataTable is a separate
 * read-only table of shot values that sorts when a header is clicked.
 */
package com.torvatec.util;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.segy.Shot;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.SquareSymbolPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DisplayGeometry2D extends JDialog {
	private JFrame app = null;

	private JLabel textLabel;
	private StatusBar statusBar;

	private ShotPlot shotPlot;

	private ArrayList shotList1; // Finished shot data.
	private ArrayList shotList2; // Running shot data.
	private ArrayList shotList3; // Waiting shot data.
	private ArrayList shotList4; // Unused shot data.
	private ArrayList shotList; // Used x-source data.
	private ArrayList shot2List; // Frame data.

	private ColorBarPlot colorMap;

	/**
	 * Hit-test tolerance for the mouse handlers: a shot is a candidate only when it lies within
	 * dx0 in x and dy0 in y of the pointer. setRange sets each to one percent of the range, so x
	 * from 0 to 2000 gives dx0 = 20.
	 */
	float dx0, dy0;
    /**
     * Bounds over all four lists, filled by setRange and read when building the view, drawing the
     * image and setting dx0 and dy0.
     */
    private float xmin;
    private float ymin;
    private float zmin;
    private float xmax;
    private float ymax;
    private float zmax;

	/**
	 * setRange must run before the plot exists, because the ShotPlot constructor builds its view
	 * from the bounds computed here; any null list is skipped. The returned panel puts a colour
	 * legend above the plot, its colours matching those drawGraphic gives each list.
	 */
	public JPanel getCanvas2D(int w, int h,
			StatusBar statusBar,
		    ArrayList shotList1, ArrayList shotList2,	
			ArrayList shotList3, ArrayList shotList4) {

		this.statusBar = statusBar;

		this.shotList1 = shotList1;
		this.shotList2 = shotList2;
		this.shotList3 = shotList3;
		this.shotList4 = shotList4;
		setRange();

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		JLabel label = new JLabel(" Finished shot ");
		label.setOpaque(true);
		label.setBackground(Color.green);
		panel.add(label);

		label = new JLabel(" Running shot ");
		label.setOpaque(true);
		label.setBackground(Color.yellow);
		panel.add(label);

		label = new JLabel(" Waiting shot ");
		label.setOpaque(true);
		label.setBackground(Color.red);
		panel.add(label);

		label = new JLabel(" Unused shot ");
		label.setOpaque(true);
		label.setBackground(Color.gray);
		panel.add(label);

		shotPlot = new ShotPlot(500, 400);

		JPanel panel2D = new JPanel(new BorderLayout());
		panel2D.add(panel, BorderLayout.NORTH);
		panel2D.add(shotPlot, BorderLayout.CENTER);

		return panel2D;
	}

	/**
	 * Redraws with the new lists but doesn't call setRange, so the view bounds and hit tolerance
	 * stay as computed in getCanvas2D. getCanvas2D must have run first, since shotPlot is created
	 * there.
	 */
	public void updateCanvas2D(ArrayList shotList1, ArrayList shotList2,
			ArrayList shotList3, ArrayList shotList4) {

		this.shotList1 = shotList1;
		this.shotList2 = shotList2;
		this.shotList3 = shotList3;
		this.shotList4 = shotList4;

		shotPlot.drawGraphic();
	}

	/**
	 * Takes the min and max of x, y and z over every shot in the four lists, so all statuses share
	 * one coordinate frame.
	 */
	private void setRange() {
		xmin = Float.POSITIVE_INFINITY;
		ymin = Float.POSITIVE_INFINITY;
		zmin = Float.POSITIVE_INFINITY;

		xmax = Float.NEGATIVE_INFINITY;
		ymax = Float.NEGATIVE_INFINITY;
		zmax = Float.NEGATIVE_INFINITY;

		if (shotList1 != null)
			for (int i=0;  i<shotList1.size();  i++) {
				Shot s = (Shot)shotList1.get(i);
				if (xmin > s.x)
					xmin = s.x;
				if (xmax < s.x)
					xmax = s.x;
				if (ymin > s.y)
					ymin = s.y;
				if (ymax < s.y)
					ymax = s.y;
				if (zmin > s.z)
					zmin = s.z;
				if (zmax < s.z)
					zmax = s.z;
			}

		if (shotList2 != null)
			for (int i=0;  i<shotList2.size();  i++) {
				Shot s = (Shot)shotList2.get(i);
				if (xmin > s.x)
					xmin = s.x;
				if (xmax < s.x)
					xmax = s.x;
				if (ymin > s.y)
					ymin = s.y;
				if (ymax < s.y)
					ymax = s.y;
				if (zmin > s.z)
					zmin = s.z;
				if (zmax < s.z)
					zmax = s.z;
			}

		if (shotList3 != null)
			for (int i=0;  i<shotList3.size();  i++) {
				Shot s = (Shot)shotList3.get(i);
				if (xmin > s.x)
					xmin = s.x;
				if (xmax < s.x)
					xmax = s.x;
				if (ymin > s.y)
					ymin = s.y;
				if (ymax < s.y)
					ymax = s.y;
				if (zmin > s.z)
					zmin = s.z;
				if (zmax < s.z)
					zmax = s.z;
			}

		if (shotList4 != null)
			for (int i=0;  i<shotList4.size();  i++) {
				Shot s = (Shot)shotList4.get(i);
				if (xmin > s.x)
					xmin = s.x;
				if (xmax < s.x)
					xmax = s.x;
				if (ymin > s.y)
					ymin = s.y;
				if (ymax < s.y)
					ymax = s.y;
				if (zmin > s.z)
					zmin = s.z;
				if (zmax < s.z)
					zmax = s.z;
			}

		// Widens a near-flat axis so the view and tolerances never span zero. If every shot is at
		// x = 50, xmin = xmax = 50 is widened to 49..51, so dx0 = 0.02. With no shots at all the
		// bounds stay infinite, since adding or subtracting 1 leaves an infinity unchanged.
		if (xmax - xmin < 1) {
			xmin -= 1;
			xmax += 1;
		}
		if (ymax - ymin < 1) {
			ymin -= 1;
			ymax += 1;
		}
		if (zmax - zmin < 1) {
			zmin -= 1;
			zmax += 1;
		}

		dx0 = (xmax - xmin)/100.f;
		dy0 = (ymax - ymin)/100.f;
	}

	private void exit() {
		setVisible(false);
		dispose();
	}

	/**
	 * Clears the app reference before the normal dispose.
	 */
	public void dispose() {
		app = null;
		super.dispose();
	}

	/**
	 * Plot panel that owns the four status layers and is its own mouse listener; all its drawing
	 * reads the outer class's lists and bounds.
	 */
	private class ShotPlot extends CommonPlot implements MouseListener,
			MouseMotionListener {
		private cgShapeListLayer layer1;
		private cgShapeListLayer layer2;
		private cgShapeListLayer layer3;
		/**
		 * Initialized at declaration, so it already exists when the constructor adds it first;
		 * layers are added in the order unused, waiting, running, finished.
		 */
		private cgShapeListLayer layer4 = new cgShapeListLayer();

		private boolean isDragged;

		public ShotPlot(int W, int H) {
			addLayer(layer4);

			layer3 = new cgShapeListLayer();
			addLayer(layer3);

			layer2 = new cgShapeListLayer();
			addLayer(layer2);

			layer1 = new cgShapeListLayer();
			addLayer(layer1);

			init(W, H);
		}

		private void init(int W, int H) {
			setViewSize(W, H);

			reverseModel(true); // Reverse z-axis

			// The listeners go on the inner _plotView, so pointer events arrive in its coordinates
			// and are turned into model values by getModelX and getModelZ.
			_plotView.addMouseListener(this);
			_plotView.addMouseMotionListener(this);

			// Shapes are placed before setNewBounds, and setPlotModel needs xmin through ymax
			// already set by setRange.
			setPlotModel();
			setNewBounds();
		}

		/**
		 * With app unset, this fills the four status layers; otherwise it draws shotList into the
		 * base _layer and adds the frame. Either way the view is built from the bounds padded by a
		 * tenth, so x from 0 to 1000 gives a view from -100 to 1100.
		 */
		private void setPlotModel() {
			if (app == null)
				drawGraphic();
			else {
				drawGraphicImage(_layer, shotList, 400, 400);

				// Draw frame.
				drawFramRectangle();
			}

			String hLabel, vLabel, topLabel = null;
			hLabel = "X";
			vLabel = "Y";

			// Pad the view by a tenth of the range on each side.
			float dx = (xmax - xmin) / 10.f;
			float dy = (ymax - ymin) / 10.f;

			buildView(xmin - dx, ymin - dy, xmax + dx, ymax + dy, vLabel,
					hLabel, topLabel);
		}

		/**
		 * The drawing size is at least 400 by 400, grown to the view's limits when the view
		 * exists. All four layers are emptied first, so repeated calls after updateCanvas2D
		 * replace symbols rather than pile them up.
		 */
		public void drawGraphic() {
			int w = 400;
			int h = 400;
			if (_plotView != null) {
				Dimension d = _plotView.getLimits();
				if (w < d.width)
					w = d.width;
				if (h < d.height)
					h = d.height;
			}

			layer1.removeAllShapes();
			layer2.removeAllShapes();
			layer3.removeAllShapes();
			layer4.removeAllShapes();

			drawGraphicImage(layer4, shotList4, Color.gray, w, h);
			drawGraphicImage(layer3, shotList3, Color.red, w, h);
			drawGraphicImage(layer2, shotList2, Color.yellow, w, h);
			drawGraphicImage(layer1, shotList1, Color.green, w, h);
		}

		/**
		 * Adds a filled square symbol at each shot's x, y, all sharing one attribute object with
		 * the given fill and line colour; a null list adds nothing.
		 */
		private void drawGraphicImage(cgShapeListLayer layer, ArrayList list, 
				                      Color color, int w, int h) {
			if (list == null)
				return;

			int np = list.size();
			float xdata[] = new float[np];
			float ydata[] = new float[np];

			for (int i = 0; i < np; i++) {
				Shot s = (Shot)list.get(i);
				xdata[i] = s.x;
				ydata[i] = s.y;
			}

			float dx = (xmax - xmin) / 10.f;
			float dy = (ymax - ymin) / 10.f;

			SquareSymbolPainter painter = new SquareSymbolPainter();
			cgSymbol symbol;

			cgGraphicAttribute attr = new cgGraphicAttribute();
			attr.setFillColor(color);
			attr.setLineColor(color);

			for (int i = 0; i < np; i++) {
				symbol = new cgSymbol(xdata[i], ydata[i], 5.0d, 5.0d, 5, painter, false, true);
				symbol.setAttribute(attr);
				layer.addShape(symbol);
			}
			
		}

		/**
		 * Collects x, y and z of every shot and hands them with colorMap to CreateImage. It also
		 * passes the same tenth-of-range padded bounds that setPlotModel gives buildView, and the
		 * pixel size w by h.
		 */
		private void drawGraphicImage(cgShapeListLayer layer, ArrayList list, int w, int h) {
			if (list == null)
				return;
			
			int np = list.size();
			float xdata[] = new float[np];
			float ydata[] = new float[np];
			float zdata[] = new float[np];

			for (int i = 0; i < np; i++) {
				Shot s = (Shot)list.get(i);
				xdata[i] = s.x;
				ydata[i] = s.y;
				zdata[i] = s.z;
			}

			float dx = (xmax - xmin) / 10.f;
			float dy = (ymax - ymin) / 10.f;

			new CreateImage(layer, colorMap, xdata, ydata, zdata, xmin - dx, ymin - dy,
					xmax + dx, ymax + dy, w, h);

		}

		/**
		 * Joins consecutive entries of shot2List with two-pixel blue lines and adds a closing line
		 * from the last entry back to the first, so the frame is a closed outline. shot2List needs
		 * at least one entry for get(0).
		 */
		private void drawFramRectangle() {
			// Define attributes of line.
			cgGraphicAttribute attrLine = new cgGraphicAttribute();
			attrLine.setLineWidth(2);
			attrLine.setLineColor(Color.blue);

			int shotCount = shot2List.size();
			Shot s1 = (Shot)shot2List.get(0);
			Shot s2 = (Shot)shot2List.get(shotCount-1);
			cgLine line = new cgLine(s1.x, s1.y, s2.x, s2.y);
			line.setAttribute(attrLine);
			_layer.addShape(line);

			for (int i=1;  i<shotCount;  i++) {
				s1 = (Shot)shot2List.get(i-1);
				s2 = (Shot)shot2List.get(i);
				line = new cgLine(s1.x, s1.y, s2.x, s2.y);
				line.setAttribute(attrLine);
				_layer.addShape(line);
			}
		}

		/**
		 * Called after a zoom or unzoom. With app unset it redraws the four layers; otherwise it
		 * clears the base layer and redraws the image at the current view size, at least 400 by
		 * 400, before adding the frame again.
		 */
		private void redrawImage() {
			if (app == null)
				drawGraphic();
			else {
				int w = 400;
				int h = 400;
				if (_plotView != null) {
					Dimension d = _plotView.getLimits();
					if (w < d.width)
						w = d.width;
					if (h < d.height)
						h = d.height;
				}

				_layer.removeAllShapes();
				drawGraphicImage(_layer, shotList, w, h);
				drawFramRectangle();
			}
		}

		/**
		 * Searches the four lists in the order finished, running, waiting, unused for the shot
		 * nearest the pointer. A shot counts only inside the dx0 by dy0 box; among those the
		 * smallest straight-line distance wins, and the strict comparison keeps the earlier one on
		 * a tie. With the pointer at (100, 100) and dx0 = dy0 = 5, a shot at (103, 104) is at
		 * distance 5 and loses to one at (101, 101), about 1.41. With no candidate the message
		 * just gives the pointer position.
		 */
		private void checkMousePoint1(float x, float y) {
			DecimalFormat format = TorvaTecFormatter.instance().getFormatter("Distance");
			String msg1 = "Mouse At (" + format.format(x) + ", " + format.format(y) + ")";

			float d;
			float dd = Float.POSITIVE_INFINITY;

			// Check finished shot.
			if (shotList1 != null)
				for (int i=0;  i<shotList1.size();  i++) {
				   Shot s = (Shot)shotList1.get(i);
				   if (Math.abs(s.x-x)<dx0 && Math.abs(s.y-y)<dy0) {
					   // Find a shot, and get the distance of current shot and mouse point.
					   d = (float)Math.sqrt((s.x-x)*(s.x-x)+(s.y-y)*(s.y-y));
					   if (dd > d) {
						   dd = d;
						   msg1 = "Finished Shot :    ID=" + s.shotID
						        + "    Coordinate (" + format.format(s.x) + ", " + format.format(s.y) + ")";
					   }
				   }
			}

			// Check running shot.
			if (shotList2 != null)
				for (int i=0;  i<shotList2.size();  i++) {
				   Shot s = (Shot)shotList2.get(i);
				   if (Math.abs(s.x-x)<dx0 && Math.abs(s.y-y)<dy0) {
					   // Find a shot, and get the distance of current shot and mouse point.
					   d = (float)Math.sqrt((s.x-x)*(s.x-x)+(s.y-y)*(s.y-y));
					   if (dd > d) {
						   dd = d;
						   msg1 = "Running Shot :    ID=" + s.shotID
						        + "    Coordinate (" + format.format(s.x) + ", " + format.format(s.y) + ")";
					   }
				   }
			}

			// Check waiting shot.
			if (shotList3 != null)
				for (int i=0;  i<shotList3.size();  i++) {
				   Shot s = (Shot)shotList3.get(i);
				   if (Math.abs(s.x-x)<dx0 && Math.abs(s.y-y)<dy0) {
					   // Find a shot, and get the distance of current shot and mouse point.
					   d = (float)Math.sqrt((s.x-x)*(s.x-x)+(s.y-y)*(s.y-y));
					   if (dd > d) {
						   dd = d;
						   msg1 = "Waiting Shot :    ID=" + s.shotID
						        + "    Coordinate (" + format.format(s.x) + ", " + format.format(s.y) + ")";
					   }
				   }
			}

			// Check unused shot.
			if (shotList4 != null)
				for (int i=0;  i<shotList4.size();  i++) {
				   Shot s = (Shot)shotList4.get(i);
				   if (Math.abs(s.x-x)<dx0 && Math.abs(s.y-y)<dy0) {
					   // Find a shot, and get the distance of current shot and mouse point.
					   d = (float)Math.sqrt((s.x-x)*(s.x-x)+(s.y-y)*(s.y-y));
					   if (dd > d) {
						   dd = d;
						   int ii = i+1;
						   msg1 = "Unused Shot :    ID=" + s.shotID
						        + "    Coordinate (" + format.format(s.x) + ", " + format.format(s.y) + ")";
					   }
				   }
			}

			// The message goes to whichever of the label and status bar exist.
			if (textLabel != null)
				textLabel.setText(msg1);
			if (statusBar != null)
				statusBar.setText(msg1);
		}

		/**
		 * The same nearest-shot search, over shotList alone; when a shot is found its ID is
		 * appended to the pointer position rather than replacing it.
		 */
		private void checkMousePoint2(float x, float y) {
			DecimalFormat format = TorvaTecFormatter.instance().getFormatter("Distance");
			float d;
			float dd = Float.POSITIVE_INFINITY;

			String msg1 = "Mouse At (" + format.format(x) + ", " + format.format(y) + ")";
			String msg2 = null;

			for (int i=0;  i<shotList.size();  i++) {
			   Shot s = (Shot)shotList.get(i);
			   if (Math.abs(s.x-x)<dx0 && Math.abs(s.y-y)<dy0) {
				   // Find a nearest shot, and get the distance of current shot and mouse point.
				   d = (float)Math.sqrt((s.x-x)*(s.x-x)+(s.y-y)*(s.y-y));
				   if (dd > d) {
					   dd = d;
					   msg2 = "   ShotID=" + s.shotID;
				   }
			   }
			}
			if (msg2 != null)
				msg1 += msg2;
			if (textLabel != null)
				textLabel.setText(msg1);
			if (statusBar != null)
				statusBar.setText(msg1);
		}

		/**
		 * The plot's vertical model coordinate, read with getModelZ, is compared against each
		 * shot's y.
		 */
		public void mouseMoved(MouseEvent me) {
			float xV = getModelX(me);
			float zV = getModelZ(me);

			if (app == null)
				checkMousePoint1(xV, zV);
			else
				checkMousePoint2(xV, zV);
		}

		/**
		 * The modifiers must equal the right-button mask exactly, so a right click with a modifier
		 * key held does nothing. Unzoom runs only when either scale differs from 1, and the image
		 * is then rebuilt for the restored view.
		 */
		public void mouseClicked(MouseEvent me) {
			// unzoom on single right click
			if (me.getModifiers() == InputEvent.BUTTON3_MASK) {
				isDragged = false;
				if (xScale != 1.f || yScale != 1.f) { // unzoom
					fit(true);
					redrawImage();
				}
			}
		}

		public void mouseEntered(MouseEvent me) {
		}

		public void mouseExited(MouseEvent me) {
		}

		/**
		 * Starts the zoom rectangle at the pressed point, only for the left button with no
		 * modifier keys.
		 */
		public void mousePressed(MouseEvent me) {
			if (me.getModifiers() == InputEvent.BUTTON1_MASK) {
				// Button 1
				float xV = getModelX(me);
				float zV = getModelZ(me);
				initRectangle(xV, zV);
			}
		}

		/**
		 * isDragged records that a rectangle was drawn, which mouseReleased checks before zooming.
		 */
		public void mouseDragged(MouseEvent me) {
			if (me.getModifiers() == InputEvent.BUTTON1_MASK) {
				// Button 1: draw selection rectangle
				float xV = getModelX(me);
				float zV = getModelZ(me);

				drawRectangle(xV, zV);
				isDragged = true;
			}
		}

		/**
		 * A left click without a drag returns here, so a plain click never zooms. After a drag the
		 * view is scaled to the rectangle, redrawn, and the flag is cleared for the next press.
		 */
		public void mouseReleased(MouseEvent me) {
			if (me.getModifiers() == InputEvent.BUTTON1_MASK) {
				if (!isDragged) // no drag, no zoom
					return;

				// try to zoom for selection
				float xV = getModelX(me);
				float zV = getModelZ(me);

				scaleRectangle(xV, zV);
				redrawImage();

				isDragged = false;
				}
		}
	};

	/**
	 * Non-modal dialog showing shot values as a table; closing the window hides and disposes it.
	 */
	class DataTable extends JDialog {
		private MyTableModel tableModel;
        private float tableData[][];

		public DataTable(JDialog owner, String name, float data[][], int nSample) {
			super(owner, false);
			setTitle(name);

			init(data, nSample);

			WindowListener l = new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					exit();
				}
			};

			addWindowListener(l);
		}

		/**
		 * data is column-major: data[k][i] is column k for row i, with rows 0 to 3 as ID, X, Y, Z
		 * and an optional row 4 as Depth. So data.length must be 4 or 5, and each row must be at
		 * least nSample long. A 1-based Seq# column is prepended. tableData keeps the same values
		 * as floats so sort can reorder them; the ID is shown truncated to an int.
		 */
		private void init(float data[][], int nSample) {
			int nHeader = data.length;
			String headers[] = new String[nHeader+1];
			headers[0] = "Seq#";
			headers[1] = "ID";
			headers[2] = "X";
			headers[3] = "Y";
			headers[4] = "Z";
			if (nHeader == 5)
				headers[5] = "Depth";

			Object object[][] = new Object[nSample][nHeader+1];
			tableData = new float[nSample][nHeader+1];
			for (int i=0;  i<nSample;  i++) {
				tableData[i][0] = i+1;
				tableData[i][1] = data[0][i];
				tableData[i][2] = data[1][i];
				tableData[i][3] = data[2][i];
				tableData[i][4] = data[3][i];
				if (nHeader == 5)
					tableData[i][5] = data[4][i];

				object[i][0] = new Integer(i+1);
				object[i][1] = new Integer((int)data[0][i]);
				object[i][2] = new Float(data[1][i]);
				object[i][3] = new Float(data[2][i]);
				object[i][4] = new Float(data[3][i]);
				if (nHeader == 5)
					object[i][5] = new Float(data[4][i]);
			}

			tableModel = new MyTableModel(headers, object);
			JTable table = new JTable(tableModel);

			// The narrow first column holds only the sequence number.
			TableColumn column1 = table.getColumnModel().getColumn(0);
			column1.setPreferredWidth(20);

			// One renderer instance paints every header cell, so pressing a header shows the
			// pressed look and, through HeaderListener, starts a sort.
			ButtonHeaderRenderer renderer = new ButtonHeaderRenderer();
			TableColumnModel model = table.getColumnModel();
			int n = headers.length;
			for (int i = 0; i < n; i++)
				model.getColumn(i).setHeaderRenderer(renderer);
			
			JTableHeader header = table.getTableHeader();
			header.addMouseListener(new HeaderListener(header, renderer));

			JScrollPane scrollPane = new JScrollPane(table,
					                 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					                 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			Container contentPane = getContentPane();

			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			contentPane.setLayout(layout);

			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 1.d;
			c.weighty = 1.d;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(10, 10, 10, 10);
			layout.setConstraints(scrollPane, c);
			contentPane.add(scrollPane);
		}

		private void exit() {
			setVisible(false);
			dispose();
		}

		/**
		 * Table model whose cells can't be edited.
		 */
		class MyTableModel extends DefaultTableModel {
			public MyTableModel(Object name[]) { super(name, 0); }

			public MyTableModel(Object name[], Object data[][]) { super(data, name); }

			public boolean isCellEditable(int r, int c) { return false; }
		}

		class HeaderListener extends MouseAdapter {
			JTableHeader header;
			ButtonHeaderRenderer renderer;

			HeaderListener(JTableHeader header, ButtonHeaderRenderer renderer) {
				this.header = header;
				this.renderer = renderer;
			}

			/**
			 * The pressed column is converted to a model index before sorting, so the sort keys on
			 * the right data even after columns are dragged into a new order. A press outside any
			 * column gives -1 and only repaints.
			 */
			public void mousePressed(MouseEvent e) {
				int col = header.columnAtPoint(e.getPoint());
				renderer.setPressedColumn(col);
				header.repaint();
				if (col != -1) {
					sort(header.getTable().convertColumnIndexToModel(col));
				}
			}

			public void mouseReleased(MouseEvent e) {
				int col = header.columnAtPoint(e.getPoint());
				renderer.setPressedColumn(-1); // clear
				header.repaint();
			}
		}

		/**
		 * A single button reused to render every header cell. Each call sets its text and pressed
		 * look for that cell, and only the column last set with setPressedColumn appears pressed.
		 */
		class ButtonHeaderRenderer extends JButton implements TableCellRenderer {
			int pushedColumn;

			public ButtonHeaderRenderer() {
				pushedColumn = -1;
				setMargin(new Insets(0, 0, 0, 0));
			}

			public Component getTableCellRendererComponent(JTable table, Object value,
			 boolean isSelected, boolean hasFocus, int row, int column) {
				setText((value == null) ? "" : value.toString());
				boolean isPressed = (column == pushedColumn);
				getModel().setPressed(isPressed);
				getModel().setArmed(isPressed);
				return this;
			}

			public void setPressedColumn(int col) {
				pushedColumn = col;
			}
		}

		/**
		 * Picks the direction from the column's first and last values: if the first is larger the
		 * rows are sorted ascending, if smaller descending, and if equal nothing moves. So
		 * clicking the same header again reverses the order. For Y values 3, 1, 2 the first
		 * exceeds the last, giving 1, 2, 3; a second click sees 1 < 3 and gives 3, 2, 1. Whole
		 * rows are swapped so each row's values, including its Seq#, stay together; tableData
		 * needs at least one row.
		 */
		private void sort(int index) {
			int nSample = tableData.length;
			int mData = tableData[0].length;
			float f01 = tableData[0][index];
			float f02 = tableData[nSample-1][index];
			float f1, f2;
			for (int i=0;  i<nSample;  i++) {
				f1 = tableData[i][index];
				for (int j=i+1;  j<nSample;  j++) {
					f2 = tableData[j][index];
					if ((f01>f02 && f1>f2) || (f01<f02 && f1<f2)) {
						float temp;
						for (int k=0;  k<mData;  k++) {
							temp = tableData[i][k];
							tableData[i][k] = tableData[j][k];
							tableData[j][k] = temp;
						}

						// After a swap, later rows are compared against the value now at position
						// i.
						f1 = f2;
					}
				}
			}

			// Copies the reordered rows back into the model, restoring Integer cells for Seq# and
			// ID and Float cells for the rest.
			for (int i=0;  i<nSample;  i++) {
				tableModel.setValueAt(new Integer((int)tableData[i][0]), i, 0);
				tableModel.setValueAt(new Integer((int)tableData[i][1]), i, 1);
				tableModel.setValueAt(new Float(tableData[i][2]), i, 2);
				tableModel.setValueAt(new Float(tableData[i][3]), i, 3);
				tableModel.setValueAt(new Float(tableData[i][4]), i, 4);
				if (mData==6)
					tableModel.setValueAt(new Float(tableData[i][5]), i, 5);
			}
		}
	}
}
