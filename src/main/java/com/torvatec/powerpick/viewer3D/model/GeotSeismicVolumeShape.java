/*
 * Shows a gridded seismic volume as a box of six textured quads, one for the minimum face and one
 * for the maximum face on each of three grid axes, and lets the user move those faces through the
 * volume. The constructor reads the origin, the per-axis increment vectors, the dimensions and the
 * corners from the reader, sizes one byte buffer per face and builds the quads; the two K faces
 * start hidden. Every face move follows one path: change _planeIJK, recompute texture sizes with
 * move, rebuild the eight corners, reset quad coordinates, re-read the moved face's slice and
 * recolor textures through the color table. The properties dialog drives this through sliders,
 * text fields and a Swing Timer scan, which share _planeIJK, _mPlane and the checkboxes that
 * decide whether an axis's slider moves its min face or its max face.
 */
package com.torvatec.powerpick.viewer3D.model;

import com.torvatec.powerpick.viewer3D.Resource;
import com.torvatec.powerpick.viewer3D.geot.GeotController;
import com.torvatec.powerpick.viewer3D.geot.GeotOptionSetup;
import com.torvatec.powerpick.viewer3D.geot.GeotResource;
import com.quavilio.hue.ColormapEvent;
import com.quavilio.hue.ColormapListener;
import com.quavilio.hue.ColormapEditor;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dContainer;
import com.quavilio.v3d.model.v3dQuadSurface;
import com.quavilio.v3d.model.v3dSurfaceBase;
import com.quavilio.v3d.model.v3dSingleColor;
import com.quavilio.v3d.model.v3dImageTexture;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;

public class GeotSeismicVolumeShape extends GeotShape implements ActionListener, ChangeListener {
  /**
   * I, J and K index axes, and Imin..Kmax index the six faces. Face f lies on axis f / 2; even
   * faces are minimum faces and odd faces are maximum faces, which is why code such as i * 2 and i
   * * 2 + 1 picks the two faces of axis i.
   */
  private final static int I = 0, J = 1, K = 2, Imin = 0, Imax = 1, Jmin = 2, Jmax = 3, Kmin = 4, Kmax = 5;

  /**
   * Grid index of each face, indexed by Imin..Kmax. It is set by initialPlanePosition and then
   * changed by the sliders and the scan.
   */
  private int[] _planeIJK = { 0, 0, 0, 0, 0, 0 };

  /**
   * Highest and lowest valid index per axis. The starting values of _lastIJK are replaced in the
   * constructor by each dimension minus one.
   */
  private int[] _lastIJK = { 64, 128, 256 }, _firstIJK = { 0, 0, 0 };

  /**
   * _corner holds the eight box corners, the four at Kmin first (0-3) and the four at Kmax next
   * (4-7). _planeVerts is one four-vertex array that createPlaneVertex refills and returns for
   * every face.
   */
  private Point3f[] _planeVerts = null, _corner = null;

  /**
   * Texture width and height per axis, in samples, kept up to date by move.
   */
  private Dimension[] texture_size = null;

  private v3dShape[] _shapes = new v3dShape[6];

  private byte[][] _slice_data = null;

  private JSlider[] _slider = new JSlider[3];

  private JLabel[] _sliceText = new JLabel[3];

  private JTextField[] _positionFields = null;

  private JCheckBox[] _sliderCheckBox = new JCheckBox[3];

  /**
   * The label of a scan button also records its state: "Scan" means idle, so a click starts a
   * scan, and "Stop" means a scan is running.
   */
  private String[] _ScanButName = { "Scan", "Stop" };

  private Timer _timer = null;

  private int _timerDelay = 200;

  /**
   * Face being scanned. stateChanged also sets it to the face the last slider change moved, so a
   * slider change made while a scan runs redirects the scan.
   */
  private int _mPlane = 0;

  private JButton _scanBut = null;

  /**
   * Face index that a scan returns to and stops at. handleScan sets it before each scan starts.
   */
  private int _startPosition = _planeIJK[Imax];

  /**
   * True while a scan moves its face away from _startPosition, false while it moves the face back.
   */
  private boolean _forward = true;

  private Color[] _color_table = null;

  private ColormapEditor _colorBar = null;

  private Point3f _origin = null;

  private Point3f[] _increment = null;

  private Point3i _dimension = null;

  /**
   * One (s, t) texture coordinate per quad vertex, in the order createPlaneVertex lists them, so
   * image row 0 maps to the second pair of corners.
   */
  private static final float[] textCoords = { 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f };

  protected Geot3mdlbReader _reader = null;

  private boolean _reverse = false;

  private GeotSeismicSliceShape sliceShape = null;

  private JComboBox<String> _sstep = null;

  public GeotSeismicVolumeShape(Object obj, GeotSeismicSliceShape slices) {
    super(obj, GeotShape.SEISMIC);

    sliceShape = slices;

    _reader = (Geot3mdlbReader) obj;

    // The reader's file name becomes the shape ID, which createEditor uses in the dialog title.
    setID(_reader.getFileName());

    _origin = _reader.getOrigin();
    _increment = _reader.getIncrement();
    _dimension = _reader.getDimention();

    // Faces 4 and 5 get buffers here, but getData never reads into them, so they keep the values
    // they were allocated with.
    _slice_data = new byte[6][];
    _slice_data[Imin] = new byte[_dimension.y * _dimension.z];
    _slice_data[Imax] = new byte[_dimension.y * _dimension.z];

    _slice_data[Jmin] = new byte[_dimension.x * _dimension.z];
    _slice_data[Jmax] = new byte[_dimension.x * _dimension.z];

    _slice_data[Kmin] = new byte[_dimension.x * _dimension.y];
    _slice_data[Kmax] = new byte[_dimension.x * _dimension.y];

    _planeVerts = new Point3f[4];
    _corner = _reader.getCorner();
    // Flipped once here, matching the flip updatePlaneCorners applies whenever it rebuilds the corners.
    fliptZValue(_corner);

    Arrays.fill(_shapes, null);

    v3dContainer cont = new v3dContainer();

    // Corners must exist before this call, because createPlane reads _corner. The texture sizes
    // must be set before createPlane calls updateTexture.
    initialPlanePosition(_dimension, null);

    texture_size = new Dimension[3];
    Arrays.fill(texture_size, null);

    for (int i = 0; i < 3; i++)
      move(i);
    // The color table comes from the configured default colormap file when that file exists,
    // otherwise from the colormap resource path.
    if (_color_table == null) {
      if (new File(GeotResource.defaultSeismicColorMap).exists()) {
        _color_table = Resource.loadCMPColor(GeotResource.defaultSeismicColorMap);
      } else
        _color_table = Resource.loadCMPColor("colormap/seismic.cmp");
    }
    // Each createPlane call reads that face's slice and textures it, so the color table must
    // already be loaded.
    cont.addChild(createPlane(Imin));
    cont.addChild(createPlane(Imax));
    cont.addChild(createPlane(Jmin));
    cont.addChild(createPlane(Jmax));
    cont.addChild(createPlane(Kmin));
    cont.addChild(createPlane(Kmax));

    _shapes[Kmin].setVisible(false);
    _shapes[Kmax].setVisible(false);

    cont.setBoundAutoUpdate(false);
    cont.setVisible(true);
    setShape(cont);
  }

  private void initialPlanePosition(Point3i dimension, String ijkstr) {
    _lastIJK[0] = dimension.x - 1;
    _lastIJK[1] = dimension.y - 1;
    _lastIJK[2] = dimension.z - 1;

    if (ijkstr != null) {
      String[] ijks = ijkstr.split(",");
      for (int i = 0; i < _planeIJK.length; i++) {
        _planeIJK[i] = Integer.parseInt(ijks[i]);
      }
    } else {
      _planeIJK[Imin] = _firstIJK[0];
      _planeIJK[Jmin] = _firstIJK[1];
      _planeIJK[Kmin] = _firstIJK[2];
      _planeIJK[Imax] = _lastIJK[0];
      _planeIJK[Jmax] = _lastIJK[1];
      _planeIJK[Kmax] = _lastIJK[2];
    }
  }

  private int[] cut(int planeType) {
    int[] limit = null;
    if (planeType == I) {
      int[] lm = { _planeIJK[Jmin], _planeIJK[Jmax], _planeIJK[Kmin], _planeIJK[Kmax] };
      limit = lm;
    } else if (planeType == J) {
      int[] lm = { _planeIJK[Imin], _planeIJK[Imax], _planeIJK[Kmin], _planeIJK[Kmax] };
      limit = lm;
    } else if (planeType == K) {
      int[] lm = { _planeIJK[Imin], _planeIJK[Imax], _planeIJK[Jmin], _planeIJK[Jmax] };
      limit = lm;
    }
    return limit;
  }

  /**
   * Scratch offsets from the origin: the increment vector of each face's axis scaled by that
   * face's index, in Imin..Kmax order.
   */
  private Point3f[] unitVt = { new Point3f(), new Point3f(), new Point3f(), new Point3f(), new Point3f(), new Point3f() };

  /**
   * Each corner is origin + i * increment[0] + j * increment[1] + k * increment[2]. The
   * two-argument add overwrites the old corner value before the other terms are summed in. For
   * example, with Imin 2 and an increment[0] of (25, 0, 0), unitVt[0] is (50, 0, 0). Z is negated
   * at the end, matching the flip done once in the constructor.
   */
  private void updatePlaneCorners(int[] pIJK, Point3f[] corner) {
    unitVt[0].scale(pIJK[Imin], _increment[0]);
    unitVt[1].scale(pIJK[Imax], _increment[0]);
    unitVt[2].scale(pIJK[Jmin], _increment[1]);
    unitVt[3].scale(pIJK[Jmax], _increment[1]);
    unitVt[4].scale(pIJK[Kmin], _increment[2]);
    unitVt[5].scale(pIJK[Kmax], _increment[2]);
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
    fliptZValue(corner);
  }

  /**
   * Picks the four corners bounding a face, e.g. the Imin face joins corners 0, 3, 7 and 4, which
   * all lie at Imin. The result is the shared _planeVerts array, so a caller must hand it on
   * before the next call refills it.
   */
  private Point3f[] createPlaneVertex(int whichPlane, Point3f[] corner) {
    switch (whichPlane) {
    case Imin:
      _planeVerts[0] = corner[0];
      _planeVerts[1] = corner[3];
      _planeVerts[2] = corner[7];
      _planeVerts[3] = corner[4];
      break;
    case Imax:
      _planeVerts[0] = corner[1];
      _planeVerts[1] = corner[2];
      _planeVerts[2] = corner[6];
      _planeVerts[3] = corner[5];
      break;
    case Jmin:
      _planeVerts[0] = corner[0];
      _planeVerts[1] = corner[1];
      _planeVerts[2] = corner[5];
      _planeVerts[3] = corner[4];
      break;
    case Jmax:
      _planeVerts[0] = corner[3];
      _planeVerts[1] = corner[2];
      _planeVerts[2] = corner[6];
      _planeVerts[3] = corner[7];
      break;
    case Kmax:
      _planeVerts[0] = corner[4];
      _planeVerts[1] = corner[5];
      _planeVerts[2] = corner[6];
      _planeVerts[3] = corner[7];
      break;
    case Kmin:
      _planeVerts[0] = corner[0];
      _planeVerts[1] = corner[1];
      _planeVerts[2] = corner[2];
      _planeVerts[3] = corner[3];
      break;
    }
    return _planeVerts;
  }

  private void fliptZValue(Point3f[] vert) {
    for (int i = 0; i < vert.length; i++)
      vert[i].z = -vert[i].z;
  }

  private int toSliceAxis(int planeID) {
    // plane ids 0/1 -> I, 2/3 -> J, 4/5 -> K
    return planeID / 2;
  }

  /**
   * Only faces 0 to 3 are filled from the reader, using the face's current index on its axis.
   * Faces 4 and 5 return their buffer without reading.
   */
  private byte[] getData(int plane) {
    if (plane > 3) {
      return _slice_data[plane];
    }
    int p = toSliceAxis(plane);
    _reader.getSliceData(p, _planeIJK[plane], _slice_data[plane]);
    return _slice_data[plane];
  }

  /**
   * The quad's material is white, so the texture colors show unchanged. When the first table color
   * has alpha below 254, the whole face takes that alpha as its opacity.
   */
  private v3dShape createPlane(int i) {
    _planeVerts = createPlaneVertex(i, _corner);
    _shapes[i] = new v3dQuadSurface(_planeVerts);
    ((v3dSurfaceBase) _shapes[i]).setPolygonOffset(0.4f);
    ((v3dSurfaceBase) _shapes[i]).setTextureCoordinates(textCoords);
    v3dSingleColor mat = null;
    if (_color_table != null && _color_table[0].getAlpha() < 254) {
      mat = new v3dSingleColor(new Color4f(1f, 1f, 1f, _color_table[0].getAlpha() / 255.0f));
    } else
      mat = new v3dSingleColor(new Color4f(1f, 1f, 1f, 1f));

    // The slice must be read before updateTexture runs, because the texture is built from
    // _slice_data.
    getData(i);
    mat.setLightingEnable(false);
    _shapes[i].setAttribute(mat);
    updateTexture(i);
    // Stores this object as user data on the quad, so code that is handed the quad can reach its
    // owning shape.
    _shapes[i].setUserData(this);

    _shapes[i].setBoundAutoUpdate(false);
    return _shapes[i];
  }

  /**
   * Sets each face's selection flag to the value it already has, once, before the dialog is built.
   */
  private void resetShapeSelection() {
    for (int i = 0; i < _shapes.length; i++) {
      _shapes[i].setSelected(_shapes[i].isSelected());
    }
  }

  /**
   * Spacings are the lengths of the increment vectors, and the sampling rate is the z part of the
   * K increment, each truncated to one decimal. The unit code selects the label: 0 ms, 1 ft, 2 m,
   * 3 blank.
   */
  private JPanel creatInfoPanel() {
    JPanel p = new JPanel();
    p.setLayout(new GridLayout(11, 2));
    p.add(new JLabel("InLine # Trace:"));
    p.add(new JLabel(_dimension.x + ""));

    p.add(new JLabel("InLine Trace Spacing:"));
    p.add(new JLabel(roundToTenth(_increment[0].distance(new Point3f(0f, 0f, 0f))) + ""));

    p.add(new JLabel("CrossLine # Trace:"));
    p.add(new JLabel(_dimension.y + ""));

    p.add(new JLabel("CrossLine Trace Spacing:"));
    p.add(new JLabel(roundToTenth(_increment[1].distance(new Point3f(0f, 0f, 0f))) + ""));

    p.add(new JLabel("Trace Sampling Rate:"));
    p.add(new JLabel(roundToTenth(_increment[2].z) + ""));

    p.add(new JLabel("Number of Samples/Trace:"));
    p.add(new JLabel(_dimension.z + ""));

    p.add(new JLabel("Total # of Trace:"));
    p.add(new JLabel((_dimension.x * _dimension.y) + ""));

    p.add(new JLabel("Mesurment System:"));
    int un = _reader.getUnit();
    if (un == 0) {
      p.add(new JLabel("ms"));
    } else if (un == 1) {
      p.add(new JLabel("ft"));
    } else if (un == 2) {
      p.add(new JLabel("m"));
    } else if (un == 3) {
      p.add(new JLabel(""));
    }
    p.add(new JLabel("Min Value"));
    p.add(new JLabel(_reader.getMinimumValue() + ""));

    p.add(new JLabel("Max Value"));
    p.add(new JLabel(_reader.getMaximumValue() + ""));

    p.add(new JLabel(""));
    p.add(new JLabel(""));

    return p;
  }

  @Override
  protected JDialog createEditor() {
    // Builds a new dialog on every call. The timer is created only once and keeps running across
    // dialogs, so a scan continues while the dialog is closed.
    _editor = new JDialog(_rootWindow);

    resetShapeSelection();
    if (_timer == null)
      _timer = new Timer(_timerDelay, this);

    _editor.setTitle(" Properties:  " + getID());
    Container contp = _editor.getContentPane();
    contp.setLayout(new BorderLayout());

    JTabbedPane tabbedPanel = new JTabbedPane();
    contp.add(tabbedPanel, BorderLayout.CENTER);

    tabbedPanel.add("Information", creatInfoPanel());

    JPanel okPanle = new JPanel();
    okPanle.setLayout(new FlowLayout());
    contp.add(okPanle, BorderLayout.SOUTH);

    JPanel slicePanel = new JPanel();
    slicePanel.setBorder(new TitledBorder(new EtchedBorder(), "XY Slices"));
    slicePanel.setLayout(new BorderLayout());
    JPanel lp = new JPanel();
    lp.setLayout(new GridLayout(2, 1));
    lp.add(new JLabel("X"));
    lp.add(new JLabel("Y"));
    slicePanel.add(lp, BorderLayout.WEST);

    JPanel sp = new JPanel();
    sp.setLayout(new GridLayout(2, 2));
    JPanel tp = new JPanel();
    tp.setLayout(new GridLayout(2, 3, 1, 5));
    String checkBoxLable[] = { "-x/+x", "-y/+y", "-z/+z" };
    JButton jtg = null;
    // In the unchecked state each slider moves its axis's minimum face, with a range from
    // _firstIJK up to the current maximum face, so it cannot pass that face.
    for (int i = 0; i < 3; i++) {
      _slider[i] = new JSlider();
      _slider[i].setMinimum(_firstIJK[i]);
      _slider[i].setMaximum(_planeIJK[i * 2 + 1]);
      _slider[i].setValue(_planeIJK[i * 2]);
      _slider[i].addChangeListener(this);
      // The Z widgets are created but not shown, because updateSliceText(2) and setPositionText still write
      // to them.
      if (i != 2)
        sp.add(_slider[i]);
      _sliceText[i] = new JLabel();
      if (i != 2)
        sp.add(_sliceText[i]);

      if (_positionFields == null)
        _positionFields = new JTextField[3];
      _positionFields[i] = new JTextField();
      _positionFields[i].addActionListener(this);
      _positionFields[i].setActionCommand("pzs");
      if (i != 2)
        tp.add(_positionFields[i]);

      _sliderCheckBox[i] = new JCheckBox(checkBoxLable[i]);
      _sliderCheckBox[i].addActionListener(this);
      _sliderCheckBox[i].setActionCommand(checkBoxLable[i]);
      _sliderCheckBox[i].setSelected(false);
      if (i != 2)
        tp.add(_sliderCheckBox[i]);
      jtg = new JButton(_ScanButName[0]);
      // When the dialog is rebuilt while a scan runs, the running axis's button shows "Stop" and
      // becomes _scanBut, so the scan can still reset its label when it ends.
      if (_timer.isRunning()) {
        int pt = toSliceAxis(_mPlane);
        if (i == pt) {
          jtg.setText(_ScanButName[1]);
          _scanBut = jtg;
        }
        if (i * 2 + 1 == _mPlane) {
          _sliderCheckBox[i].setSelected(true);
        }
      }
      jtg.addActionListener(this);
      // Each axis's button gets its own command, "Scan0", "Scan1" or "Scan2", which
      // actionPerformed routes to handleScan.
      jtg.setActionCommand(_ScanButName[0] + i);
      if (i != 2)
        tp.add(jtg);
    }
    // A scan of a max face moves that axis's slider on the max range, as its checkbox sets it.
    if (_timer.isRunning() && _mPlane % 2 == 1)
      setSliderCheckBox(true, toSliceAxis(_mPlane));
    JPanel stpn1 = new JPanel();
    stpn1.setLayout(new BoxLayout(stpn1, BoxLayout.Y_AXIS));
    stpn1.add(Box.createRigidArea(new Dimension(163, 5)));
    // The step entries are integer strings, because scan parses the selected item with
    // Integer.parseInt.
    String stp[] = { "1", "5", "10", "20", "30", "40", "50", "60" };
    _sstep = new JComboBox<String>(stp);
    _sstep.addActionListener(this);
    _sstep.setActionCommand("stp");
    JPanel stpn = new JPanel();
    stpn.setLayout(new BoxLayout(stpn, BoxLayout.X_AXIS));
    stpn.add(new JLabel("Scan step: "));
    stpn.add(Box.createRigidArea(new Dimension(163, 25)));
    stpn.add(_sstep);
    stpn.add(Box.createRigidArea(new Dimension(120, 25)));
    stpn1.add(stpn);

    slicePanel.add(sp, BorderLayout.CENTER);
    slicePanel.add(tp, BorderLayout.EAST);
    slicePanel.add(stpn1, BorderLayout.SOUTH);

    // Filled only after all three sliders, labels and position fields exist, because
    // updateSliceText writes into them.
    updateSliceText(0);
    updateSliceText(1);
    updateSliceText(2);

    JPanel visiblePanel = new JPanel();
    visiblePanel.setLayout(new GridLayout(1, 2));
    JPanel colorvisip = new JPanel();
    colorvisip.setBorder(new TitledBorder(new EtchedBorder(), ""));
    colorvisip.setLayout(new BoxLayout(colorvisip, BoxLayout.Y_AXIS));
    JButton bt = new JButton("Color Bar");
    bt.addActionListener(this);
    bt.setActionCommand("ColorBar");
    colorvisip.add(bt);
    JCheckBox cb2 = new JCheckBox("Reverse");
    cb2.addActionListener(this);
    cb2.setActionCommand("reverse");
    cb2.setSelected(_reverse);
    colorvisip.add(cb2);

    visiblePanel.add(Box.createRigidArea(new Dimension(10, 10)));
    visiblePanel.add(colorvisip);

    JPanel sliceTab = new JPanel(new BorderLayout());
    sliceTab.add(slicePanel, BorderLayout.CENTER);
    sliceTab.add(visiblePanel, BorderLayout.SOUTH);
    tabbedPanel.add("Slices", sliceTab);

    bt = new JButton("Ok");
    bt.setActionCommand("Ok");
    okPanle.add(bt);
    bt.addActionListener(this);

    bt = new JButton("Reset");
    bt.setActionCommand("rst");
    okPanle.add(bt);
    bt.addActionListener(this);

    // Clearing _positionFields lets the next createEditor allocate a new array. Clearing _editor
    // makes setSliderCheckBox return early until a dialog exists again.
    _editor.addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosing(WindowEvent e) {
        _editor.dispose();
        _editor = null;
        _positionFields = null;
      }
    });

    _editor.setSize(420, 310);
    return _editor;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Timer events are handled before the command lookup, so each tick runs one scan step.
    if (e.getSource() instanceof Timer) {
      scan();
      return;
    }

    String command = e.getActionCommand();
    if (command.equals("Ok")) {
      _editor.setVisible(false);
      _editor.dispose();
      _editor = null;
    } else if (command.equals("rst")) {
      hardReset();
    } else if (command.equals("cace")) {
      _editor.setVisible(false);
      _editor.dispose();
      _editor = null;
    } else if (command.equals("reverse")) {
      JCheckBox chb = (JCheckBox) e.getSource();
      _reverse = chb.isSelected();
      applyColors();
    } else if (command.equals("-x/+x")) {
      JCheckBox chb = (JCheckBox) e.getSource();
      setSliderCheckBox(chb.isSelected(), 0);
    } else if (command.equals("-y/+y")) {
      JCheckBox chb = (JCheckBox) e.getSource();
      setSliderCheckBox(chb.isSelected(), 1);
    } else if (command.equals("-z/+z")) {
      JCheckBox chb = (JCheckBox) e.getSource();
      setSliderCheckBox(chb.isSelected(), 2);
    } else if (command.equals("Scan0")) {
      handleScan(0, (JButton) e.getSource());
    } else if (command.equals("Scan1")) {
      handleScan(1, (JButton) e.getSource());
    } else if (command.equals("Scan2")) {
      handleScan(2, (JButton) e.getSource());
    } else if (command.equals("ColorBar")) {
      handleColorBar();
    }

    else if (command.equals("pzs"))
      handlePositionField(e.getSource());
    else if (command.equals("stp")) {
      // the scan step is read from the combo box when scanning
    }
  }

  public void updateData() {
    int n = 6;
    int tp = _reader.getTP();
    if (tp == 6 || tp == 0 || tp == 2)
      n = 4;
    for (int i = 0; i < n; i++)
      getData(i);
    applyColors();
  }

  private void handlePositionField(Object obj) {
    JTextField f = (JTextField) obj;
    String t = f.getText();
    f.removeActionListener(this);

    if (obj == _positionFields[0]) {
      if (!isInt(t)) {
        JOptionPane.showMessageDialog(null, "Invalid Input", "Info", JOptionPane.INFORMATION_MESSAGE);
        f.addActionListener(this);
        return;
      }
      _slider[0].setValue(Integer.parseInt(t.trim()) - 1);
    } else if (obj == _positionFields[1]) {
      if (!isInt(t)) {
        JOptionPane.showMessageDialog(null, "Invalid Input", "Info", JOptionPane.INFORMATION_MESSAGE);
        f.addActionListener(this);
        return;
      }
      _slider[1].setValue(Integer.parseInt(t.trim()) - 1);
    } else if (obj == _positionFields[2]) {
      if (!isFloat(t)) {
        JOptionPane.showMessageDialog(null, "Invalid Input", "Info", JOptionPane.INFORMATION_MESSAGE);
        f.addActionListener(this);
        return;
      }
      // Depth is typed as a positive value and negated to match the reader's corner z values.
      // Values outside cn[0].z..cn[4].z are ignored without a message. Example: cn[0].z -1000,
      // cn[4].z 0, dimension.z 500, input 400: vl is -400 and l = 500 * 400 / 1000 = 200.
      float vl = -Float.parseFloat(t);

      Point3f[] cn = _reader.getCorner();
      if (vl > cn[4].z || vl < cn[0].z) {
        f.addActionListener(this);
        return;
      }

      int l = (int) (_dimension.z * (cn[4].z - vl) / (cn[4].z - cn[0].z));
      _slider[2].setValue(l);
    }
    f.addActionListener(this);
  }

  /**
   * Null, blank or unparsable text gives false. Whitespace around the number is accepted because
   * the text is trimmed.
   */
  private boolean isFloat(String str) {
    if (str == null)
      return false;

    if (str.trim().equals(""))
      return false;
    try {
      Float.parseFloat(str.trim());
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  private boolean isInt(String str) {
    if (str == null)
      return false;

    if (str.trim().equals(""))
      return false;
    try {
      Integer.parseInt(str.trim());
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * The texture of axis i's faces covers the inclusive index range of the other two axes. For
   * example, Jmin 10 and Jmax 29 give a width of 20. It must run whenever one of those bounds
   * changes.
   */
  private void move(int i) {
    if (texture_size[i] == null)
      texture_size[i] = new Dimension();
    if (i == 0) {
      texture_size[0].setSize(_planeIJK[Jmax] - _planeIJK[Jmin] + 1, _planeIJK[Kmax] - _planeIJK[Kmin] + 1);
    } else if (i == 1) {
      texture_size[1].setSize(_planeIJK[Imax] - _planeIJK[Imin] + 1, _planeIJK[Kmax] - _planeIJK[Kmin] + 1);
    } else if (i == 2) {
      texture_size[2].setSize(_planeIJK[Imax] - _planeIJK[Imin] + 1, _planeIJK[Jmax] - _planeIJK[Jmin] + 1);
    }
  }

  /**
   * Closes the dialog, puts every face back at the full extent and shows the dialog again. The
   * loop calls move on two axes per pass, so all three texture sizes are recomputed. Then every
   * face gets new coordinates, data and texture.
   */
  private void hardReset() {
    actionPerformed(new ActionEvent(this, 0, "cace"));

    initialPlanePosition(_dimension, null);
    setEditorVisible(true);
    for (int i = 0; i < 3; i++) {
      if (i == 0) {
        updateSliceText(0);
        move(1);
        move(2);
      } else if (i == 1) {
        updateSliceText(1);
        move(0);
        move(2);
      } else {
        updateSliceText(2);
        move(0);
        move(1);
      }
    }

    updatePlaneCorners(_planeIJK, _corner);

    for (int i = 0; i < 6; i++) {
      updatePlaneCoords(i);
      getData(i);
      updateTexture(i);
    }
  }

  /**
   * The axis checkbox picks the face: checked scans the maximum face (planeType * 2 + 1),
   * unchecked the minimum face. The "Seismic" option is read as "key=value", and the delay changes
   * only when the key is TimerDelay. The checkbox is disabled while scanning, so the face cannot
   * change during the scan.
   */
  private void handleScan(int planeType, JButton bt) {
    _scanBut = bt;
    boolean state = bt.getText().equals(_ScanButName[0]);
    boolean checkState = _sliderCheckBox[planeType].isSelected();
    if (checkState) {
      _mPlane = planeType * 2 + 1;
    } else
      _mPlane = planeType * 2;
    if (state) {
      GeotOptionSetup setup = new GeotOptionSetup(null);
      String ls = setup.getProperties("Seismic");
      String[] keyValue = ls.split("=");
      if (keyValue[0].equals("TimerDelay")) {
        _timerDelay = Integer.parseInt(keyValue[1]);
      }
      _timer.setDelay(_timerDelay);
      bt.setText(_ScanButName[1]);
      _startPosition = _planeIJK[_mPlane];
      _sliderCheckBox[planeType].setEnabled(false);
      _timer.start();
    } else {
      bt.setText(_ScanButName[0]);
      _timer.stop();
      _forward = true;
      _sliderCheckBox[planeType].setEnabled(true);
    }
  }

  /**
   * The forward phase moves the face toward the opposite face by step. The slider call runs
   * stateChanged, which also redraws the face. Overshoot is limited by the slider range: with min
   * 0, max 10 and step 3, the value 12 is clamped to 10 and written back, so the faces meet. The
   * next tick starts moving back toward _startPosition.
   */
  private void scan() {
    int step = Integer.parseInt((String) _sstep.getSelectedItem());
    int planeType = toSliceAxis(_mPlane);
    boolean checkState = _sliderCheckBox[planeType].isSelected();
    if (_planeIJK[planeType * 2] != _planeIJK[planeType * 2 + 1] && _forward) {
      if (checkState)
        _planeIJK[_mPlane] -= step;
      else
        _planeIJK[_mPlane] += step;
      _slider[planeType].setValue(_planeIJK[_mPlane]);
    } else
      _forward = false;
    if (_planeIJK[_mPlane] != _startPosition && !_forward) {
      // Math.min and Math.max stop the return exactly on _startPosition, even when the distance is
      // not a multiple of the step.
      if (checkState)
        _planeIJK[_mPlane] = Math.min(_planeIJK[_mPlane] + step, _startPosition);
      else
        _planeIJK[_mPlane] = Math.max(_planeIJK[_mPlane] - step, _startPosition);
      _slider[planeType].setValue(_planeIJK[_mPlane]);
    }

    // Stopping happens once the face is back at its start, and resets the button, the phase flag
    // and the checkbox just as a manual Stop does.
    if (_planeIJK[_mPlane] == _startPosition && !_forward) {
      _scanBut.setText(_ScanButName[0]);
      _forward = true;
      _timer.stop();
      _sliderCheckBox[planeType].setEnabled(true);
    }
  }

  /**
   * Rebinds the axis slider to the face the checkbox selects. Checked moves the maximum face, with
   * a range from the minimum face up to the last index; unchecked moves the minimum face.
   * Listeners are taken off so that changing the range and value does not move a face.
   */
  private void setSliderCheckBox(boolean checkState, int planeType) {
    if (_editor == null)
      return;
    int i = planeType;
    _slider[0].removeChangeListener(this);
    _slider[1].removeChangeListener(this);
    _slider[2].removeChangeListener(this);

    if (!checkState) {
      _slider[i].setMinimum(_firstIJK[i]);
      _slider[i].setMaximum(_planeIJK[i * 2 + 1]);
      _slider[i].setValue(_planeIJK[i * 2]);
    } else {
      _slider[i].setMinimum(_planeIJK[i * 2]);
      _slider[i].setMaximum(_lastIJK[i]);
      _slider[i].setValue(_planeIJK[i * 2 + 1]);
    }

    _slider[0].addChangeListener(this);
    _slider[1].addChangeListener(this);
    _slider[2].addChangeListener(this);

    updateSliceText(i);
  }

  GeotController _geotCont = null;

  public void setControler(GeotController contr) {
    _geotCont = contr;
  }

  /**
   * The colormap editor is created once and reused. OK, Apply and Cancel all apply the editor's
   * first named array.
   */
  private void handleColorBar() {
    if (_colorBar == null) {
      _colorBar = new ColormapEditor(_editor);
      if (new File("./colormap").exists())
        _colorBar.setPath("./colormap");
      if (_color_table != null)
        _colorBar.addColorArray("seismic", _color_table);

      _colorBar.addColormapEditorListener(new ColormapListener() {
        @Override
        public void colorArrayChanged(ColormapEvent e) {
        }

        @Override
        public void buttonPressed(ColormapEvent e) {
          switch (e.getID()) {
          case ColormapEvent.OK_BUTTON_PRESSED:
            colorBarApply(e);
            break;
          case ColormapEvent.APPLY_BUTTON_PRESSED:
            colorBarApply(e);
            break;
          case ColormapEvent.CANCEL_BUTTON_PRESSED:
            colorBarApply(e);
            break;
          }
        }

      });
    }
    _colorBar.setVisible(true);
  }

  /**
   * Takes the first named array as the new color table. A translucent first color sets every
   * face's material alpha before the textures are rebuilt.
   */
  private void colorBarApply(ColormapEvent e) {
    ColormapEditor editor = (ColormapEditor) e.getSource();
    _color_table = editor.getColorArray((String) editor.getNameArrays().get(0));
    if (_color_table[0].getAlpha() < 254) {
      for (int i = 0; i < 6; i++)
        _shapes[i]
            .getAttribute()
            .setColor(0, new Color4f(1f, 1f, 1f, _color_table[0].getAlpha() / 255.0f));
    }
    applyColors();
  }

  /**
   * Rebuilds the textures of all faces. updateTexture returns without change for faces 4 and 5.
   */
  private void applyColors() {
    updateTexture(0);
    updateTexture(2);
    updateTexture(4);

    updateTexture(1);
    updateTexture(3);
    updateTexture(5);
  }

  private void updatePlaneCoords(int whichPlane) {
    _planeVerts = createPlaneVertex(whichPlane, _corner);

    _shapes[whichPlane].setCoordinates(_planeVerts);
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    // sleepPlane is the other face on the moved face's axis. It spans only the other two axes,
    // whose bounds did not change, so it is skipped. The other faces get new corners and a
    // re-cropped texture, and only the moved face re-reads its slice.
    JSlider s = (JSlider) e.getSource();
    int value = s.getValue();
    int sleepPlane = 0;
    if (s == _slider[0]) {
      if (_sliderCheckBox[0].isSelected()) {
        _planeIJK[Imax] = value;
        sleepPlane = 0;
        _mPlane = 1;
      } else {
        _planeIJK[Imin] = value;
        sleepPlane = 1;
        _mPlane = 0;
      }
      updateSliceText(0);
      move(1);
      move(2);
    } else if (s == _slider[1]) {
      if (_sliderCheckBox[1].isSelected()) {
        _planeIJK[Jmax] = value;
        sleepPlane = 2;
        _mPlane = 3;
      } else {
        _planeIJK[Jmin] = value;
        sleepPlane = 3;
        _mPlane = 2;
      }
      updateSliceText(1);
      move(0);
      move(2);
    } else if (s == _slider[2]) {
      if (_sliderCheckBox[2].isSelected()) {
        _planeIJK[Kmax] = value;
        sleepPlane = 4;
        _mPlane = 5;
      } else {
        _planeIJK[Kmin] = value;
        sleepPlane = 5;
        _mPlane = 4;
      }
      updateSliceText(2);
      move(1);
      move(0);
    }
    updatePlaneCorners(_planeIJK, _corner);
    for (int i = 0; i < 6; i++) {
      if (i != sleepPlane) {
        updatePlaneCoords(i);
        if (i == _mPlane)
          getData(_mPlane);
        updateTexture(i);
      }
    }
  }

  private void updateSliceText(int i) {
    int dist1 = 0, dist2 = 0;
    if (i == 0) {
      dist1 = _planeIJK[Imin] - _firstIJK[0];
      dist2 = _planeIJK[Imax] - _firstIJK[0];
    } else if (i == 1) {
      dist1 = _planeIJK[Jmin] - _firstIJK[1];
      dist2 = _planeIJK[Jmax] - _firstIJK[1];
    } else {
      dist1 = _planeIJK[Kmin] - _firstIJK[2];
      dist2 = _planeIJK[Kmax] - _firstIJK[2];

      Point3f[] b = _reader.getCorner();
      float v1 = -b[4].z + (float) dist1 / (float) _dimension.z * ((b[4].z - b[0].z));
      float v2 = -b[4].z + (float) dist2 / (float) _dimension.z * ((b[4].z - b[0].z));
      v1 = roundToTenth(v1);
      v2 = roundToTenth(v2);
      _sliceText[i].setText(" " + v1 + " ~ " + v2);
      setPositionText(i, _sliderCheckBox[i].isSelected(), v1 + "", v2 + "");
      return;
    }
    String dist = " " + (dist1 + 1) + " ~ " + (dist2 + 1);
    _sliceText[i].setText(dist);
    setPositionText(i, _sliderCheckBox[i].isSelected(), (dist1 + 1) + "", (dist2 + 1) + "");
  }

  /**
   * Truncates toward zero: 12.37 becomes 12.3 and -1.25 becomes -1.2.
   */
  private float roundToTenth(float f) {
    return ((int) (10 * f)) / 10.0f;
  }

  /**
   * The position field shows the bound of the face the slider currently moves: the maximum when
   * the checkbox is set, the minimum when it is not.
   */
  private void setPositionText(int i, boolean set, String d1, String d2) {
    if (set)
      _positionFields[i].setText(d2);
    else
      _positionFields[i].setText(d1);
  }

  @Override
  public void dispose() {
    // The timer is stopped and detached first, so no scan step runs on a disposed shape.
    if (_timer != null) {
      _timer.stop();
      _timer.removeActionListener(this);
      _timer = null;
    }
    v3dContainer con = (v3dContainer) getShape();
    con.dispose();

    if (_colorBar != null)
      _colorBar.dispose();
    _reader.close();
    super.dispose();
  }

  /**
   * Colors face i's slice into an RGBA texture. The existing texture is reused when its pixel
   * count matches; otherwise a new one is attached after it is filled. The pixels are written
   * straight into the image's backing byte array, and tm.updateTexture then refreshes the texture
   * from it.
   */
  private void updateTexture(int i) {
    if (i > 3) {
      return;
    }
    int p = toSliceAxis(i);
    if (_shapes[i] == null)
      return;
    int len = texture_size[p].width * texture_size[p].height;
    int[] limit = cut(p);
    boolean newTexture = false;
    v3dImageTexture tm = ((v3dImageTexture) _shapes[i].getAttribute().getTextureMap());
    if (tm == null || tm.getHeight() * tm.getWidth() != len) {
      tm = new v3dImageTexture((byte[]) null, texture_size[p].width, texture_size[p].height, v3dImageTexture.FORMAT_RGBA);
      newTexture = true;
    }
    byte[] rgb_data = ((DataBufferByte) tm.getBufferedImage().getRaster().getDataBuffer()).getData();
    int index = 0;
    int table_length = _color_table.length - 1;
    int cont = 0;
    int[] dms = { _dimension.y, _dimension.x, _dimension.x };
    int start = limit[2] * dms[p] + limit[0];
    // Each signed byte is shifted to 0..255 by subtracting Byte.MIN_VALUE and scaled onto the
    // table. With a 256-color table the factor is 1, so -128 maps to color 0 and 127 to color 255.
    // With 64 colors, byte 0 maps to (int) (128 * 63 / 255) = 31. Reverse mirrors the index.
    float factor = table_length / 255.0f;
    for (int j = 0; j < texture_size[p].height; j++) {
      for (int w = 0; w < texture_size[p].width; w++) {
        index = (int) (factor * (_slice_data[i][start + w] - Byte.MIN_VALUE));
        if (_reverse)
          index = table_length - index;
        rgb_data[cont] = (byte) _color_table[index].getRed();
        rgb_data[cont + 1] = (byte) _color_table[index].getGreen();
        rgb_data[cont + 2] = (byte) _color_table[index].getBlue();
        rgb_data[cont + 3] = (byte) _color_table[index].getAlpha();
        cont += 4;
      }
      start += dms[p];
    }
    tm.updateTexture();
    if (newTexture)
      _shapes[i].getAttribute().setTextureMap(tm);
  }

  /**
   * Returns the slice shape passed to the constructor.
   */
  protected GeotSeismicSliceShape getSliceObject() {
    return sliceShape;
  }

}
