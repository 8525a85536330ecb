/*
 * Shows a voxel volume from a Geot3mdlbReader as a crop box: an outline of the reader's corners
 * plus six textured quads, one at the low and one at the high index on each of the three axes,
 * whose indices live in _pIJK. Each face keeps a whole slice of bytes fetched through the reader,
 * and draw crops it to the current box and maps it through the colour table into an image texture.
 * Controls taken from ViewerBars steer it: the combo box picks the axis, the toggle picks the low
 * or high face, and slider changes reach stateChanged, which moves that face and refreshes the
 * rest. A Swing Timer sweeps the chosen face inward and back through the same slider. Texture
 * sizes and corners must be recomputed before faces are reshaped or drawn.
 */
package com.torvatec.thrustLine.dsp3d;

import com.torvatec.util.Preferences;
import com.quavilio.hue.ColormapEvent;
import com.quavilio.hue.ColormapListener;
import com.quavilio.hue.ColormapEditor;
import com.quavilio.v3d.model.v3dNode;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dLineMesh;
import com.quavilio.v3d.model.v3dContainer;
import com.quavilio.v3d.model.v3dQuadSurface;
import com.quavilio.v3d.model.v3dSurfaceBase;
import com.quavilio.v3d.model.v3dSingleColor;
import com.quavilio.v3d.model.v3dImageTexture;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.util.AbstractList;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;

public class GeotSVS extends GeotShape implements ActionListener, ChangeListener {

	/**
	 * Axis indices into _increment, _lastIJK, _firstIJK and _textureSizes.
	 */
	private final static int I = 0;
	private final static int J = 1;
	private final static int K = 2;

	/**
	 * Slots of _pIJK: slot 2*axis holds the low bound and 2*axis+1 the high bound. Face IDs 0 to 5
	 * reuse this numbering, so face p sits at index _pIJK[p] on axis p/2.
	 */
	private final static int Imin = 0;
	private final static int Imax = 1;

	private final static int Jmin = 2;
	private final static int Jmax = 3;

	private final static int Kmin = 4;
	private final static int Kmax = 5;

	/**
	 * Current crop bounds, replaced by the full range in the constructor through resetIJK.
	 */
	private int _pIJK[] = { 0, 0, 0, 0, 0, 0 };

	/**
	 * Highest index per axis; these starting values are replaced by dimension minus one in
	 * resetIJK.
	 */
	private int _lastIJK[] = { 64, 128, 256 };

	/**
	 * Lowest index per axis, kept at zero; it is the slider minimum when the low face moves.
	 */
	private int _firstIJK[] = { 0, 0, 0 };

	/** Selected planes' corners' coordinates */
	private Point3f _planeVerts[] = null;

	/** Bounding Box corner coordinates */
	private Point3f _corners[] = null;

	/**
	 * Per-axis width and height in voxels of the cropped faces normal to that axis; draw sizes its
	 * loops and textures from these.
	 */
	private Dimension _textureSizes[] = null;

	/**
	 * Face quads indexed by face ID.
	 */
	private v3dShape _planes[] = new v3dShape[6];

	private byte _sliceData[][] = null;

	private JSlider _sr = null;

	private JTextField _positionField = null;

	private JComboBox _box = null;

	private JToggleButton _tgbt = null;

	private Timer _timer = null;

	private int _timerDelay = 100;

	/**
	 * Face ID moved by the slider and the timer, worked out as axis*2, plus one when the toggle is
	 * selected.
	 */
	private int _mPlane = 0;

	/**
	 * Field initialisers run in order, so this starts at 0; togglePlay sets it to the moving
	 * face's index before the timer starts.
	 */
	private int _playStart = _pIJK[Imax];

	/**
	 * Phase of the timer sweep: true while moving inward, false while returning.
	 */
	private boolean _forward = true;

	/**
	 * Colour table indexed by mapped sample value; draw loads it from a resource if it is still
	 * null.
	 */
	private Color[] _ct = null;

	private ColormapEditor _colormapEditor = null;

	private Point3f _origin = null;

	/**
	 * Per-axis step vectors; voxel (i, j, k) lies at origin + i*inc[I] + j*inc[J] + k*inc[K]
	 * before the z flip.
	 */
	private Point3f _increment[] = null;

	private Point3i _dimension = null;

	private Geot3mdlbReader _reader = null;

	/**
	 * Outline shape; textFieldValue reads its boundary to turn indices into coordinates.
	 */
	private v3dShape _adumbrate = null;

	/**
	 * Order matters here: sample buffers, flipped corners, the full crop range and texture sizes
	 * must exist before createPlane draws each face, and setSlider needs the slider, combo box and
	 * toggle fetched first.
	 */
	public GeotSVS(Object loader, ViewerBars w) {
		super(loader);
		_reader = (Geot3mdlbReader) loader;

		setName(_reader.getFileName());

		_origin = _reader.getOrigin();
		_increment = _reader.getIncrement();
		_dimension = _reader.getDimention();

		_sliceData = new byte[6][];

		_sliceData[0] = new byte[_dimension.y * _dimension.z];
		_sliceData[1] = new byte[_dimension.y * _dimension.z];

		_sliceData[2] = new byte[_dimension.x * _dimension.z];
		_sliceData[3] = new byte[_dimension.x * _dimension.z];

		_sliceData[4] = new byte[_dimension.x * _dimension.y];
		_sliceData[5] = new byte[_dimension.x * _dimension.y];

		_planeVerts = new Point3f[4];

		_corners = _reader.getCorner();

		// Negates z of each corner in place; updatePlaneCorners flips the same way so faces line
		// up with the outline.
		flipZ(_corners);

		Arrays.fill(_planes, null);

		v3dContainer cont = new v3dContainer();

		_adumbrate = createBoxOutline(_corners);
		cont.addChild(_adumbrate);

		// A null string selects the full index range on every axis.
		resetIJK(_dimension, null);

		_textureSizes = new Dimension[3];

		Arrays.fill(_textureSizes, null);

		updateTextureSize(I);

		updateTextureSize(J);

		updateTextureSize(K);

		cont.addChild(createPlane(0));
		cont.addChild(createPlane(1));
		cont.addChild(createPlane(2));
		cont.addChild(createPlane(3));
		cont.addChild(createPlane(4));
		cont.addChild(createPlane(5));
		cont.setBoundAutoUpdate(false);
		setShape(cont);

		// The timer calls actionPerformed every _timerDelay milliseconds once togglePlay starts
		// it.
		_timer = new Timer(_timerDelay, this);

		_positionField = w.getPositionText();
		_positionField.addActionListener(this);

		_sr = w.getSlide();
		// _ml is a field initialiser, so it is set before this constructor body runs; setSlider
		// adds this object as the change listener.
		_sr.addMouseListener(_ml);

		_box = w.getSliceTypeBox();
		_box.addActionListener(this);

		_tgbt = w.getOther();
		_tgbt.addActionListener(this);
		setSlider();

	}

	/**
	 * Builds the 12 edges from four polylines: the first runs round the ring 0-1-2-3, then to 4
	 * and round the ring 4-5-6-7, and the other three join 1-5, 2-6 and 3-7. Each outline gets a
	 * random opaque colour.
	 */
	private v3dShape createBoxOutline(Point3f[] corners) {
		// box edges as connected polylines over the 8 corners
		int[][] edges = { 
				{ 0, 1, 2, 3, 0, 4, 5, 6, 7, 4 }, 
				{ 1, 5 }, 
				{ 2, 6 }, 
				{ 3, 7 } };
		v3dLineMesh line = new v3dLineMesh(corners, edges);
		line.setAttribute(new v3dSingleColor(new Color4f((float) Math.random(), (float) Math.random(), (float) Math.random(), 1f)));
		line.setUserData(this);
		return line;
	}

	/**
	 * Sets each last index to dimension minus one. A comma string gives all six bounds in slot
	 * order Imin, Imax, Jmin, Jmax, Kmin, Kmax; fewer than six parts or a non-integer part throws.
	 * Without it, a 101x51x21 volume gets 0..100, 0..50 and 0..20.
	 */
	private void resetIJK(Point3i dimension, String ijkstr) {
		_lastIJK[0] = dimension.x - 1;
		_lastIJK[1] = dimension.y - 1;
		_lastIJK[2] = dimension.z - 1;

		if (ijkstr != null) {
			String[] ijks = ijkstr.split(",");

			for (int i = 0; i < _pIJK.length; i++) {
				_pIJK[i] = Integer.parseInt(ijks[i]);
			}
			return;
		}
		_pIJK[Imin] = _firstIJK[I];
		_pIJK[Jmin] = _firstIJK[J];
		_pIJK[Kmin] = _firstIJK[K];
		_pIJK[Imax] = _lastIJK[0];
		_pIJK[Jmax] = _lastIJK[1];
		_pIJK[Kmax] = _lastIJK[2];
	}

	private void updateTextureSize(int i) {
		if (_textureSizes[i] == null) {
			_textureSizes[i] = new Dimension();
		}
		if (i == 0) {
			_textureSizes[0].setSize(_pIJK[Jmax] - _pIJK[Jmin] + 1, _pIJK[Kmax] - _pIJK[Kmin] + 1);
		} else if (i == 1) {
			_textureSizes[1].setSize(_pIJK[Imax] - _pIJK[Imin] + 1, _pIJK[Kmax] - _pIJK[Kmin] + 1);
		} else if (i == 2) {
			_textureSizes[2].setSize(_pIJK[Imax] - _pIJK[Imin] + 1, _pIJK[Jmax] - _pIJK[Jmin] + 1);
		}
	}

	/**
	 * Scratch vectors reused on each call, each holding one bound times its axis step.
	 */
	private Point3f[] unitVt = { new Point3f(), new Point3f(), new Point3f(), new Point3f(), new Point3f(), new Point3f() };

	/**
	 * Rebuilds the crop box's eight corners in place: 0 to 3 lie at Kmin and 4 to 7 at Kmax, each
	 * ring ordered (Imin,Jmin), (Imax,Jmin), (Imax,Jmax), (Imin,Jmax). The two-argument add
	 * overwrites each corner before the rest is summed. With origin 0, steps (10,0,0), (0,10,0),
	 * (0,0,5), I 2..4, J 0..1 and K 3, corner 2 becomes (40,10,15), then (40,10,-15) after the
	 * flip.
	 */
	private void updatePlaneCorners(int[] pIJK, Point3f[] corner) {

		unitVt[0].scale(pIJK[Imin], _increment[I]);
		unitVt[1].scale(pIJK[Imax], _increment[I]);
		unitVt[2].scale(pIJK[Jmin], _increment[J]);
		unitVt[3].scale(pIJK[Jmax], _increment[J]);
		unitVt[4].scale(pIJK[Kmin], _increment[K]);
		unitVt[5].scale(pIJK[Kmax], _increment[K]);

		corner[0].add(unitVt[0], unitVt[2]);
		corner[0].add(unitVt[4]);
		corner[0].add(_origin);

		corner[1].add(unitVt[1], unitVt[2]);
		corner[1].add(unitVt[4]);
		corner[1].add(_origin);

		corner[2].add(unitVt[1], unitVt[3]);
		corner[2].add(unitVt[4]);
		corner[2].add(_origin);

		corner[3].add(unitVt[0], unitVt[3]);
		corner[3].add(unitVt[4]);
		corner[3].add(_origin);

		corner[4].add(unitVt[0], unitVt[2]);
		corner[4].add(unitVt[5]);
		corner[4].add(_origin);

		corner[5].add(unitVt[1], unitVt[2]);
		corner[5].add(unitVt[5]);
		corner[5].add(_origin);

		corner[6].add(unitVt[1], unitVt[3]);
		corner[6].add(unitVt[5]);
		corner[6].add(_origin);

		corner[7].add(unitVt[0], unitVt[3]);
		corner[7].add(unitVt[5]);
		corner[7].add(_origin);

		flipZ(corner);
	}

	/**
	 * Picks a face's four corners in order around it, for example corners 0, 3, 7 and 4, which all
	 * sit at Imin, for face 0. The result is the shared _planeVerts array holding references to
	 * corner points, so each call overwrites the last and callers must use it before selecting
	 * again. An unknown ID leaves the previous contents.
	 */
	private Point3f[] selectPlaneVerts(int whichPlane, Point3f[] corner) {

		// get 4 corners from 8 corners of bounding box
		switch (whichPlane) {
		case 0: {
			_planeVerts[0] = corner[Imin];
			_planeVerts[1] = corner[3];
			_planeVerts[2] = corner[7];
			_planeVerts[3] = corner[4];
			break;
		}
		case 1: {
			_planeVerts[0] = corner[Imax];
			_planeVerts[1] = corner[2];
			_planeVerts[2] = corner[6];
			_planeVerts[3] = corner[5];
			break;
		}
		case 2: {
			_planeVerts[0] = corner[Imin];
			_planeVerts[1] = corner[1];
			_planeVerts[2] = corner[5];
			_planeVerts[3] = corner[4];
			break;
		}
		case 3: {
			_planeVerts[0] = corner[3];
			_planeVerts[1] = corner[2];
			_planeVerts[2] = corner[6];
			_planeVerts[3] = corner[7];
			break;
		}
		case 4: {
			_planeVerts[0] = corner[Imin];
			_planeVerts[1] = corner[Imax];
			_planeVerts[2] = corner[2];
			_planeVerts[3] = corner[3];
			break;
		}
		case 5: {
			_planeVerts[0] = corner[4];
			_planeVerts[1] = corner[5];
			_planeVerts[2] = corner[6];
			_planeVerts[3] = corner[7];
			break;
		}
		}

		return _planeVerts;
	}

	private void flipZ(Point3f[] pts) {
		for (int i = 0; i < pts.length; i++) {
			pts[i].z *= -1;
		}
	}

	/**
	 * Maps face IDs 0-1, 2-3 and 4-5 to axes I, J and K; any other value falls back to I.
	 */
	private int toSliceAxis(int planeID) {
		int p = I;
		if (planeID == 0 || planeID == 1)
			p = I;
		else if (planeID == 2 || planeID == 3)
			p = J;
		else if (planeID == 4 || planeID == 5)
			p = K;
		return p;
	}

	/**
	 * Reads the whole slice at the face's current index into its buffer; the index comes from
	 * _pIJK[plane] because face IDs match the bound slots.
	 */
	private byte[] loadSliceData(int plane) {
		int p = toSliceAxis(plane);
		_reader.getSliceData(p, _pIJK[plane], _sliceData[plane]);
		return _sliceData[plane];
	}

	/**
	 * Restores the full crop, then in this order resizes textures, rebuilds corners, and reshapes,
	 * reloads and redraws each face. Visibility is restored because stateChanged hides the shape
	 * when two faces meet, and reverse re-derives the moving face and slider range from the
	 * widened bounds.
	 */
	private void hardReset() {
		_pIJK[Imin] = _firstIJK[I];
		_pIJK[Imax] = _lastIJK[I];
		_pIJK[Jmax] = _lastIJK[J];
		_pIJK[Jmin] = _firstIJK[J];
		_pIJK[Kmin] = _firstIJK[K];
		_pIJK[Kmax] = _lastIJK[K];

		updateTextureSize(I);
		updateTextureSize(J);
		updateTextureSize(K);

		updatePlaneCorners(_pIJK, _corners);
		setVisible(true);
		for(int i=0;i<6;i++){
			updatePlaneCoords(i);
			loadSliceData(i);
			draw(i);
		}
		reverse();
	}

	private v3dShape createPlane(int i) {

		toSliceAxis(i);

		_planeVerts = selectPlaneVerts(i, _corners);

		_planes[i] = new v3dQuadSurface(_planeVerts);

		((v3dSurfaceBase) _planes[i]).setPolygonOffset(.4f);

		// Texture coordinates pair with the four selected corners in order: (0,1), (1,1), (1,0),
		// (0,0).
		float tc[] = { 0, 1, 1, 1, 1, 0, 0, 0 };
		((v3dSurfaceBase) _planes[i]).setTextureCoordinates(tc);

		v3dSingleColor mat = null;

		// The face material is white, and its alpha follows the first colour when that colour is
		// translucent; during construction _ct is still null, so faces start opaque.
		if (_ct != null && _ct[0].getAlpha() < 254)
			mat = new v3dSingleColor(new Color4f(1.f, 1.f, 1.f, _ct[0].getAlpha() / 255.f));
		else
			mat = new v3dSingleColor(new Color4f(1.f, 1.f, 1.f, 1f));

		// The buffer must hold the slice before draw builds the texture.
		loadSliceData(i);

		mat.setLightingEnable(false);
		_planes[i].setAttribute(mat);
		_planes[i].setUserData(this);
		_planes[i].setBoundAutoUpdate(false);
		_planes[i].setSelected(false);

		draw(i);
		return _planes[i];
	}

	@Override
	protected JDialog createEditor() {
		return null;
	}

	/**
	 * Redraws all six faces; the slot constants double as face IDs 0 to 5.
	 */
	private void repaint() {
		draw(Imin);
		draw(Jmin);
		draw(Kmin);
		draw(Imax);
		draw(Jmax);
		draw(Kmax);
	}

	/**
	 * Timer ticks advance the sweep; other events are told apart by action command. "colorChanged"
	 * expects the event source to be the new Color array.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof javax.swing.Timer) {
			onTimerTick();

		} else {
			String command = e.getActionCommand();

			// Both "Ok" and "cace" hide, dispose and clear the inherited editor dialog.
			if (command.equals("Ok")) {
				_editor.setVisible(false);
				_editor.dispose();
				_editor = null;

			} else if (command.equals("cace")) {
				_editor.setVisible(false);
				_editor.dispose();
				_editor = null;

			} else if (command.equals("derection")) {
				setSlider();

			} else if (command.equals("play")) {
				togglePlay((JToggleButton) e.getSource());
			} else if (command.equals("ColorBar")) {
				showColorEditor();
			} else if (command.equals("positionv")) {
				jump();

			} else if (command.equals("reverse")) {
				reverse();
			} else if (command.equals("normaliz")) {
				for (int i = 0; i < 6; i++) {
					loadSliceData(i);
				}
				repaint();
			} else if (command.equals("back")) {
				moveSlice(-1, _box.getSelectedIndex());

			} else if (command.equals("forward")) {
				moveSlice(1, _box.getSelectedIndex());

			} else if (command.equals("rst")) {
				hardReset();

			} else if (command.equals("colorChanged")) {
				_ct = (Color[]) e.getSource();
				hardReset();

			}

		}
	}

	/**
	 * Turns a coordinate typed for the chosen axis into an index as (value - origin) / step,
	 * truncated toward zero; with origin 100, step 12.5 and "150" it gives 4. The slider keeps the
	 * value within its range and fires stateChanged when it changes; text that is not a number
	 * throws.
	 */
	private void jump() {

		float min;
		float df;

		if (_box.getSelectedIndex() == 0) {
			min = _origin.x;
			df = _increment[I].x;
		} else if (_box.getSelectedIndex() == 1) {
			min = _origin.y;
			df = _increment[J].y;

		} else {
			min = _origin.z;
			df = _increment[K].z;

		}

		int tv = (int) ((Float.parseFloat(_positionField.getText()) - min) / df);
		_sr.setValue(tv);
	}

	/**
	 * Picks the moving face from axis and toggle, e.g. axis J with the toggle on gives face 3
	 * (Jmax), then refits the slider.
	 */
	private void reverse() {
		boolean checkState = _tgbt.isSelected();
		int planeType = _box.getSelectedIndex();
		if (checkState) {
			_mPlane = planeType * 2 + 1;

		} else {
			_mPlane = planeType * 2;

		}

		setSlider();
	}

	/**
	 * Play records the start index and disables the direction toggle so it cannot change the
	 * moving face mid-sweep; releasing the button stops the timer and re-enables the toggle.
	 */
	private void togglePlay(JToggleButton button) {
		int planeType = _box.getSelectedIndex();
		boolean state = button.isSelected();
		boolean checkState = _tgbt.isSelected();

		if (checkState) {
			_mPlane = planeType * 2 + 1;

		} else {
			_mPlane = planeType * 2;

		}
		if (state) {
			_timer.setDelay(_timerDelay);
			_playStart = _pIJK[_mPlane];
			_tgbt.setEnabled(false);
			_timer.start();

		} else {
			_timer.stop();
			_tgbt.setEnabled(true);
		}
	}

	/**
	 * Each step goes through the slider, so stateChanged moves the face. With the low face at 10,
	 * the high at 13 and the toggle off, ticks set 11, 12 and 13, then 12, 11 and 10, where the
	 * timer stops; the shape is hidden while the faces touch.
	 */
	private void onTimerTick() {
		int fp = toSliceAxis(_mPlane);
		boolean checkState = _tgbt.isSelected();

		// The first phase steps the moving face toward its partner until min equals max. The
		// second phase steps it back to _playStart, the position recorded when play started. After that
		// the timer stops and direction can be toggled again.
		if (_pIJK[fp * 2] != _pIJK[fp * 2 + 1] && _forward == true) {
			if (checkState) {
				_pIJK[_mPlane]--;

			} else
				_pIJK[_mPlane]++;
			_sr.setValue(_pIJK[_mPlane]);

		} else
			_forward = false;

		if (_pIJK[_mPlane] != _playStart && _forward == false) {
			if (checkState) {
				_pIJK[_mPlane]++;

			} else
				_pIJK[_mPlane]--;

			_sr.setValue(_pIJK[_mPlane]);

		}

		if (_pIJK[_mPlane] == _playStart && _forward == false) {
			_forward = true;
			_timer.stop();
			_tgbt.setEnabled(true);

		}
	}

	/**
	 * The change listener is detached while range and value are set, so these updates do not move
	 * a face. The low face ranges from 0 to the current high bound and the high face from the
	 * current low bound to the last index, so the two can meet but not cross; for J cropped 5..40
	 * in a 51-deep axis this gives 0..40 at 5, or 5..50 at 40.
	 */
	public void setSlider() {
		int plane = _box.getSelectedIndex();
		boolean reversed = _tgbt.isSelected();

		_sr.removeChangeListener(this);

		if (reversed == false) {
			_sr.setMinimum(_firstIJK[plane]);
			_sr.setMaximum(_pIJK[plane * 2 + 1]);
			_sr.setValue(_pIJK[plane * 2]);

		} else {
			_sr.setMinimum(_pIJK[plane * 2]);
			_sr.setMaximum(_lastIJK[plane]);
			_sr.setValue(_pIJK[plane * 2 + 1]);

		}
		_sr.addChangeListener(this);
		textFieldValue(plane);
	}

	/**
	 * A step of zero does nothing; otherwise the slider clamps the new value and its change event
	 * moves the face.
	 */
	public void moveSlice(int step, int planeType) {

		if (step == 0)
			return;

		int position = _sr.getValue() + step;

		_sr.setValue(position);
	}

	/**
	 * Returns the live colour table.
	 */
	public Color[] getColors() {
		return _ct;
	}

	/**
	 * The editor is built once and reused; it saves under the preference home, starts with the
	 * current table if one exists, and three button IDs all apply the edited colours while other
	 * IDs are ignored.
	 */
	private void showColorEditor() {
		if (_colormapEditor == null) {
			_colormapEditor = new ColormapEditor(_editor);
			_colormapEditor.setPath(Preferences.getPrefHome() + "/colormap");
			if (_ct != null)
				_colormapEditor.addColorArray("seismic", _ct);
			_colormapEditor.addColormapEditorListener(new ColormapListener() {

				@Override
				public void colorArrayChanged(ColormapEvent e) {

				}

				@Override
				public void buttonPressed(ColormapEvent e) {
					switch (e.getID()) {
					case 102:
						onColorChanged(e);
						break;
					case 103:
						onColorChanged(e);
						break;
					case 104:
						onColorChanged(e);
						break;

					}
				}
			});
		}
		_colormapEditor.setVisible(true);
	}

	/**
	 * Takes the editor's first named array as the new table, sets every face's material to white
	 * with the averaged alpha, and redraws.
	 */
	private void onColorChanged(ColormapEvent e) {
		ColormapEditor editor = (ColormapEditor) e.getSource();
		_ct = editor.getColorArray((String) editor.getNameArrays().get(0));
		float alpha = computeAlphaFlag(_ct);
		for (int i = 0; i < 6; i++) {
			_planes[i].getAttribute().setColor(0, new Color4f(1, 1, 1, alpha));
		}
		repaint();
	}

	/**
	 * For example, alphas 255 and 127 sum to 382, below 510, giving about 0.75.
	 */
	private float computeAlphaFlag(Color[] colors) {
		int alphaSum = 0;
		for (int i = 0; i < colors.length; i++) {
			alphaSum += colors[i].getAlpha();
		}
		// Returns the mean alpha as a fraction when any colour is not fully opaque, otherwise 1; an
		// empty array yields 1.
		return alphaSum < colors.length * 255 ? alphaSum / (colors.length * 255f) : 1;
	}

	/**
	 * Returns the crop bounds of the two in-plane axes as {low u, high u, low v, high v}, in the
	 * texture's width then height order; an unknown axis yields null.
	 */
	private int[] getPlaneLimits(int planeType) {
		int[] limit = null;

		if (planeType == I) {
			int[] lm = { _pIJK[Jmin], _pIJK[Jmax], _pIJK[Kmin], _pIJK[Kmax] };
			limit = lm;
		} else if (planeType == J) {
			int[] lm = { _pIJK[Imin], _pIJK[Imax], _pIJK[Kmin], _pIJK[Kmax] };
			limit = lm;
		} else if (planeType == K) {
			int[] lm = { _pIJK[Imin], _pIJK[Imax], _pIJK[Jmin], _pIJK[Jmax] };
			limit = lm;
		}

		return limit;
	}

	/**
	 * Writes the coordinate of the moving face into the position field: the high bound when the
	 * toggle is selected, otherwise the low bound.
	 */
	private void textFieldValue(int i) {
		int dist1 = 0;
		int dist2 = 0;
		Point3d[] boundary = _adumbrate.getBoundary();
		float v1 = 0;
		float v2 = 0;
		boolean set =_tgbt.isSelected();
		if (i == 0) {
			dist1 = _pIJK[Imin] - _firstIJK[0];
			dist2 = _pIJK[Imax] - _firstIJK[0];
			// Maps an index linearly onto the outline's extent, dividing by the interval count.
			// With x from 0 to 100, _dimension.x = 101 and index 50, the result is 50. Z starts from
			// -boundary[1].z because the corners were z-flipped.
			v1 = (float) (boundary[0].x + (float) dist1 / (_dimension.x - 1) * (boundary[1].x - boundary[0].x));
			v2 = (float) (boundary[0].x + (float) dist2 / (_dimension.x - 1) * (boundary[1].x - boundary[0].x));
		} else if (i == 1) {
			dist1 = _pIJK[Jmin] - _firstIJK[1];
			dist2 = _pIJK[Jmax] - _firstIJK[1];
			v1 = (float) (boundary[0].y + (float) dist1 / (_dimension.y - 1) * (boundary[1].y - boundary[0].y));
			v2 = (float) (boundary[0].y + (float) dist2 / (_dimension.y - 1) * (boundary[1].y - boundary[0].y));
		} else {
			dist1 = _pIJK[Kmin] - _firstIJK[2];
			dist2 = _pIJK[Kmax] - _firstIJK[2];
			v1 = (float) (-boundary[1].z + (float) dist1 / (_dimension.z - 1) * (boundary[1].z - boundary[0].z));
			v2 = (float) (-boundary[1].z + (float) dist2 / (_dimension.z - 1) * (boundary[1].z - boundary[0].z));
		}
		v1=roundTenth(v1);
		v2=roundTenth(v2);
		if(set){
			_positionField.setText(""+v2);
		}else{
			_positionField.setText(""+v1);
		}
	}

	public Point3d[] getBoundary() {
		return _adumbrate.getBoundary();
	}
	
	/**
	 * Cuts to one decimal toward zero, so 12.37 becomes 12.3 and -12.37 becomes -12.3.
	 */
	private float roundTenth(float value){
		return (int)(value*10)/(float)10;
	}

	/** True while the slider is held down; slice updates wait for release. */
	private boolean _sliderHeld = false;

	/**
	 * Pressing on the slider holds back stateChanged while dragging; release clears the flag and
	 * replays one change event from the slider so the final value is applied once.
	 */
	private MouseListener _ml = new MouseListener() {

		@Override
		public void mouseClicked(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
			_sliderHeld = true;
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			_sliderHeld = false;
			stateChanged(new ChangeEvent(e.getSource()));
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

	};

	@Override
	public void stateChanged(ChangeEvent e) {
		if (_sliderHeld) {
			return;
		}
		JSlider s = (JSlider) e.getSource();
		int value = s.getValue();

		int sleepPlane = 0;

		if (_box.getSelectedIndex() == 0) {
			if (_tgbt.isSelected()) {
				_pIJK[Imax] = value;
				sleepPlane = 0;
				_mPlane = Imax;
			} else {
				_pIJK[Imin] = value;
				sleepPlane = 1;
				_mPlane = Imin;
			}
			textFieldValue(0);
			updateTextureSize(J);
			updateTextureSize(K);

		} else if (_box.getSelectedIndex() == 1) {
			if (_tgbt.isSelected()) {
				_pIJK[Jmax] = value;
				sleepPlane = 2;
				_mPlane = 3;
			} else {
				_pIJK[Jmin] = value;
				sleepPlane = 3;
				_mPlane = 2;
			}
			textFieldValue(1);
			updateTextureSize(I);
			updateTextureSize(K);

		} else if (_box.getSelectedIndex() == 2) {
			if (_tgbt.isSelected()) {
				_pIJK[Kmax] = value;
				sleepPlane = 4;
				_mPlane = 5;
			} else {
				_pIJK[Kmin] = value;
				sleepPlane = 5;
				_mPlane = 4;
			}
			textFieldValue(2);
			updateTextureSize(I);
			updateTextureSize(J);

		}
		updatePlaneCorners(_pIJK, _corners);
		for (int i = 0; i < 6; i++) {

			// When the moved face reaches its partner the whole shape is hidden and nothing is
			// redrawn; the next change that separates them shows it again.
			if (_pIJK[sleepPlane] == _pIJK[_mPlane]) {
				setVisible(false);
				return;
			}

			if (isVisible() == false) {
				setVisible(true);
			}

			if (i != sleepPlane) {
				updatePlaneCoords(i);
				if (i == _mPlane)
					loadSliceData(_mPlane);
				draw(i);
				
			}
		}

	}

	private void draw(int i) {

		int axis = toSliceAxis(i);

		if (_planes[i] == null)
			return;

		if (_ct == null) {
			_ct = Resource.loadCMPColor("colormap/seismic.cmp");
		}

		int length = _textureSizes[axis].width * _textureSizes[axis].height;

		int[] limit = getPlaneLimits(axis);

		boolean newTexture = false;

		v3dImageTexture texMap = (v3dImageTexture) (_planes[i].getAttribute().getTextureMap());

		// The texture is reused while its pixel count still matches the cropped size, and is only
		// reallocated when the crop changes that count. _textureSizes[axis] must be updated before draw, or
		// the loops below run past the buffer.
		if ((texMap == null) || (texMap.getHeight() * texMap.getWidth() != length)) {
			texMap = new v3dImageTexture((byte[]) null, _textureSizes[axis].width, _textureSizes[axis].height, 5);
			newTexture = true;
		}

		int index = 0;
		int table_length = _ct.length - 1;
		int cont = 0;
		byte _lb = Byte.MIN_VALUE;
		int[] dms = { _dimension.y, _dimension.x, _dimension.x };
		int start = limit[2] * dms[axis] + limit[0];
		// Spreads the signed byte range over the table: factor is (entries-1)/255, so with 256
		// colours -128 maps to entry 0 and 127 to entry 255; the clamps keep rounding inside the
		// table.
		float factor = (float) table_length / (Byte.MAX_VALUE - _lb);

		// map each sample through the colour table into the texture buffer
		if (texMap.getBufferedImage().getRaster().getDataBuffer().getDataType() == DataBuffer.TYPE_BYTE) {

			// Byte rasters take four bytes per texel in red, green, blue, alpha order.
			byte[] rgb_data = ((DataBufferByte) (texMap.getBufferedImage().getRaster().getDataBuffer())).getData();

			for (int j = 0; j < _textureSizes[axis].height; j++) {
				for (int w = 0; w < _textureSizes[axis].width; w++) {

					index = (int) (factor * (_sliceData[i][start + w] - _lb));

					if (index < 0)
						index = 0;
					else if (index > table_length)
						index = table_length;

					rgb_data[cont] = (byte) _ct[index].getRed();
					rgb_data[cont + 1] = (byte) _ct[index].getGreen();
					rgb_data[cont + 2] = (byte) _ct[index].getBlue();
					rgb_data[cont + 3] = (byte) _ct[index].getAlpha();
					cont = cont + 4;
				}
				start = start + dms[axis];
			}

		} else if (texMap.getBufferedImage().getRaster().getDataBuffer().getDataType() == DataBuffer.TYPE_INT) {

			int[] rgb_data = ((DataBufferInt) (texMap.getBufferedImage().getRaster().getDataBuffer())).getData();

			for (int j = 0; j < _textureSizes[axis].height; j++) {
				for (int w = 0; w < _textureSizes[axis].width; w++) {

					index = (int) (factor * (_sliceData[i][start + w] - _lb));

					if (index < 0)
						index = 0;
					else if (index > table_length)
						index = table_length;

					// Int rasters pack the same four channels into one word, red in the top byte
					// and alpha in the lowest.
					rgb_data[cont] = (_ct[index].getRed() << 24) | (_ct[index].getGreen() << 16) | (_ct[index].getBlue() << 8)
							| _ct[index].getAlpha();
					cont++;
				}
				start = start + dms[axis];
			}

		}
		// A reused texture only needs its image pushed again; a new one is also attached to the
		// face's material.
		texMap.updateTexture();
		if (newTexture)
			_planes[i].getAttribute().setTextureMap(texMap);
	}

	/**
	 * Call after updatePlaneCorners, since the vertices are read from _corners.
	 */
	private void updatePlaneCoords(int whichPlane) {
		_planeVerts = selectPlaneVerts(whichPlane, _corners);
		_planes[whichPlane].setCoordinates(_planeVerts);
	}

	/**
	 * Stops the timer and detaches this object from the shared ViewerBars controls before tearing
	 * down the scene, so later control events do not reach a disposed shape. Children are removed
	 * while iterating a toArray snapshot, which the removals cannot disturb, and nested containers
	 * are not removed here.
	 */
	@Override
	public void dispose() {

		if (_timer != null) {
			_timer.stop();
			_timer.removeActionListener(this);
			_timer = null;
		}

		_sr.removeMouseListener(_ml);
		_positionField.removeActionListener(this);
		_box.removeActionListener(this);
		_tgbt.removeActionListener(this);
		_sr.removeChangeListener(this);

		AbstractList list = ((v3dContainer) getShape()).getObjectList();

		v3dContainer con = (v3dContainer) getShape();

		Object[] objs = list.toArray();

		for (int i = 0; i < objs.length; i++) {
			if (!(objs[i] instanceof v3dContainer))
				con.removeChild((v3dNode) objs[i]);
		}

		con.dispose();

		if (_colormapEditor != null)
			_colormapEditor.dispose();

		_reader.close();
		super.dispose();

	}
}
