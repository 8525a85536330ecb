/*
 * Builds a 3D quad-mesh surface from a gridded depth array and lets the user restyle it through a
 * Swing properties dialog and a colormap editor. The constructor turns the grid into corner
 * vertices and per-cell quads, wraps the mesh in a container, and applies an initial colouring.
 * Changes from the dialog, the colormap editor and the slice commands all arrive through the
 * shared action listener and the slider callback. These handlers replace or change the attribute
 * held in _hzAtt. Slice commands add or update black polylines along one grid row and one grid
 * column, drawn from the raw grid kept in surfaceData.
 */
package com.torvatec.powerpick.viewer3D.model;

import com.torvatec.powerpick.actions.ColormapChangeListener;
import com.torvatec.powerpick.actions.ColormapEditor;
import com.torvatec.powerpick.actions.ColormapEvent;
import com.torvatec.powerpick.viewer3D.Resource;
import com.torvatec.powerpick.viewer3D.geot.GeotResource;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dContainer;
import com.quavilio.v3d.model.v3dSurfaceBase;
import com.quavilio.v3d.model.v3dQuadMesh;
import com.quavilio.v3d.model.v3dPolyline;
import com.quavilio.v3d.model.v3dAttribute;
import com.quavilio.v3d.model.v3dScaleColor;
import com.quavilio.v3d.model.v3dSingleColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color3f;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;

public class GeotInterfaceShape extends GeotShape implements ChangeListener {

	/**
	 * Mask for the low two bits of the attribute's drawing mode, compared in createEditor to
	 * decide which display radio button starts selected.
	 */
	private static final int ALL_MODEL = 3;

	private ColormapEditor _colorBar = null;

	/**
	 * Colours last loaded or edited for the scaled colormap; null until assignColorAttribute or
	 * handleColorBar loads a file.
	 */
	private Color[] _color_table = null;

	/**
	 * Maps property names to their source: "None" holds a Color4f and "depth" holds the per-vertex
	 * float array from createShape.
	 */
	private Hashtable _proTable = null; // Properties table

	/**
	 * Per-vertex values passed to updateColors when the colormap editor applies;
	 * assignColorAttribute resets it to null.
	 */
	private float[] _data_4d = null;

	/**
	 * Position in the properties table's key enumeration, which is Hashtable order, not insertion
	 * order.
	 */
	private int _lastIndex = 1; // selected surface property

	private JComboBox _combox = null;

	private Color4f _defaultColor = new Color4f(0.5f, 0.7f, 0.5f, 1.0f);

	/**
	 * Selects which vertex axis takes the data value in generateVertexes; 2 keeps x and y from the
	 * grid and puts the negated value in z.
	 */
	private int _orientation = 2;

	/**
	 * Attribute currently on the surface mesh; assignColorAttribute and updateColors may replace
	 * it with another instance.
	 */
	private v3dAttribute _hzAtt;

    /**
     * The quad mesh for the surface; _lx and _ly are the slice polylines added to the same
     * container.
     */
    private v3dShape _lys = null;

	private v3dShape _lx = null;

	private v3dShape _ly = null;

    /**
     * Raw grid kept after construction so the slice handlers can read whole rows and columns.
     */
    private float[][] surfaceData = null;

	/**
	 * Transparency slider; it is only valid while the editor dialog exists.
	 */
	private JSlider _tanslite = null;

    /**
     * The argument must be an Object[] of x0, y0, dx, dy as Float and a float[][] grid.
     * createShape throws IllegalArgumentException when no cell is non-negative.
     */
    public GeotInterfaceShape(Object objt) {
        super(objt, GeotShape.INTERFACE);
        setID("layer");
        v3dContainer cont = new v3dContainer();

		Color4f[] ctable = Resource.getColorTable("colormap/rainbow.cmp");
		// With a table longer than two entries this takes entry 1; the modulo keeps the index in
		// range for shorter tables.
		_defaultColor.set(ctable[(1) % (ctable.length - 1)]);
		_proTable = new Hashtable();
		_proTable.put("None", _defaultColor);
        // createShape also adds the "depth" entry to _proTable, so the table holds two keys once
        // this returns.
        _lys = createShape(objt);
        _lys.setSelectable(false);
        ((v3dSurfaceBase)_lys).setPolygonOffset(0.3f);
		_hzAtt = new v3dSingleColor(_defaultColor);
        _lys.setAttribute(_hzAtt);
		_hzAtt.getMaterial().setAmbientColor(new Color3f(1.0f, 1.0f, 1.0f));

		cont.addChild(_lys);
		setShape(cont);

		// Skips _lastIndex keys and applies the next one, so the starting colouring depends on the
		// hash order of the two keys.
		if (_lastIndex != 0) {
			Enumeration en = _proTable.keys();
			for (int i = 0; i != _lastIndex; i++)
				en.nextElement();
			assignColorAttribute((String) en.nextElement());
		}
		// The dialog is built only to reach the slider: setting it to 50 fires stateChanged when
		// the value changes, giving alpha 0.5. The dialog is then discarded.
		createEditor();
		_tanslite.setValue(50);
		_editor.dispose();
		_editor = null;

	}

    /**
     * Subsampling factor for the grid. Field initialisers run before the constructor body, so it
     * is already 1 when createShape runs.
     */
    private int _step = 1;

	/**
	 * Cells become quads whose four corners sit on a (nx+1) by (ny+1) lattice, and each corner
	 * takes the mean of its valid neighbouring cells.
	 */
	private v3dShape createShape(Object objt) {

		Object obj[] = (Object[]) objt;
		float x0 = ((Float) obj[0]).floatValue();
		float y0 = ((Float) obj[1]).floatValue();
		float dx = ((Float) obj[2]).floatValue();
		float dy = ((Float) obj[3]).floatValue();

		// Shifting the origin by half a cell places the corner lattice around the cell centres
		// given by x0 and y0.
		x0 -= dx / 2.f;
		y0 -= dy / 2.f;

		surfaceData = (float[][]) obj[4];
		dx *= _step;
		dy *= _step;

		int lnx = surfaceData.length;
		int lny = surfaceData[0].length;

		// Rounds up, so a 5-wide grid with step 2 gives 3 sampled columns (0, 2, 4).
		int nx = lnx / _step;
		int ny = lny / _step;

		if (lnx % _step != 0)
			nx += 1;
		if (lny % _step != 0)
			ny += 1;

		// One more corner than cells in each direction: 3 by 2 cells give 4*3 = 12 vertices.
		int numPoint = (nx + 1) * (ny + 1);

		// get the data that need to be drawn
		float[] orgData = getData(surfaceData, nx, ny, lnx, lny, _step);

		// Quad q's four corners are at index[4q] to index[4q+3], in the same order as the cell
		// values in orgData.
		int[] index = computeIndices(nx, ny);
		// This must run before compactIndices, because compactIndices compacts index in place and would break the link
		// between quad q and orgData[q].
		float[] data = generateQuadValues(orgData, index, numPoint);
		_proTable.put("depth", data);
		float[] verts = new float[numPoint * 3];
		// Vertices with no data stay NaN so the filler loop below can find them.
		Arrays.fill(verts, Float.NaN);
        generateVertexes(data, nx, ny, dx, dy, x0, y0, verts);

        // Fill the invalid points with the first valid point
		Point3f nullp = new Point3f();
		// The first non-NaN float always begins a vertex, because whole vertices are left NaN. If
		// all are NaN, nullp stays at the origin and compactIndices then throws.
		for (int j = 0; j < verts.length; j++) {
			if (!Float.isNaN(verts[j])) {
				nullp.set(verts[j], verts[j + 1], verts[j + 2]);
				break;
			}
		}

		// A corner is NaN only when none of its cells has data. compactIndices drops all such cells, so these
		// filler points are never drawn but keep the coordinates finite.
		for (int j = 0; j < numPoint; j++)
			if (Float.isNaN(verts[j * 3])) {
				verts[j * 3] = nullp.x;
				verts[j * 3 + 1] = nullp.y;
				verts[j * 3 + 2] = nullp.z;
			}

		// Keeps only quads with a valid cell value; corners of dropped quads remain in verts but
		// are not referenced.
		index = compactIndices(index, orgData);
		if (index == null)
			throw new IllegalArgumentException(
					"Could not create shape because inputs have invalid value.");

		v3dShape s = new v3dQuadMesh(verts, null, index);
		s.setUserData(this);
		return s;
	}

	/**
	 * Returns cell values in x-fastest order (y*nx + x), where the first grid index is X. Negative
	 * samples become NaN and the rest are scaled by 1000, so 1.2 becomes 1200.
	 */
	private float[] getData(float[][] sf, int nx, int ny, int lnx, int lny,
			int stp) {

		float[] dt = new float[nx * ny];

		int x = 0;
		int y = 0;

		x = 0;
		// x and y count only sampled rows and columns, so with step 2 grid row 4 lands in column 2
		// of the output.
		for (int i = 0; i < lnx; i++)
			if (i % stp == 0) {
				y = 0;
				for (int j = 0; j < lny; j++)
					if (j % stp == 0) {
                        if (sf[i][j] < 0f)
                            dt[y * nx + x] = Float.NaN;
						else
							dt[y * nx + x] = sf[i][j] * 1000.f;
						y++;
					}
				x++;
			}

		return dt;
	}

	/**
	 * @param data The data
	 * @param nx The number of segments along the X direction
	 * @param ny The number of segments along the Y direction
	 * @param dx The distance between two consecutive points along X
	 * @param dy The distance between two consecutive points along Y
	 * @param x0 The initial value of X
	 * @param y0 The initial value of Y
	 * @param verts The array of vertexes of the grid.
	 */
	private void generateVertexes(float[] data, int nx, int ny, float dx,
			float dy, float x0, float y0, float[] verts) {
		// data is indexed by corner in the same x-fastest order, and each corner fills three
		// consecutive slots of verts. With x0 = 100, dx = 5 and i = 2, orientation 2 gives x =
		// 110.
		int x = nx + 1;
		int y = ny + 1;

		int cont = 0;
		for (int j = 0; j < y; j++) {
			for (int i = 0; i < x; i++) {
				if (!Float.isNaN(data[cont])) {// skip points without data
					// Values are negated so that larger depths plot lower on the vertical axis.
					if (_orientation == 2) {// x and y from the grid, z from
						// the data
						verts[j * x * 3 + i * 3] = x0 + i * dx;
						verts[j * x * 3 + i * 3 + 1] = y0 + j * dy;
						verts[j * x * 3 + i * 3 + 2] = -data[cont];
					} else if (_orientation == 0) {
						verts[j * x * 3 + i * 3] = data[cont];
						verts[j * x * 3 + i * 3 + 1] = x0 + i * dx;
						verts[j * x * 3 + i * 3 + 2] = -(y0 + j * dy);
					} else {
						verts[j * x * 3 + i * 3] = x0 + i * dx;
						verts[j * x * 3 + i * 3 + 1] = data[cont];
						verts[j * x * 3 + i * 3 + 2] = -(y0 + j * dy);
					}
				}
				cont++;
			}
		}
	}

	/**
	 * Generate quad values
	 *
	 * @param in
	 *            orginal value
	 * @param index
	 *            The index from quads to vertex of the grid
	 */
	private float[] generateQuadValues(float[] in, int[] index, int numpoint) {
		// Sums each valid cell value into its four corners and divides by the count. For example,
		// a corner touching cells 10 and 20 plus two NaN cells gets 15, and a corner with no valid
		// cell gets NaN.
		float[] data = new float[numpoint];
		int[] cont = new int[numpoint];

		Arrays.fill(data, 0);
		Arrays.fill(cont, 0);

		int qaud = 0;
		int i = 0;
		for (i = 0; i < index.length; i += 4) {
			if (!Float.isNaN(in[qaud])) {
				data[index[i]] += in[qaud];
				cont[index[i]] += 1;
				data[index[i + 1]] += in[qaud];
				cont[index[i + 1]] += 1;
				data[index[i + 2]] += in[qaud];
				cont[index[i + 2]] += 1;
				data[index[i + 3]] += in[qaud];
				cont[index[i + 3]] += 1;
			}
			qaud++;
		}

		for (i = 0; i < numpoint; i++)
			if (cont[i] != 0)
				data[i] /= cont[i];
			else
				data[i] = Float.NaN;

		return data;
	}

	/**
	 * Generate the index of quad
	 *
	 * @param nx
	 *            The number of segments along the X direction
	 * @param ny
	 *            The number of segments along the Y direction
	 */
	private int[] computeIndices(int nx, int ny) {
		// Corners run (i,j), (i+1,j), (i+1,j+1), (i,j+1) around each cell. With nx = 2 the first
		// cell uses vertices 0, 1, 4 and 3.
		int x = nx + 1;
		int index[] = new int[nx * ny * 4];

		for (int j = 0; j < ny; j++)
			for (int i = 0; i < nx; i++) {
				index[j * nx * 4 + i * 4 + 0] = j * x + i;
				index[j * nx * 4 + i * 4 + 1] = j * x + i + 1;
				index[j * nx * 4 + i * 4 + 2] = (j + 1) * x + i + 1;
				index[j * nx * 4 + i * 4 + 3] = (j + 1) * x + i;
			}

		return index;
	}

	/**
	 * Shifts the corner groups of valid cells to the front of the array in place, then copies them
	 * out. Null means no cell was valid.
	 */
	private int[] compactIndices(int[] index, float[] orgdata) {

		int i = 0;
		int cont = 0;
		int j = 0;
		for (i = 0; i < index.length; i += 4, j++) {
			if (!Float.isNaN(orgdata[j])) {
				index[cont] = index[i];
				cont++;
				index[cont] = index[i + 1];
				cont++;
				index[cont] = index[i + 2];
				cont++;
				index[cont] = index[i + 3];
				cont++;
			}
		}
		if (cont < 4)
			return null;

		int nIndex[] = new int[cont];
		for (int j1 = 0; j1 < cont; j1++)
			nIndex[j1] = index[j1];

		return nIndex;
	}

	/**
	 * Returns the open dialog if there is one. Otherwise a new dialog is built with current state:
	 * drawing mode, property selection and the first colour's alpha.
	 */
	@Override
	protected JDialog createEditor() {
		if (_editor != null) {
			return _editor;
		}

		_editor = new JDialog(_rootWindow);
		_editor.setTitle("Properties:  "+getID());
		Container cp = _editor.getContentPane();
		cp.setLayout(new BorderLayout());

		JPanel okPanle = new JPanel();
		okPanle.setLayout(new FlowLayout());
		cp.add(okPanle,BorderLayout.SOUTH);

		JPanel contp = new JPanel();
		contp.setLayout(new GridLayout(3, 2));
		contp.setBorder(new TitledBorder(new EtchedBorder(),"Material"));
		cp.add(contp,BorderLayout.CENTER);

		JPanel drawp = new JPanel();
		drawp.setBorder(new TitledBorder(new EtchedBorder(),"Display"));
		drawp.setLayout(new FlowLayout());
		cp.add(drawp,BorderLayout.NORTH);
		ButtonGroup group = new ButtonGroup();
		JRadioButton rbt = new JRadioButton("Solid");
		rbt.setActionCommand("Solid");
		rbt.addActionListener(_al);
		rbt.setSelected((ALL_MODEL & _hzAtt.getDrawingMode())
				== 2);
		group.add(rbt);
		drawp.add(rbt);

		rbt = new JRadioButton("Wire Frame");
		rbt.setActionCommand("WireFrame");
		rbt.addActionListener(_al);
		rbt.setSelected((ALL_MODEL & _hzAtt.getDrawingMode())
				== 1);
		group.add(rbt);
		drawp.add(rbt);

		rbt = new JRadioButton("Point");
		rbt.setActionCommand("Point");
		rbt.addActionListener(_al);
		rbt.setSelected((ALL_MODEL & _hzAtt.getDrawingMode())
				== 0);
		group.add(rbt);
		drawp.add(rbt);

		JLabel lb = new JLabel("Surface Property:",JLabel.LEFT);
		// Key order here matches the enumeration used in the constructor, so _lastIndex selects
		// the same name in both places.
		Enumeration en = _proTable.keys();
		String[] names = new String[_proTable.size()];

		// 1. add the companenets
		int i = 0;
		while (en.hasMoreElements()) {
			names[i] = (String) en.nextElement();
			i++;
		}
		_combox = new JComboBox(names);
		_combox.setSelectedIndex(_lastIndex);
		_combox.addActionListener(_al);
		JPanel boxp = new JPanel();
		boxp.add(_combox);
		contp.add(lb);
		contp.add(boxp);

		lb = new JLabel("Color: ",JLabel.LEFT);
		JButton bt = new JButton("      ");
		bt.setActionCommand("ColorBar");
		bt.addActionListener(_al);
		JPanel clp = new JPanel();
		clp.add(bt);
		contp.add(lb);
		contp.add(clp);

		lb = new JLabel("Transparent:",JLabel.LEFT);
		contp.add(lb);
		JSlider sd = new JSlider();
		sd.setMinimum(0);
		sd.setMaximum(100);
		Color4f[] cs = _hzAtt.getColor();
		// Maps alpha to 0..100, so 0.5 becomes 50.
		sd.setValue((int)(100*cs[0].w));
		sd.addChangeListener(this);
		contp.add(sd);
		_tanslite = sd;

		bt = new JButton("Ok");
		bt.setActionCommand("Ok");
		okPanle.add(bt);
		bt.addActionListener(_al);

		// Clearing the field lets the next createEditor call build a new dialog instead of
		// returning a disposed one.
		_editor.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				_editor.dispose();
				_editor = null;
			}
		});

		_editor.setSize(250, 250);
		_editor.setLocation(new Point(600, 0));
		return _editor;
	}

	/**
	 * Gives every colour in the attribute the same alpha, slider value / 100, so 75 becomes 0.75.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		JSlider s = (JSlider) e.getSource();
		int value = s.getValue();
		Color4f[] cs = _hzAtt.getColor();
		for (int i = 0; i < cs.length; i++)
			cs[i].w = value / 100f;
		_hzAtt.setColor(cs);
	}

	public ActionListener getListener() {
		return _al;
	}

	/**
	 * Dispatches on action command. The slice commands expect an Object[] as the event source
	 * instead of a Swing component.
	 */
	private ActionListener _al = new ActionListener() {
		@Override
		public void actionPerformed(final ActionEvent e) {
			String com1 = e.getActionCommand();
			if (com1.equals("ColorBar")) {
				if (_hzAtt instanceof v3dScaleColor)
					handleColorBar();
				else {
					Color c = JColorChooser.showDialog(null,
							"change color", _defaultColor.get());
					if (c == null)
						return;
					Color4f c4f = new Color4f(c);
					// Only RGB comes from the chooser; the current alpha is kept.
					_defaultColor.set(c4f.x, c4f.y, c4f.z, _defaultColor.w);
					((v3dSingleColor) _hzAtt).setColor(_defaultColor);
				}
			} else if (com1.equals("Solid"))
				_hzAtt.setDrawingMode(v3dAttribute.V3D_DRAW_FILL);
			else if (com1.equals("WireFrame"))
				_hzAtt.setDrawingMode(v3dAttribute.V3D_DRAW_LINE);
			else if (com1.equals("Point"))
				_hzAtt.setDrawingMode(v3dAttribute.V3D_DRAW_POINT);
			else if (e.getSource() instanceof JComboBox) {
				// _lastIndex is stored so a dialog opened later shows the same property.
				Object obj = ((JComboBox) e.getSource()).getSelectedItem();
				_lastIndex = ((JComboBox) e.getSource()).getSelectedIndex();
				assignColorAttribute((String) obj);
			} else if (com1.equals("Ok")) {
				_editor.setVisible(false);
				_editor.dispose();
				_editor = null;
			} else if (com1.equals("SliceM")) {// sheets cross
				handleSM((Object[]) e.getSource());
			} else if (com1.equals("SliceA")) {
				handleSA((Object[]) e.getSource());
			}

		}
	};

	/**
	 * obj[0] holds {axis, line index} and obj[1] holds two step vectors, whose lengths give dx and
	 * dy. The matching polyline's coordinate buffer is rewritten in place.
	 */
	private void handleSM(Object[] obj) {
		int[] ifn = (int[]) obj[0];
		int lk = ifn[1];
		Point3f[] in = (Point3f[]) obj[1];
		Point3f p = new Point3f();
		float dx = in[0].distance(p);
		float dy = in[1].distance(p);
		v3dShape s = (ifn[0] == 0) ? _lx : _ly;
		if (s == null)
			return;
		// The number of points is taken from the existing polyline, not from the grid row.
		float[] dt = s.getCoordRefFloat();
		int ln = dt.length / 3;
		float[] d = null;
		// Axis 0 walks row lk of the grid along Y at x = dx*lk; otherwise it walks column lk along
		// X at y = dy*lk.
		if (ifn[0] == 0) {
			d = surfaceData[lk];
			dx *= lk;
			int i = 0;
			for (int j = 0; j < ln; j++) {
				dt[i] = dx;
				dt[i + 1] = j * dy;
				dt[i + 2] = -d[j] * 1000f;
				i += 3;
			}
		} else {
			dy *= lk;
			d = new float[ln];
			for (int r = 0; r < ln; r++)
				d[r] = surfaceData[r][lk];

			int i = 0;
			for (int j = 0; j < ln; j++) {
				dt[i] = j * dx;
				dt[i + 1] = dy;
				dt[i + 2] = -d[j] * 1000f;
				i += 3;
			}
		}
		fillVertex(dt);
		s.setCoordRefFloat(dt);
	}

	/**
	 * Rebuilds both slice lines: row i and column j. An i past the last row (nx - 1) is clamped to
	 * it.
	 */
	private void handleSA(Object[] obj) {
		int i = ((int[]) obj[0])[0];
		int j = ((int[]) obj[0])[1];
		int nx = ((Point3i) obj[2]).x;
		if (i >= nx)
			i = nx - 1;
		v3dContainer container = (v3dContainer) getShape();
		// Old lines are removed first so each slice appears only once in the container.
		if (_lx != null)
			container.removeChild(_lx);
		if (_ly != null)
			container.removeChild(_ly);
		_lx = cline(i, 0, surfaceData[i], (Point3f) obj[3],
				(Point3f[]) obj[4]);
		float d[] = new float[nx];
		for (int r = 0; r < nx; r++)
			d[r] = surfaceData[r][j];
		_ly = cline(j, 1, d, (Point3f) obj[3], (Point3f[]) obj[4]);
		if (_lx != null)
			container.addChild(_lx);
		if (_ly != null)
			container.addChild(_ly);
	}

	/**
	 * A forward pass, then a backward pass, copy a neighbouring negative z into points whose z is
	 * zero or positive. For example, z = -5, 0, 0 becomes -5, -5, -5, and 0, 0, -7 becomes -7, -7,
	 * -7.
	 */
	private void fillVertex(float[] dt) {
		for (int i = 2; i < dt.length; i += 3) {
			if (dt[i] >= 0 && (i - 3) >= 0 && dt[i - 3] < 0)
				dt[i] = dt[i - 3];
		}
		// Starting at the last element assumes the length is a multiple of three, so i lands on a
		// z slot.
		for (int i = dt.length - 1; i > 0; i -= 3) {
			if (dt[i] >= 0 && (i + 3) < dt.length && dt[i + 3] < 0)
				dt[i] = dt[i + 3];
		}

	}

	/**
	 * t selects the direction, as in handleSM. Only positive samples become points, each at depth
	 * -d*1000.
	 */
	private v3dShape cline(int lk, int t, float[] d, Point3f o, Point3f[] in) {
		int ln = d.length;
		ArrayList<float[]> alist = new ArrayList<float[]>();
		Point3f p = new Point3f();
		float dx = in[0].distance(p);
		float dy = in[1].distance(p);
		if (t == 0) {
			dx *= lk;
			int i = 0;
			for (int j = 0; j < ln; j++) {
				if (d[j] > 0)
					alist.add(new float[] { dx, j * dy, -d[j] * 1000f });
				i += 3;
			}
		} else {
			dy *= lk;
			int i = 0;
			for (int j = 0; j < ln; j++) {
				if (d[j] > 0)
					alist.add(new float[] { j * dx, dy, -d[j] * 1000f });
				i += 3;
			}

		}
		float[] dt = new float[alist.size() * 3];
		for (int i = 0; i < alist.size(); i++)
			System.arraycopy(alist.get(i), 0, dt, i * 3, 3);

		fillVertex(dt);

		// Fewer than two points cannot form a line, so null is returned and handleSA adds nothing.
		if (dt.length < 6)
			return null;

		v3dPolyline polyline = new v3dPolyline(dt);
		polyline.setWidth(2f);
		polyline.setAttribute(new v3dSingleColor(new Color4f(0f, 0f, 0f, 1f)));
		polyline.setSelectable(false);
		polyline.setUserData(this);
		return polyline;
	}

	/**
	 * Creates the colormap editor on first use and reuses it afterwards. Colours come from the
	 * default surface colormap file when it exists, otherwise from the rainbow map.
	 */
	public void handleColorBar() {
		if (_colorBar == null) {
			_colorBar = new ColormapEditor(_rootWindow,
					"Colormap of Picks");
			if (_color_table == null)
				if (new File(GeotResource.defaultSurfaceColorMap)
						.exists())
					_color_table = Resource.loadCMPColor(
							GeotResource.defaultSurfaceColorMap);
				else
					_color_table = Resource
							.loadCMPColor("colormap/rainbow.cmp");

			// For a scaled attribute the editor starts from its current range and alpha.
			if (_hzAtt instanceof v3dScaleColor)
				_colorBar.addColorArray("Surface ColorMap",
						_color_table, ((v3dScaleColor) _hzAtt)
								.getLowerRange(), ((v3dScaleColor) _hzAtt)
								.getUpperRange(), ((v3dScaleColor) _hzAtt)
								.getColor()[0].w, null);
			else
				_colorBar.addColorArray("Surface ColorMap",
						_color_table);
			_colorBar
					.addColormapEditorListener(new ColormapChangeListener() {
						@Override
						public void colorArrayChanged(
								final ColormapEvent e) {
							colorBarApply(e);
						}

						@Override
						public void buttonPressed(ColormapEvent e) {
						}

					});
		}
		_colorBar.setVisible(true);

	}

	/**
	 * Takes the editor's first named colour array and reapplies it to the surface with the event's
	 * transparency and mapping range.
	 */
	private void colorBarApply(final ColormapEvent e) {
		ColormapEditor editor = (ColormapEditor) e.getSource();
		_color_table = editor.getColorArray((String) editor.getNameArrays()
				.get(0));
		updateColors(_lys, _color_table,
				e.getTransparentValue(), e.getMinMappingValue(), e
						.getMaxMappingValue(), _data_4d);
	}

	/**
	 * "None" restores a single colour while keeping the drawing mode. "time" or "depth" switch to
	 * a depth-scaled colormap with alpha 0.5. Any other key is ignored.
	 */
	private void assignColorAttribute(String key) {
		if (key.equals("None")) {// None
			_data_4d = null;
			// assign to solid color
			if (_hzAtt instanceof v3dSingleColor) {
				return;
			}
			_hzAtt = new v3dSingleColor(_defaultColor);
			_hzAtt.setDrawingMode(_lys.getAttribute().getDrawingMode());
			_lys.setAttribute(_hzAtt);
			return;
		} else if (key.equalsIgnoreCase("time")
				|| key.equalsIgnoreCase("depth")) {
			// NaN limits make updateColors take the range from the surface bounds.
			_data_4d = null;
			if (_color_table == null)
				_color_table = Resource.loadCMPColor("colormap/rainbow.cmp");
			updateColors(_lys, _color_table, 0.5f, Float.NaN,
					Float.NaN, null);
			return;
		}
	}

	/**
	 * Builds Color4f copies of the colours, then either reuses the current v3dScaleColor or
	 * creates one, and sets its colour range.
	 */
	private void updateColors(v3dShape shape, Color[] c, float t, float min,
			float max, float[] data_4d) {
		boolean newatt = true;
		v3dAttribute att = shape.getAttribute();
		int drawingMode = att.getDrawingMode();
		Color4f[] c4f = new Color4f[c.length];
		for (int i = 0; i < c.length; i++) {
			c4f[i] = new Color4f(c[i]);
			// A NaN t keeps each colour's own alpha.
			if (!Float.isNaN(t))
				c4f[i].w = t;
		}
		if (!(att instanceof v3dScaleColor))
			att = new v3dScaleColor(c4f);
		else
			newatt = false;
		if (data_4d != null) {
			// The range is found from the data; NaN entries fail both comparisons and are skipped.
			if (Float.isNaN(min) || Float.isNaN(max)) {
				max = Float.NEGATIVE_INFINITY;
				min = Float.MAX_VALUE;
				for (int i = 0; i < data_4d.length; i++) {
					if (data_4d[i] > max)
						max = data_4d[i];
					if (data_4d[i] < min)
						min = data_4d[i];
				}
			}
			shape.setData4D(data_4d);
			((v3dScaleColor) att).setOrientation(v3dScaleColor.SCALE_ORIENTATION_4D);
		} else {
			if (Float.isNaN(min) || Float.isNaN(max)) {
				max = Float.NEGATIVE_INFINITY;
				min = Float.MAX_VALUE;
				Point3f lb = new Point3f();
				Point3f ub = new Point3f();
				shape.getBoundary(lb, ub);
				// The upper bound goes to min, so the shallowest point gets the first colour. For
				// depths 1000..3000, min = -1000 and max = -3000.
				min = ub.z;
				max = lb.z;
			}
			((v3dScaleColor) att).setOrientation(v3dScaleColor.SCALE_ORIENTATION_Z);
		}
		((v3dScaleColor) att).setColorRange(min, max);
		// A new attribute takes over the old drawing mode. An existing v3dScaleColor only receives the new
		// colours.
		if (newatt) {
			att.setDrawingMode(drawingMode);
			shape.setAttribute(att);
		} else
			att.setColor(c4f);
		_hzAtt = att;

	}

	/**
	 * Releases the container with its surface and slice lines, and the colormap editor if one was
	 * created, before the superclass cleanup.
	 */
	@Override
	public void dispose() {
		getShape().dispose();
		if (_colorBar != null)
			_colorBar.dispose();
		super.dispose();
	}

}
