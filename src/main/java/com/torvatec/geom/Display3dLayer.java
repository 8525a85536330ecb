/*
 * Draws one layer's 2-D grid of heights as a colored 3-D surface in a Java 3D canvas, with axis
 * lines, axis labels, mouse rotate, zoom and translate, and a small button bar. The constructor
 * stores the grid and its ranges, builds the scene graph through createCanvas3D, and only then
 * adds the buttons. Every vertex goes through getPoint, which maps coordinates into a cube from
 * -0.5 to 0.5. The TransformGroup objTrans then scales that cube. The mouse behaviors and
 * fitScreen all write that same transform, and dispose releases the Java 3D resources.
 */
package com.torvatec.geom;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.util.Preferences;
import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
import com.sun.j3d.utils.geometry.Text2D;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TriangleStripArray;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * 本类负责在三维空间显示某个分层的平面方向展开图.
 */

public class Display3dLayer extends JPanel {
	private String xName, yName, zName;
	private ColorBarPlot colorMap;
	/**
	 * Heights indexed as layer[iy][ix]; addLayers reads rows 0..ny-1 and columns 0..nx-1, so the
	 * array must be at least that large.
	 */
	private float layer[][]; // one bedding
	/**
	 * Same [iy][ix] indexing as layer; a cell equal to -1 is left out of the surface and breaks
	 * the current triangle strip.
	 */
	private int oks[][];
	private int nx, ny;
	private float xmin, ymin, zmin;
	private float xmax, ymax, zmax;
	private float gridSize;
	private Canvas3D canvas3D;
	private SimpleUniverse u;
	private Shape3D layerShape;
	/**
	 * Shared by the mouse behaviors and fitScreen; each of them replaces its whole transform.
	 */
	private TransformGroup objTrans;
	private JToggleButton fitButton;

	/**
	 * @param xN
	 *            display name for x axis
	 * @param yN
	 *            display name for y axis
	 * @param zN
	 *            display name for z axis (bedding direction)
	 * @param cbPlot
	 *            a color bar plot used to color the layer
	 * @param zz
	 *            the bedding values, a two dimensional array
	 * @param oks
	 *            The flag for OK grid , -1 not OK
	 * @param nx
	 *            number of grids of x
	 * @param ny
	 *            number of grids of y
	 * @param xx1
	 *            minimum x
	 * @param yy1
	 *            minimum y
	 * @param zz1
	 *            minimum z
	 * @param xx2
	 *            maximum x
	 * @param yy2
	 *            maximum y
	 * @param zz2
	 *            maximum z
	 * @param gridSize
	 *            grid spacing
	 */
	public Display3dLayer(String xN, String yN, String zN,
			ColorBarPlot cbPlot, float zz[][], int oks[][], int nx, int ny,
			float xx1, float yy1, float zz1, float xx2, float yy2, float zz2, float gridSize) {
		xName = xN;
		yName = yN;
		zName = zN;
		colorMap = cbPlot;
		layer = zz;
		this.oks=oks;
		this.nx = nx;
		this.ny = ny;
		xmin = xx1;
		ymin = yy1;
		zmin = zz1;
		xmax = xx2;
		ymax = yy2;
		zmax = zz2;
		this.gridSize = gridSize;

		// A nearly flat layer would make zmax - zmin near zero in getPoint. For example, zmin =
		// zmax = 5 becomes 4..6, so z = 5 maps to (5-4)/2 - 0.5 = 0, the middle of the cube.
		if (Math.abs(zmin - zmax) < 1.0f) {
			zmin -= 1.0f;
			zmax += 1.0f;
		}
		setLayout(new BorderLayout());
		// Must run after the fields above are set, because the scene graph reads the ranges, grid
		// and names while it is built.
		createCanvas3D();
		add(canvas3D, BorderLayout.CENTER);
		setButton();

	}

	/**
	 * Set button for this panel
	 *
	 */
	private void setButton() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
		add(panel, BorderLayout.NORTH);
		// fit button
		ImageIcon icon = Preferences
				.getResourceImageIcon("images/fitscreen.gif");
		// If the icon resource is missing, the toggle falls back to a text label.
		if (icon != null)
			fitButton = new JToggleButton(icon);
		else
			fitButton = new JToggleButton("Fit");
		fitButton.setToolTipText("X and Y Fit To Screen");
		// The same 20x20 size is used for the icon and for the text fallback.
		fitButton.setPreferredSize(new Dimension(20, 20));
		fitButton.setMinimumSize(new Dimension(20, 20));
		panel.add(fitButton);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fitScreen();
			}
		};
		fitButton.addActionListener(l);

		JButton view2dBtn = new JButton("View 2D");
		view2dBtn.setToolTipText("Display 2D Stacking Chart");
		view2dBtn.setMargin(new Insets(0, 0, 0, 0));
		panel.add(view2dBtn, BorderLayout.NORTH);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The old value is null, so the event always fires; listeners registered on this
				// panel for "ViewStacking2D" receive it.
				firePropertyChange("ViewStacking2D", null, new Boolean(true));
			}
		};
		view2dBtn.addActionListener(l);

	}

	/*
	 * Create a 3d canvas
	 */
	private void createCanvas3D() {

		// create the canvas with the preferred configuration
		GraphicsConfiguration config = SimpleUniverse.getPreferredConfiguration();

		// no configuration available: the canvas cannot be created
		if (config == null) {
			throw new IllegalStateException("No usable 3D graphics configuration is available");
		}
		// Fixed 400x400 start size; in the CENTER of the BorderLayout it then follows the panel's
		// size.
		canvas3D = new Canvas3D(config);
		canvas3D.setSize(400, 400);

		// Create the scene graph
		BranchGroup scene = createSceneGraph();

		// Create simple universe with view branch
		u = new SimpleUniverse(canvas3D);

		// This will move the ViewPlatform back a bit so the
		// objects in the scene can be viewed.
		u.getViewingPlatform().setNominalViewingTransform();

		// Attach the scene graph to the universe
		u.addBranchGraph(scene);
	}

	private BranchGroup createSceneGraph() {
		// Create the root of the branch graph
		BranchGroup objRoot = new BranchGroup();

		// Behaviors run only while the view lies inside this scheduling region, so a radius far
		// beyond the unit cube keeps them active.
		BoundingSphere bounds = new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 10000.0);

		// Gives x and y their relative extents and makes the larger one 1. For example, a 200 by
		// 100 area gives the scale (1, 0.5, 0.5); z is always halved.
		double dx = xmax - xmin;
		double dy = ymax - ymin;
		double max = Math.max(dx, dy);
		dx /= max;
		dy /= max;

		Transform3D t3d = new Transform3D();
		Vector3d vector3d = new Vector3d(dx, dy, 0.5);
		t3d.setScale(vector3d);
		objTrans = new TransformGroup();
		// These capabilities must be set before compile and attachment; the mouse behaviors and
		// fitScreen both read or write this transform later.
		objTrans.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		objTrans.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		objTrans.setTransform(t3d);
		objRoot.addChild(objTrans);

		// add axis line
		addAxisLine(objTrans);
		// add layers
		addLayers(objTrans);

		addLabel(objTrans); // add axis lablels

		// The behaviors are children of objTrans and change objTrans itself, so rotation, zoom and
		// drag all apply to the axes, surface and labels together.
		MouseRotate behavior = new MouseRotate(objTrans);
		objTrans.addChild(behavior);
		behavior.setSchedulingBounds(bounds);

		MouseZoom behavior2 = new MouseZoom(objTrans);
		objTrans.addChild(behavior2);
		behavior2.setSchedulingBounds(bounds);

		MouseTranslate behavior3 = new MouseTranslate();
		behavior3.setTransformGroup(objTrans);
		objTrans.addChild(behavior3);
		behavior3.setSchedulingBounds(bounds);

		// Let Java 3D perform optimizations on this scene graph.
		objRoot.compile();

		return objRoot;
	}

	/* add a layer shapes to a branch group */
	private void addLayers(TransformGroup objTrans) {
		// With Gouraud shading, the per-vertex colors from addStripLayer are blended across each
		// triangle; CULL_NONE keeps the surface visible from below.
		ColoringAttributes ca = new ColoringAttributes();
		ca.setColor(new Color3f(0.9f, 0.6f, 0.3f));
		ca.setShadeModel(ColoringAttributes.SHADE_GOURAUD);
		PolygonAttributes pa = new PolygonAttributes();
		pa.setCullFace(PolygonAttributes.CULL_NONE);
		Material ma = new Material();
		ma.setLightingEnable(true);
		Appearance ap = new Appearance();
		ap.setColoringAttributes(ca);
		ap.setPolygonAttributes(pa);
		ap.setMaterial(ma);

		layerShape = new Shape3D();
		layerShape.setAppearance(ap);
		// Geometry capabilities let the shape's strips be read or replaced after the scene is
		// live; dispose removes them.
		layerShape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
		layerShape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
		layerShape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
		layerShape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);

		// create strips

		float x = 0, y = 0, z = 0;
		// Grid step in both directions; with 1, every row and column is visited.
		int ik = 1;

		Vector<Point3f> points = new Vector<Point3f>();
		Vector<Float> zh = new Vector<Float>();

		// A single row has no neighbor row, so each good cell is extruded from y=0 to y=gridSize
		// to give the line a width. This branch is checked first, so a 1x1 grid also lands here.
		if (ny == 1) { // a line
			for (int ix = 0; ix < nx;ix+=ik) {
				if (oks[0][ix]!=-1) {
					// Vertices use grid offsets gridSize*ix, which are then passed through
					// getPoint.
					x = gridSize*ix;
					z = layer[0][ix];
					y=0;
					zh.add(new Float(z));
					points.add(getPoint(x, y, z));
					y=gridSize;
					zh.add(new Float(z));
					points.add(getPoint(x, y, z));
				} else {
					if (points.size() > 0) {
						addStripLayer(layerShape, points, zh);
						points.clear();
						zh.clear();
					}
				}
			}
			if (points.size() > 0) {
				addStripLayer(layerShape, points, zh);
			}
		}  else if (nx==1) {
			// A single column, handled like a single row with the roles swapped: each good cell
			// spans x from 0 to gridSize.
			for (int iy = 0; iy < ny;iy+=ik) {
				if (oks[iy][0]!=-1) {
					z = layer[iy][0];
					y = gridSize*iy;
					x=0;
					zh.add(new Float(z));
					points.add(getPoint(x, y, z));
					x=gridSize;
					zh.add(new Float(z));
					points.add(getPoint(x, y, z));
				} else if (points.size() > 0) {
					addStripLayer(layerShape, points, zh);
					points.clear();
					zh.clear();
				}
			}
			if (points.size() > 0) {
				addStripLayer(layerShape, points, zh);
			}
		} else {
			// Each pass joins row iy-1 and row iy into a band of triangle strips, so ny rows give
			// ny-1 bands.
			for (int iy = ik; iy < ny; iy+=ik) { // lines on y direction
				// first get regional shape
				points.clear();
				zh.clear();
					// Points alternate between the upper row and the lower row for each column.
					// Pairs (upper0, lower0, upper1, lower1, …) are the order a triangle strip
					// needs to form quads between the rows.
					for (int ix = 0; ix < nx; ix+=ik) {
						// A column is used only if both of its rows are valid. Otherwise the strip
						// collected so far is flushed and a new one starts after the gap.
						if (oks[iy][ix]!=-1 && oks[iy-ik][ix]!=-1) {
							x = gridSize*ix;
							y = gridSize*iy;
							z = layer[iy][ix];
							zh.add(new Float(z));
							points.add(getPoint(x, y, z));
							y = gridSize*(iy-ik);
							z = layer[iy-ik][ix];
							zh.add(new Float(z));
							points.add(getPoint(x, y, z));
						} else {
							if (points.size() > 0) {
								addStripLayer(layerShape, points, zh);
								points.clear();
								zh.clear();
							}
						}
					}
					// Flushes the strip still open at the row's end.
					if (points.size() > 0) {
						addStripLayer(layerShape, points, zh);
					}
				}
			}

		objTrans.addChild(layerShape);
	}

	/* Add a strip layer to a shape3d */
	private void addStripLayer(Shape3D layerShape, Vector<Point3f> points,
			Vector<Float> zh) {
		int size = points.size();
		// A strip needs at least three vertices to make a triangle. A run of one valid column (two
		// points) draws nothing.
		if (size < 3)
		 return;
		Color3f color[] = new Color3f[size];
		Point3f vect[] = new Point3f[size];
		for (int j = 0; j < size; j++) {
			vect[j] = points.get(j);
			float zz = zh.get(j).floatValue();
			// Color comes from the raw height value, not the scaled z, so the surface matches the
			// color bar's scale.
			Color c = colorMap.getColor(zz);
			color[j] = new Color3f(c);
		}

		// One geometry holds exactly one strip covering all the points; each run in addLayers
		// becomes its own TriangleStripArray.
		int stripN[] = new int[1];
		stripN[0] = size;
		TriangleStripArray t_arr = new TriangleStripArray(size,
				TriangleStripArray.COORDINATES|TriangleStripArray.COLOR_3
				, stripN);
		t_arr.setCapability(TriangleStripArray.ALLOW_COORDINATE_WRITE);
		t_arr.setCapability(TriangleStripArray.ALLOW_COORDINATE_READ);
		t_arr.setCapability(TriangleStripArray.ALLOW_COLOR_WRITE);
		t_arr.setCapability(TriangleStripArray.ALLOW_COLOR_READ);
		t_arr.setCoordinates(0, vect);
		t_arr.setColors(0, color);
		// Every geometry added to this Shape3D is a TriangleStripArray, so they can share one
		// shape and one appearance.
		layerShape.addGeometry(t_arr);

	}

	/*
	 * add axis line
	 */
	private void addAxisLine(TransformGroup objTrans) {
		LineAttributes la = new LineAttributes();
		la.setLineAntialiasingEnable(true);
		la.setLineWidth(1f);
		ColoringAttributes ca = new ColoringAttributes();
		ca.setColor(new Color3f(Color.white));
		Appearance ap = new Appearance();
		ap.setColoringAttributes(ca);
		ap.setLineAttributes(la);
		Shape3D axisShape = new Shape3D();
		axisShape.setAppearance(ap);

		// All three axes start at the (xmin, ymin, zmin) corner, which getPoint maps to (-0.5,
		// -0.5, -0.5).
		Point3f x_pt[] = new Point3f[2];
		x_pt[0] = getPoint(xmin, ymin, zmin);
		x_pt[1] = getPoint(xmax, ymin, zmin);
		LineArray x_arr = new LineArray(x_pt.length, LineArray.COORDINATES);
		x_arr.setCoordinates(0, x_pt);
		axisShape.addGeometry(x_arr);

		Point3f y_pt[] = new Point3f[2];
		y_pt[0] = getPoint(xmin, ymin, zmin);
		y_pt[1] = getPoint(xmin, ymax, zmin);
		LineArray y_arr = new LineArray(y_pt.length, LineArray.COORDINATES);
		y_arr.setCoordinates(0, y_pt);
		axisShape.addGeometry(y_arr);

		Point3f z_pt[] = new Point3f[2];
		z_pt[0] = getPoint(xmin, ymin, zmin);
		z_pt[1] = getPoint(xmin, ymin, zmax);
		LineArray z_arr = new LineArray(z_pt.length, LineArray.COORDINATES);
		z_arr.setCoordinates(0, z_pt);
		axisShape.addGeometry(z_arr);

		objTrans.addChild(axisShape);
	}

	private void addLabel(TransformGroup objTrans) {
		addLabel(objTrans, xName, 1);
		addLabel(objTrans, yName, 2);
		addLabel(objTrans, zName, 3);

	}

	/**
	 * type 1, 2 and 3 place the label along the x, y and z axis; any other value leaves the text
	 * at the origin.
	 */
	private void addLabel(TransformGroup objTrans, String name, int type) {
		Text2D text = new Text2D(name, new Color3f(Color.white), "Helvetica",
				20, Font.PLAIN);
		Appearance app = text.getAppearance();
		PolygonAttributes pa = app.getPolygonAttributes();
		// Text2D's appearance may lack polygon attributes. Existing ones are changed in place, and
		// new ones are attached only when none were there; CULL_NONE lets the text be read from
		// behind.
		if (pa == null)
			pa = new PolygonAttributes();
		pa.setCullFace(PolygonAttributes.CULL_NONE);
		if (app.getPolygonAttributes() == null) {
			app.setPolygonAttributes(pa);
		}

		Transform3D textTranslation = new Transform3D();
		float h = 0.078125f;
		// Approximate half text length in scene units, used to center the label on its axis. For
		// example, a 4-character name gives w = h.
		float w = h * name.length() / 4;
		// Axis labels sit outside the cube edges at -0.5. The x label is shifted below the x axis
		// by a bit more than one text height.
		if (type == 1) {
			textTranslation.setTranslation(new Vector3f(-w, -0.5f - h - h / 10,
					-0.5f));
		} else if (type == 2) {
			// Rotating 90° about Z turns the text to run along the y axis; setTranslation keeps
			// the rotation and only sets the offset.
			textTranslation.rotZ(Math.PI / 2);
			textTranslation.setTranslation(new Vector3f(-0.5f, -w, -0.5f));
		} else if (type == 3) {
			// The rotation about Y and then about X stands the text up along the z axis, on the
			// x=-0.5, y=-0.5 edge.
			textTranslation.rotY(-Math.PI / 2);
			textTranslation.setTranslation(new Vector3f(-0.5f, -0.5f, -w));
			Transform3D tmpTranslation = new Transform3D();
			tmpTranslation.rotX(Math.PI / 2);
			textTranslation.mul(tmpTranslation);
		}

		TransformGroup textTranslationGroup = new TransformGroup(
				textTranslation);
		textTranslationGroup.addChild(text);
		objTrans.addChild(textTranslationGroup);

	}

	/*
	 * Return a Point3f with converted scaled coordinates.
	 */
	private Point3f getPoint(float x, float y, float z) {
		// Maps each range onto -0.5..0.5. For example, x = xmin gives -0.5, and x = xmax gives
		// 0.5.
		x = (x - this.xmin) / (this.xmax - this.xmin) - 0.5f;
		y = (y - this.ymin) / (this.ymax - this.ymin) - 0.5f;
		z = (z - this.zmin) / (this.zmax - this.zmin) - 0.5f;
		Point3f point = new Point3f(x, y, z);
		return point;
	}

	/**
	 * Releases the shape's geometry, the canvas's view and the universe's locales before
	 * SimpleUniverse.cleanup, then drops the references.
	 */
	public void dispose() {
		layerShape.removeAllGeometries();
		layerShape = null;
		// Detaches the canvas from its view before the universe is cleaned up.
		canvas3D.getView().removeAllCanvas3Ds();
		canvas3D = null;
		u.removeAllLocales();
		u.cleanup();
		u = null;
		fitButton = null;

	}

	/*
	 * Fit x, y to a unit screen area
	 */
	private void fitScreen() {
		double dx = 1;
		double dy = 1;
		// Selected gives a 1:1 scale for x and y, so both fill the unit square. Deselected
		// restores the aspect ratio from createSceneGraph, for example (1, 0.5) for a 200 by 100
		// area.
		if (!fitButton.isSelected()) {
			dx = this.xmax-this.xmin;
			dy = this.ymax-this.ymin;
			double max = Math.max(dx,dy);
			dx /= max;
			dy /= max;
		}

		Transform3D t3d = new Transform3D();
		Vector3d vector3d = new Vector3d(dx, dy, 0.5);
		t3d.setScale(vector3d);
		// Setting a new transform discards any rotation, zoom or translation the mouse behaviors
		// have applied.
		objTrans.setTransform(t3d);
	}

}
