/*
 * Builds a closed triangle mesh for one object from a Geot3ObjReader, wraps it in a v3d shape, and
 * offers a dialog for its drawing mode, color and transparency. The constructor lays out the
 * vertices as a top point, then each ring of points in order, then a bottom point. findIndex joins
 * them with a fan from the top to the first ring, a strip between each pair of neighbouring rings,
 * and a fan from the last ring to the bottom point. flipForDirectX reverses the winding before the
 * mesh is built. The mesh and the editor listeners share the v3dSingleColor attribute _att, so
 * dialog changes act directly on the displayed shape.
 */
package com.torvatec.powerpick.viewer3D.model;

import com.torvatec.powerpick.viewer3D.Resource;
import com.torvatec.powerpick.viewer3D.geot.GeotResource;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dTriangleMesh;
import com.quavilio.v3d.model.v3dSurfaceBase;
import com.quavilio.v3d.model.v3dSingleColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;

public class GeotObjectShape extends GeotShape {
	// mask over the drawing modes: 0 = point, 1 = wireframe, 2 = solid
	private static final int ALL_MODEL = 3;

	/**
	 * Color and alpha of the shape. The color button and toString read it, and a settings map may
	 * overwrite it in the constructor.
	 */
	private Color4f _defaultColor = new Color4f(1.0f, 0.7f, 0.6f, 1.0f);

	private v3dSingleColor _att = null;

	/**
	 * When true, findVerts negates every z value; the value is read from GeotResource at
	 * construction.
	 */
	private boolean _timeCoord = true;

	/**
	 * Writes "$"-separated key=value fields; DrawingModel, Color and Visible use the same keys
	 * that the map constructor reads.
	 */
	public String toString() {
		return ("ShapeType=OBJECT" + "$" + "Source="
				+ ((GeotReader) getParent()).getPath() + "$" + "SaltName="
				+ getID() + "$"
				+ ((Geot3ObjReader) getParent()).toString() + "$"
				+ "DrawingModel=" + _att.getDrawingMode() + "$" + "Color="
				+ _defaultColor.toString() + "$" + "Visible="
				+ isVisible());
	}

	public GeotObjectShape(Object obj, int objIndex) {
		this(obj, objIndex, null);
	}

	/**
	 * A given map must hold DrawingModel, Color and Visible as strings: a missing DrawingModel
	 * makes Integer.parseInt throw, and a missing Visible causes a NullPointerException. Without a
	 * map the shape is solid (mode 2), visible and in the default color.
	 */
	public GeotObjectShape(Object obj, int objIndex, HashMap map) {
		super(obj, GeotShape.OBJECT);
		int drawingModel = 2;
		boolean visible = true;
		if (map != null) {
			drawingModel = Integer.parseInt((String) map.get("DrawingModel"));
			_defaultColor.set(Resource.passeColor4f((String) map.get("Color")));
			visible = ((String) map.get("Visible")).equals("true");
		}
		Geot3ObjReader reader = (Geot3ObjReader) obj;
		setID(reader.getObjectName(objIndex));
		_timeCoord = GeotResource.getCoordType();
		Point3f top = reader.getObjTop(objIndex);
		Point3f bot = reader.getObjBottom(objIndex);
		int[] nump = reader.getNubPoints(objIndex);
		float[][] data = reader.getData(objIndex);
		// The index arithmetic below lines up only if each data row holds three floats per point
		// and nump gives each ring's point count.
		float[] verts = findVerts(data, top, bot);
		int[] index = findIndex(nump, verts.length);
		flipForDirectX(index);
		if (_att == null)
			_att = new v3dSingleColor(_defaultColor);
		_att.setDrawingMode(drawingModel);
		v3dShape shape = new v3dTriangleMesh(verts, null, index);
		((v3dSurfaceBase) shape).setPolygonOffset(0.3f);
		shape.setAttribute(_att);
		shape.setVisible(visible);
		setShape(shape);
	}

	/**
	 * Worked case with two rings of 4 points: verts holds 10 vertices. The top fan gives
	 * (0,1,2),(0,2,3),(0,3,4),(0,4,1), the strip joins vertices 1..4 to 5..8, and the bottom fan
	 * uses start 10-4-1 = 5 and center 9.
	 */
	private int[] findIndex(int[] pn_list, int vt_length) {
		int numbIndex = 0;
		ArrayList alist = new ArrayList();
		int[] t_index = findTopIndex(pn_list[0]);
		numbIndex += t_index.length;
		alist.add(t_index);
		int ns = pn_list.length;
		int[] bd_index = null;
		int start = 1;
		int i = 0;
		// start is the first vertex of ring i-1; it begins at 1 because vertex 0 is the top point.
		for (i = 1; i < ns; i++) {
			int n = pn_list[i - 1];
			int n_1 = pn_list[i];
			bd_index = findBodyIndex(start, n, n_1);
			start += n;
			numbIndex += bd_index.length;
			alist.add(bd_index);
		}
		int n = pn_list[pn_list.length - 1];
		// Room for n triangles; the loop fills all of them.
		int[] b_index = new int[n * 3];
		numbIndex += n * 3;
		// The last ring ends just before the bottom point, which is the final vertex.
		start = vt_length / 3 - n - 1;
		int center = vt_length / 3 - 1;
		for (i = 0; i < n; i++) {
			b_index[i * 3] = start + i;
			b_index[i * 3 + 1] = center;
			// The last triangle wraps back to the ring's first point to close the fan.
			if (i == n - 1)
				b_index[i * 3 + 2] = start;
			else
				b_index[i * 3 + 2] = start + i + 1;
		}
		alist.add(b_index);
		n = alist.size();
		int[] index = new int[numbIndex];
		int[] strip = null;
		numbIndex = 0;
		// Joins the pieces in order; numbIndex already holds their total length, so the array is
		// filled exactly.
		for (i = 0; i < n; i++) {
			strip = (int[]) alist.get(i);
			System.arraycopy(strip, 0, index, numbIndex, strip.length);
			numbIndex += strip.length;
		}
		return index;
	}

	/**
	 * Fans vertex 0 over the first ring, which occupies vertices 1..n0; the last triangle wraps to
	 * vertex 1.
	 */
	private int[] findTopIndex(int n0) {
		int[] t_index = null;

		t_index = new int[n0 * 3];
		for (int i = 0; i < n0; i++) {
			t_index[i * 3] = 0;
			t_index[i * 3 + 1] = i + 1;
			if (i == n0 - 1)
				t_index[i * 3 + 2] = 1;
			else
				t_index[i * 3 + 2] = i + 2;
		}
		return t_index;
	}

	/**
	 * Picks the strip builder by which ring is larger; each builder sizes its array for n + n_1
	 * triangles.
	 */
	private int[] findBodyIndex(int start, int n, int n_1) {
		int[] index = null;
		int k = n_1 - n;
		if (k > 0)
			index = findBodyIndex1(start, n, n_1);
		if (k < 0)
			index = findBodyIndex2(start, n, n_1);
		if (k == 0)
			index = findBodyIndex0(start, n);
		return index;
	}

	/**
	 * Swaps the first two indices of every triangle, which reverses its winding: (0,1,2) becomes
	 * (1,0,2).
	 */
	private void flipForDirectX(int[] index) {
		int numtrangle = index.length / 3;
		int temp = 0;
		for (int i = 0; i < numtrangle; i++) {
			temp = index[i * 3];
			index[i * 3] = index[i * 3 + 1];
			index[i * 3 + 1] = temp;
		}
	}

	/**
	 * Strip from a ring of n points to a smaller next ring of n_1 points, k = n - n_1 fewer.
	 * Walking the smaller ring, every m-th point (m = n_1/k + 1) takes a wide step that uses two
	 * points of the larger ring; the other points use one. At the last point, the larger ring's
	 * remaining points are fanned to start2 and closed back to start. With n = 6 and n_1 = 4, k =
	 * 2 and m = 3, so points 0 and 3 take wide steps.
	 */
	private int[] findBodyIndex2(int start, int n, int n_1) {
		int[] index;
		int k = n - n_1;
		int m = (n_1 / k) + 1;
		index = new int[((n * 2) - k) * 3];
		int i = 0;
		int start2 = start + n;
		int end = 0;
		int current1 = start;
		int cont = 0;
		for (i = 0; i < n_1; i++) {
			if (i % m == 0) {
				index[cont] = start2 + i;
				cont++;
				index[cont] = current1 + 1;
				cont++;
				index[cont] = current1;
				cont++;
				index[cont] = start2 + i;
				cont++;
				if (i == n_1 - 1) {
					index[cont] = start2;
					cont++;
				} else {
					index[cont] = start2 + i + 1;
					cont++;
				}
				index[cont] = current1 + 1;
				cont++;
				if (i == n_1 - 1) {
					current1++;
					end = (n + start) - current1;
					for (int j = 0; j < end; j++) {
						index[cont] = current1 + j;
						cont++;
						index[cont] = start2;
						cont++;
						if (j == end - 1) {
							index[cont] = start;
							cont++;
						} else {
							index[cont] = current1 + j + 1;
							cont++;
						}
					}
				} else {
					index[cont] = start2 + i + 1;
					cont++;
					index[cont] = current1 + 2;
					cont++;
					index[cont] = current1 + 1;
					cont++;
				}
				current1++;
				current1++;
			} else {
				index[cont] = start2 + i;
				cont++;
				if (i == n_1 - 1) {
					index[cont] = start2;
					cont++;
				} else {
					index[cont] = start2 + i + 1;
					cont++;
				}
				index[cont] = current1;
				cont++;
				if (i == n_1 - 1) {
					end = (n + start) - current1;
					for (int j = 0; j < end; j++) {
						index[cont] = start2;
						cont++;
						if (j == end - 1) {
							index[cont] = start;
							cont++;
						} else {
							index[cont] = current1 + j + 1;
							cont++;
						}
						index[cont] = current1 + j;
						cont++;
					}
				} else {
					index[cont] = start2 + i + 1;
					cont++;
					index[cont] = current1 + 1;
					cont++;
					index[cont] = current1;
					cont++;
				}
				current1++;
			}
		}// end for(...
		return index;
	}

	/**
	 * Mirror of findBodyIndex2 for a ring followed by a larger one. Walking the n points of the
	 * smaller ring, every m-th point (m = n/k + 1) moves current2 two points along the next ring
	 * and the others move it one. With n = 4 and n_1 = 6, k = 2 and m = 3: points 0 and 3 take
	 * wide steps, and 10 triangles fill the 30 slots.
	 */
	private int[] findBodyIndex1(int start, int n, int n_1) {
		int[] index;
		int k = n_1 - n;
		int m = (n / k) + 1;
		index = new int[((n_1 * 2) - k) * 3];
		int i = 0;
		int start2 = start + n;
		int end = 0;
		int current2 = start2;
		int cont = 0;
		for (i = 0; i < n; i++) {
			if (i % m == 0) {
				index[cont] = start + i;
				cont++;
				index[cont] = current2;
				cont++;
				index[cont] = current2 + 1;
				cont++;
				index[cont] = start + i;
				cont++;
				index[cont] = current2 + 1;
				cont++;
				if (i == n - 1) {
					index[cont] = start;
					cont++;
				}// end if
				else {
					index[cont] = start + i + 1;
					cont++;
				}// end else
				// Closing step: after the wrap triangle, each unused point of the next ring is
				// joined to start, and the last one closes back to start2.
				if (i == n - 1) {
					current2++;
					end = (n_1 + start2) - current2;
					for (int j = 0; j < end; j++) {
						index[cont] = start;
						cont++;
						index[cont] = current2 + j;
						cont++;
						if (j == end - 1) {
							index[cont] = start2;
							cont++;
						} else {
							index[cont] = current2 + j + 1;
							cont++;
						}
					}// end for
				}// end if
				else {
					index[cont] = start + i + 1;
					cont++;
					index[cont] = current2 + 1;
					cont++;
					index[cont] = current2 + 2;
					cont++;
				}
				current2++;
				current2++;
			}// end if
			else {
				index[cont] = start + i;
				cont++;
				index[cont] = current2;
				cont++;
				if (i == n - 1) {
					index[cont] = start;
					cont++;
				}// end if
				else {
					index[cont] = start + i + 1;
					cont++;
				}// end else
				if (i == n - 1) {
					end = (n_1 + start2) - current2;
					for (int j = 0; j < end; j++) {
						index[cont] = start;
						cont++;
						index[cont] = current2 + j;
						cont++;
						if (j == end - 1) {
							index[cont] = start2;
							cont++;
						} else {
							index[cont] = current2 + j + 1;
							cont++;
						}
					}// end for
				}// end if

				else {
					index[cont] = start + i + 1;
					cont++;
					index[cont] = current2;
					cont++;
					index[cont] = current2 + 1;
					cont++;
				}
				current2++;
			}// end else
		}// end for(...
		return index;
	}

	/**
	 * Two triangles per quad between rings of equal size n; the last quad wraps both rings back to
	 * their first points.
	 */
	private int[] findBodyIndex0(int start, int n) {
		int[] index;
		int start2 = 0;
		index = new int[n * 2 * 3];
		start2 = start + n;
		for (int i = 0; i < n; i++) {
			index[i * 6] = start + i;
			index[i * 6 + 1] = start2 + i;
			if (i == n - 1) {
				index[i * 6 + 2] = start2;
			} else {
				index[i * 6 + 2] = start2 + i + 1;
			}
			index[i * 6 + 3] = start + i;
			if (i == n - 1) {
				index[i * 6 + 4] = start2;
				index[i * 6 + 5] = start;
			} else {
				index[i * 6 + 4] = start2 + i + 1;
				index[i * 6 + 5] = start + i + 1;
			}
		}
		return index;
	}

	/**
	 * Sums the row lengths to size the array, plus 6 floats for the top and bottom points.
	 */
	private float[] findVerts(float[][] data, Point3f top, Point3f bot) {

		int cont = 0;
		for (int i = 0; i < data.length; i++)
			cont += data[i].length;

		float[] verts = new float[cont + 6];
		cont = 0;
		verts[cont++] = top.x;
		verts[cont++] = top.y;
		verts[cont++] = top.z;
		for (int j = 0; j < data.length; j++) {
			System.arraycopy(data[j], 0, verts, cont, data[j].length);
			cont += data[j].length;
		}
		verts[cont++] = bot.x;
		verts[cont++] = bot.y;
		verts[cont++] = bot.z;
		// The negation covers the top and bottom points too: z = 1200 becomes -1200.
		if (_timeCoord) {
			cont = verts.length / 3;
			for (int i = 0; i < cont; i++) {
				verts[i * 3 + 2] = -verts[i * 3 + 2];
			}
		}
		return verts;
	}

	protected JDialog createEditor() {
		_editor = new JDialog(_rootWindow);
		_editor.setTitle(" Properties: " + getID());
		Container contp = _editor.getContentPane();
		contp.setLayout(new BorderLayout());
		JPanel okPanle = new JPanel();
		okPanle.setLayout(new FlowLayout());
		contp.add(okPanle, BorderLayout.SOUTH);

		JPanel pn2 = new JPanel();
		pn2.setLayout(new GridLayout(2, 2));
		pn2.setBorder(new TitledBorder(new EtchedBorder(), "Material"));
		contp.add(pn2, BorderLayout.CENTER);
		// draw model
		JPanel drawp = new JPanel();
		drawp.setBorder(new TitledBorder(new EtchedBorder(), "Display"));
		drawp.setLayout(new FlowLayout());
		contp.add(drawp, BorderLayout.NORTH);
		ButtonGroup group1 = new ButtonGroup();

		JRadioButton rbt = new JRadioButton("Solid");
		rbt.setActionCommand("Solid");
		// Masks the mode with ALL_MODEL so only its low two bits are compared when picking the
		// selected button.
		rbt.setSelected((ALL_MODEL & _att.getDrawingMode()) == 2);
		rbt.addActionListener(_al);
		group1.add(rbt);
		drawp.add(rbt);

		rbt = new JRadioButton("WireFrame");
		rbt.setActionCommand("WireFrame");
		rbt.addActionListener(_al);
		rbt.setSelected((ALL_MODEL & _att.getDrawingMode()) == 1);
		group1.add(rbt);
		drawp.add(rbt);

		rbt = new JRadioButton("Point");
		rbt.setActionCommand("Point");
		rbt.addActionListener(_al);
		rbt.setSelected((ALL_MODEL & _att.getDrawingMode()) == 0);
		group1.add(rbt);
		drawp.add(rbt);
		// color
		JLabel lb = new JLabel("Color: ");
		pn2.add(lb);
		JButton bt = new JButton("       ");
		bt.setBackground(_defaultColor.get());
		bt.setActionCommand("bColor");
		bt.addActionListener(_al);
		JPanel clp = new JPanel();
		clp.add(bt);
		pn2.add(clp);
		// transparency
		lb = new JLabel("Transparency: ");
		pn2.add(lb);
		JSlider slider = new JSlider();
		slider.setMinimum(0);
		slider.setMaximum(100);
		// The slider starts at the alpha of the first color, scaled to 0..100.
		Color4f[] c = _att.getColor();
		slider.setValue((int) (100 * c[0].w));
		slider.addChangeListener(_changeL);
		pn2.add(slider);
		// confirm
		bt = new JButton("Ok");
		bt.setActionCommand("Ok");
		okPanle.add(bt);
		bt.addActionListener(_al);
		// Closing the window disposes the dialog and clears _editor, as the Ok button does.
		_editor.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				_editor.dispose();
				_editor = null;
			}
		});
		_editor.setSize(280, 230);
		return _editor;
	}

	/**
	 * Writes the slider value divided by 100 into the alpha of every color (100 gives 1.0, 0 gives
	 * 0.0), then sets the colors back on _att.
	 */
	private ChangeListener _changeL = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			JSlider s = (JSlider) e.getSource();
			int value = s.getValue();
			Color4f[] cs = _att.getColor();
			for (int i = 0; i < cs.length; i++)
				cs[i].w = value / 100f;
			_att.setColor(cs);
		}
	};

	private ActionListener _al = new ActionListener() {
		public void actionPerformed(ActionEvent e) {

			String com1 = e.getActionCommand();
			if (com1.equals("Solid")) {
				_att.setDrawingMode(v3dSingleColor.V3D_DRAW_FILL);
			} else if (com1.equals("WireFrame")) {
				_att.setDrawingMode(v3dSingleColor.V3D_DRAW_LINE);
			} else if (com1.equals("Point")) {
				_att.setDrawingMode(v3dSingleColor.V3D_DRAW_POINT);
			} else if (com1.equals("bColor")) {
				// JColorChooser returns null when cancelled, which leaves everything unchanged.
				Color c = JColorChooser.showDialog(null, "change color",
						_defaultColor.get());
				if (c == null)
					return;
				// Saves the current alpha and restores it after set(c), so picking a new color
				// does not change the transparency.
				float alpha = _att.getColor()[0].w;
				_defaultColor.set(c);
				_defaultColor.w = alpha;
				_att.setColor(0, _defaultColor);
				((JButton) e.getSource()).setBackground(c);
			} else if (com1.equals("Ok")) {
				_editor.setVisible(false);
				_editor.dispose();
				_editor = null;
			} else if (com1.equals("Apply")) {
			} else if (com1.equals("Cancel")) {
				_editor.setVisible(false);
				_editor.dispose();
				_editor = null;
			}

		}
	};

	/**
	 * Removes the v3d shape before the base class disposes.
	 */
	public void dispose() {
		((v3dShape) getShape()).remove();
		super.dispose();
	}
}
