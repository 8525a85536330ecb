/*
 * Drives six Java 3D model-clip planes (indices 0 to 5 for +X, -X, +Y, -Y, +Z, -Z) over a
 * container's scene branch, through a Swing dialog that edits each plane's position and
 * orientation. setContainer hangs one BranchGroup under the container's branch; it holds the
 * ModelClip and, through the inner ClipGroup, red front and blue back polygons that show each
 * plane where it crosses the container's padded bounding box. Widget events pass through the
 * shared action and change listeners into callbacks that edit the ClipPlaneData records.
 * ClipUpdatePlanes recomputes the polygon and drawClip pushes the result to the ModelClip and the
 * geometry. The selected plane index, the boundary center and the box corners are shared state.
 * The ClipGroup exists only after the first setContainer with a non-null container, so the plane
 * accessors and every callback depend on that call.
 */
package com.quavilio.v3d.editor;

import com.quavilio.v3d.event.v3dContainerEvent;
import com.quavilio.v3d.event.v3dContainerListener;
import com.quavilio.v3d.event.v3dShapeEvent;
import com.quavilio.v3d.model.v3dContainer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.IndexedTriangleArray;
import javax.media.j3d.Material;
import javax.media.j3d.ModelClip;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransformGroup;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4d;
import javax.vecmath.Vector4f;

/**
  * A <code>v3dClipper</code> is a dialog window which incapsulate
  * <code>clipping</code> functionality and allows the user
  * to manipulate the <code>clipping plane parameters</code>. 
  * <p>
  * Such parameters are:
  * <ul>
  * 	<li>
  *			Rotation
  * <ul>
  *			<li>
  *			Azimuth
  *			</li>
  *			<li>
  *			Dip
  *			</li>
  * </ul>
  *		</li>
  *		<li>
  *			 Translation
  * <ul>
  *			<li>
  *				X translation
  *			</li>
  *			<li>
  *				Y translation
  *			</li>
  *			<li>
  *				Z translation
  *			</li>
  *	 </ul>
  *	</li>
  *</ul>	
  * <p>
  * It may be seen as <b>default</b> user interface to control clipping 
  * functionality. A <code>v3dClipper</code> manages the clipping planes.
  * */
public class v3dClipper {
	
	/**
	 * Container whose boundary sizes the box and whose branch group receives the clip scope; the
	 * listener is attached to it.
	 */
	private v3dContainer _cont = null;
	/**
	 * Single ModelClip holding all six plane equations; plane index i here matches plane i in the
	 * ClipGroup and button column i.
	 */
	private ModelClip _cliper = null;
	private JDialog _dialog = null;
	/**
	 * Created once, by the first setContainer, and reused for later containers; resetClipper only
	 * refits it.
	 */
	private ClipGroup _clipGroup = null;
	/**
	 * Parent of the ModelClip and the plane visuals; detached when the container changes and
	 * re-added under the new container's branch, because a live node can have only one parent.
	 */
	private BranchGroup _root = null;
	/**
	 * Assigned inside ClipGroup.initialize and scoped to the plane visuals, so it lights only
	 * those polygons.
	 */
	private AmbientLight _light = null;
	/**
	 * Edit radio buttons and clip check boxes, one per plane; they are not in a ButtonGroup, so
	 * ClipEditCallback keeps the edit buttons exclusive by hand.
	 */
	private JRadioButton[] _editBut = new JRadioButton[6];
	private JCheckBox[] _clipBut = new JCheckBox[6];
	/**
	 * OK, Apply, Reset, Cancel in that order; _al tells them apart by their text.
	 */
	private JButton[] _botbut = new JButton[4];
	private JTextField[] _eqField = new JTextField[4];
	/**
	 * Default JSlider range 0 to 100; ClipUpdatePlanes maps that range onto the box extent of each
	 * axis.
	 */
	private JSlider[] _trSlider = new JSlider[3];
	private JTextField[] _trTField = new JTextField[3];
	/**
	 * Index 0 is azimuth (0 to 360), index 1 is dip (-90 to 90), both in whole degrees.
	 */
	private JSlider[] _rotSlider = new JSlider[2];
	/**
	 * Midpoint of the container boundary; the dip and azimuth code uses it to pick which way a
	 * normal points, and each plane center starts from it.
	 */
	private Point3d _clippCenter = new Point3d();
	/**
	 * Reassigned by every createGeomitry call, so it holds the array from the last call.
	 * Arrays.fill puts one Vector3f reference in every slot, so setting element 0 changes every
	 * normal in the array.
	 */
	private Vector3f[] _plane_normals = null;

	/**
	 * Refits the box to the container whenever shapes or containers are inserted or removed,
	 * geometry is updated or the orientation changes. resetClipper then resets every plane, so
	 * user edits and saved states are discarded.
	 */
	private v3dContainerListener _contListener = new v3dContainerListener(){
		public void updateContainer(v3dContainerEvent e){
			if (e == null) return;
			BoundingBox b = null;
			int id = e.getID();
			
			// Any other event ID, including events that keep the boundary unchanged, leaves the
			// planes as they are.
			if (id != v3dContainerEvent.REMOVE_CONTAINER && id != v3dContainerEvent.REMOVE_SHAPE && id != v3dShapeEvent.UPDATE_GEOMETRY && id != v3dContainerEvent.INSERT_CONTAINER && id != v3dContainerEvent.INSERT_SHAPE && id != v3dContainerEvent.UPDATE_ORIENTATION){
				return;
			}
			
			
			Point3f p1 = new Point3f();					//min
			Point3f p2 = new Point3f();					//max
			_cont.getBoundary(p1, p2);
			// A NaN minimum is taken as an empty boundary; only the x of the minimum is checked,
			// and the fallback is the cube from -1 to 1.
			if (Float.isNaN(p1.x)){
				b = new BoundingBox(new Point3d(-1,-1,-1),new Point3d(1,1,1));
				p1.set(-1,-1,-1);
				p2.set(1,1,1);
			} else  {
				b = new BoundingBox(new Point3d(p1), new Point3d(p2));
			}
			// Example: min (0,0,0) and max (4,2,2) give the center (2,1,1).
			_clippCenter.set((p2.x+p1.x)/2,(p2.y+p1.y)/2,(p2.z+p1.z)/2);
			
			// Both bounds follow the new box so that clipping and lighting reach all of it.
			_cliper.setInfluencingBounds(b);
			_light.setInfluencingBounds(b);
			resetClipper(b);
		}
	};
	
	/**
	 * JRadioButton and JCheckBox are both JToggleButton subclasses and JButton is not, so the
	 * first test separates the bottom row from the plane buttons. Codes passed to ClipCallback are
	 * 0 OK, 1 Apply, 2 Reset, 3 Cancel.
	 */
	private ActionListener _al = new ActionListener(){
		public void actionPerformed(ActionEvent e){
			if (e.getSource() instanceof JButton){
				if (((JButton)e.getSource()).getText().equals("OK")){
					ClipCallback(0);
				}else if (((JButton)e.getSource()).getText().equals("Apply")){
					ClipCallback(1);
				}else if (((JButton)e.getSource()).getText().equals("Reset")){
					ClipCallback(2);
				}else if (((JButton)e.getSource()).getText().equals("Cancel")){
					ClipCallback(3);
				}
			}else if (e.getSource() instanceof JToggleButton){
				// The digit in "EditN" and "ClipN" is the plane index set in createClipContralPan.
				if (e.getActionCommand().equals("Edit0")){
					ClipEditCallback(0, (JToggleButton)e.getSource());
				}else if (e.getActionCommand().equals("Edit1")){
					ClipEditCallback(1, (JToggleButton)e.getSource());
				}else if (e.getActionCommand().equals("Edit2")){
					ClipEditCallback(2, (JToggleButton)e.getSource());
				}else if (e.getActionCommand().equals("Edit3")){
					ClipEditCallback(3, (JToggleButton)e.getSource());
				}else if (e.getActionCommand().equals("Edit4")){
					ClipEditCallback(4, (JToggleButton)e.getSource());
				}else if (e.getActionCommand().equals("Edit5")){
					ClipEditCallback(5, (JToggleButton)e.getSource());
				}else if (e.getActionCommand().equals("Clip0")){
					ClipEnableCallback(0, (JToggleButton)e.getSource());
				}else if (e.getActionCommand().equals("Clip1")){
					ClipEnableCallback(1, (JToggleButton)e.getSource());
				}else if (e.getActionCommand().equals("Clip2")){
					ClipEnableCallback(2, (JToggleButton)e.getSource());
				}else if (e.getActionCommand().equals("Clip3")){
					ClipEnableCallback(3, (JToggleButton)e.getSource());
				}else if (e.getActionCommand().equals("Clip4")){
					ClipEnableCallback(4, (JToggleButton)e.getSource());
				}else if (e.getActionCommand().equals("Clip5")){
					ClipEnableCallback(5, (JToggleButton)e.getSource());
				}
			}
		}
	};
	
	/**
	 * Routes on the slider name. Part codes for MoveClipPlaneCallback are 0 to 2 for X, Y, Z
	 * translation, 3 for azimuth and 4 for dip. The names must match setName exactly, including
	 * "Dipth" and the trailing space in "X: ".
	 */
	private ChangeListener _sl = new ChangeListener() {
		public void stateChanged(ChangeEvent e){
			if (((JSlider)e.getSource()).getName().equals("Azimuth")){
				MoveClipPlaneCallback(3, (JSlider)e.getSource());
			}else if (((JSlider)e.getSource()).getName().equals("Dipth")){
				MoveClipPlaneCallback(4, (JSlider)e.getSource());
			}else if (((JSlider)e.getSource()).getName().equals("X: ")){
				MoveClipPlaneCallback(0, (JSlider)e.getSource());
			}else if (((JSlider)e.getSource()).getName().equals("Y: ")){
				MoveClipPlaneCallback(1, (JSlider)e.getSource());
			}else if (((JSlider)e.getSource()).getName().equals("Z: ")){
				MoveClipPlaneCallback(2, (JSlider)e.getSource());
			}
		}
	};
	
	/**
	 * Creates a standard <code>v3dClipper</code> with the specified
	 * parent <code>Window</code>.
	 * <p>
	 * @param parent a <code>Window</code>, parent
	 */
	public v3dClipper(Window parent){
		// These capabilities must be set before the node goes live, because enable flags, planes,
		// bounds and scope are all changed later while it is attached.
		_cliper = new ModelClip();
		_cliper.setCapability(ModelClip.ALLOW_ENABLE_READ);
		_cliper.setCapability(ModelClip.ALLOW_ENABLE_WRITE);
		_cliper.setCapability(ModelClip.ALLOW_INFLUENCING_BOUNDS_READ);
		_cliper.setCapability(ModelClip.ALLOW_INFLUENCING_BOUNDS_WRITE);
		_cliper.setCapability(ModelClip.ALLOW_PLANE_READ);
		_cliper.setCapability(ModelClip.ALLOW_PLANE_WRITE);
		_cliper.setCapability(ModelClip.ALLOW_SCOPE_READ);
		_cliper.setCapability(ModelClip.ALLOW_SCOPE_WRITE);
		createGUI(parent, 0);
	}
	
	/**
	 * Creates a <code>v3dClipper</code> with the specified parent 
	 * <code>Window</code>, which style is defined by the second parameter.
	 * <p>
	 * Style <b>0</b> gives the large dialog with equation and rotation
	 * panels; any other style gives the small dialog with only the
	 * plane and translation panels.
	 * <p>
	 * @param parent a <code>Window</code>, parent
	 * @param style an <code>int</code>, style of the dialog
	 */
	public v3dClipper(Window parent, int style){
		// Same capability set as the one-argument constructor, in a different order.
		_cliper = new ModelClip();
		_cliper.setCapability(ModelClip.ALLOW_ENABLE_READ);
		_cliper.setCapability(ModelClip.ALLOW_ENABLE_WRITE);
		_cliper.setCapability(ModelClip.ALLOW_PLANE_WRITE);
		_cliper.setCapability(ModelClip.ALLOW_INFLUENCING_BOUNDS_READ);
		_cliper.setCapability(ModelClip.ALLOW_INFLUENCING_BOUNDS_WRITE);
		_cliper.setCapability(ModelClip.ALLOW_PLANE_READ);
		_cliper.setCapability(ModelClip.ALLOW_SCOPE_READ);
		_cliper.setCapability(ModelClip.ALLOW_SCOPE_WRITE);
		createGUI(parent, style);
	}
	
	/**
	 * Sets container for this <code>v3dClipper</code>.
	 * <p>
	 * Detaches the clipping planes from the previous container and
	 * attaches them to the scene branch of the new one.
	 * 
	 * @param cont - <code>v3dContainer</code> target
	 */
	public void setContainer(v3dContainer cont){
		
		// A repeated call with the same container does nothing; null on a clipper that has no
		// container is also a no-op.
		if (_cont == cont) return;					// assignment of the same value
		
		if (_cont != null){
			// The container's info is expected to be an Object array whose first element is its
			// BranchGroup.
			BranchGroup bg = (BranchGroup)((Object[])_cont.getInfo())[0];
			_cliper.removeScope(bg);
			_cont.removeContainerListener(_contListener);
			_root.detach();
			
			// With a null new container the clipper stays detached and unregistered.
			_cont = cont;
			
			if (_cont == null) return;
		}
		_cont = cont;
		// The listener is added before the ClipGroup exists, but it only acts on later events.
		_cont.addContainerListener(_contListener);
		
		BranchGroup bg = (BranchGroup)((Object[])_cont.getInfo())[0];
	
		BoundingBox b = null;
		Point3f p1 = new Point3f();					//min
		Point3f p2 = new Point3f();					//max
		
		_cont.getBoundary(p1, p2);
		if (Float.isNaN(p1.x)){
			b = new BoundingBox(new Point3d(-1,-1,-1),new Point3d(1,1,1));
			p1.set(-1,-1,-1);
			p2.set(1,1,1);
		} else  {
			b = new BoundingBox(new Point3d(p1), new Point3d(p2));
		}
		_clippCenter.set((p2.x+p1.x)/2,(p2.y+p1.y)/2,(p2.z+p1.z)/2);
		_cliper.setInfluencingBounds(b);
		// The first call builds the visuals and the root group. Later calls refit the existing
		// ClipGroup, which also resets every plane.
		if (_clipGroup == null){
			_clipGroup = new ClipGroup();
			_clipGroup.initialize(b);
			_root = new BranchGroup();
			_root.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
			_root.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
			_root.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
			_root.setCapability(BranchGroup.ALLOW_DETACH);
			// Tags the branch with the user data "clipper".
			_root.setUserData("clipper");
			_root.addChild(_cliper);
			_root.addChild(_clipGroup.getTransformGroup());
		} else {
			resetClipper(b);
		}
		// Every plane starts disabled in the ModelClip, whatever the dialog's checkboxes show; its
		// current equation is loaded anyway.
		for (int i=0; i<6; i++){
			_cliper.setEnable(i, false);
			_cliper.setPlane(i, _clipGroup._plane[i]._equation);
		}
		// The ModelClip acts only on nodes in its scope, so it is scoped to the container's branch
		// after the root is attached there.
		bg.addChild(_root);
		_cliper.addScope(bg);
	}
	
	/**
	 * Repeats the padding from ClipGroup.initialize, but writes into the existing _lp, _up and
	 * corner objects. Other code holds references to them, so they must not be replaced. Example:
	 * x 0..4, y 0..2, z 1..1 gives extents (4,2,0) and max 4. z is under 0.0001 of max, so z
	 * widens to -1..3.
	 */
	private void resetClipper(BoundingBox bb){
		Point3d lp = _clipGroup._lp;
		Point3d up = _clipGroup._up;
		Vector3d[] corners = _clipGroup._corner;
		
		bb.getLower(lp);
		bb.getUpper(up);
		Point3d shap = new Point3d(lp);
		shap.sub(up);
		shap.absolute();
		double max;
		if(shap.x > shap.y) max = shap.x;
		else max = shap.y;
		if (shap.z > max) max = shap.z;
		if(shap.x/max < 0.0001) {
			lp.x -= (max/2);
			up.x += (max/2);
		}
		if(shap.y/max < 0.0001){
			lp.y -= (max/2);
			up.y += (max/2);
		}
		if(shap.z/max < 0.0001){
			lp.z -= (max/2);
			up.z += (max/2);
		}
		// Corners 0 to 3 go around the face at upper z and corners 4 to 7 around the face at lower
		// z; findPlaneVerts relies on this order to walk the twelve box edges.
		corners[0].set(lp.x, up.y, up.z);
		corners[1].set(up.x, up.y, up.z);
		corners[2].set(up.x, lp.y, up.z);
		corners[3].set(lp.x, lp.y, up.z);
		corners[4].set(lp.x, up.y, lp.z);
		corners[5].set(lp.x, lp.y, lp.z);
		corners[6].set(up.x, lp.y, lp.z);
		corners[7].set(up.x, up.y, lp.z);
		
		// Resetting rebuilds every plane from the refitted box and clears all flags and widgets.
		ClipCallback(2);
	}
	/**
	 * Gets container for this v3dClipper
	 * <p>
	 * @return v3dContainer, clipping container
	 */
	public v3dContainer getContainer(){
		return _cont;
	}
	
	/**
	 * Displays or hide this v3dClipper dialog, depending
	 * on the value of parameter.
	 * <p>
	 * @param v boolean, <code>true</code> to make dialog visiable
	 */
	public void setVisible(boolean v){
		_dialog.setVisible(v);
	}
	
	/**
	 * Checks whether the plane with the specified index is enabled
	 * @param plane int, plane integer
	 * @return boolean, <code>true</code> if plane eunabled
	 */
	public boolean isPlaneEnabled(int plane){
		// Reports the _on flag, which is true while the plane is being edited or is set to clip,
		// not the ModelClip enable flag.
		return _clipGroup._plane[plane]._on;
	}
	
	/**
	 * Enables or disables clipping
	 * for a plane with the specified index
	 * @param plane int, plane index
	 * @param v bolean, <code>true</code> to enable clipping by the plane
	 */
	public void setPlaneEnabled(int plane, boolean v){
		// Changes only the ModelClip. _on, _clip and the checkbox are left alone, so the next
		// drawClip for this plane sets the enable flag again from those fields.
		_cliper.setEnable(plane, v);
	}
	
	/**
	 * Gets equation of a plane with the specified index
	 * @param plane int, plane integer
	 * @return Vector4f, plane equation
	 */
	public Vector4f getPlaneEquation(int plane){
		// Returns a new float vector, so callers cannot change the stored equation through it.
		return new Vector4f((float)_clipGroup._plane[plane]._equation.x,
			(float)_clipGroup._plane[plane]._equation.y,(float)_clipGroup._plane[plane]._equation.z,
			(float)_clipGroup._plane[plane]._equation.w);
	}
	
	/**
	 * Recomputes azimuth and dip of the specified plane from its
	 * current equation. Does nothing while the dialog is showing;
	 * the normal is not used.
	 * @param plane int, plane integer
	 * @param norm Vector3f, plane normal
	 */
	public void setPlaneEquation(int plane, Vector3f norm){
		// Makes the plane current and recomputes its azimuth, dip and polygon from the stored
		// equation (part 5), then refreshes the equation fields. The plane stays current
		// afterwards.
		if (_dialog.isShowing()) return;
		
		_clipGroup._current_plane = plane;
		ClipUpdatePlanes(5, -1/*meaningless*/);
		ClipSetAllTextValues(plane, 5);
		_clipGroup._plane[plane]._geomChanged = true;
		// The ModelClip gets the equation directly, while the polygon geometry waits for the next
		// drawClip of this plane.
		_cliper.setPlane(plane, _clipGroup._plane[plane]._equation);
	}
	/**
	 * Gets rotation azimuth for the specified plane
	 * @param plane int, plane index
	 * @return int, azimuth of the plane
	 */
	public int getPlaneAzimuth(int plane){
		// Whole degrees, truncated toward zero when computed from an equation.
		return _clipGroup._plane[plane]._azimuth;
	}
	
	/**
	 * Gets rotation dip for the specified plane
	 * @param plane int, plane index
	 * @return int, dip of the plane
	 */
	public int getPlaneDip(int plane){
		return _clipGroup._plane[plane]._dip;
	}
	
	/**
	 * Sets the name of the clipping dialog
	 * @param s String, name for the dialog
	 */
	public void setDialogTitle(String s){
		_dialog.setTitle(s);
	}
	
	/**
	 * Without a parent the dialog has no owner; otherwise it is owned by the parent's frame.
	 */
	private void createGUI(Window parent, int style){
		if (parent == null){
			_dialog = new JDialog();
		} else {
			_dialog = new JDialog(JOptionPane.getFrameForComponent(parent), "The clipping dialog");
		}
		JPanel viewP = null;
		// Style 0 shows all four panels in a 2x2 grid; any other style shows only the plane and
		// translation panels.
		if (style == 0){
			viewP = new JPanel(new GridLayout(2,2));
			viewP.add(createClipContralPan());
			viewP.add(createEquationPan());
			viewP.add(createTranslationPan());
			viewP.add(createRotationPan());
		} else {
			viewP = new JPanel(new GridLayout(2,1));
			viewP.add(createClipContralPan());
			viewP.add(createTranslationPan());
			// built but not shown, the callbacks still use their widgets
			createRotationPan();
			createEquationPan();
		}
		_dialog.getContentPane().setLayout(new BorderLayout());
		_dialog.getContentPane().add(viewP, BorderLayout.CENTER);
		_dialog.getContentPane().add(createBottomPan(style), BorderLayout.SOUTH);
		if (style == 0)
		_dialog.setSize(510,280);
		else
		_dialog.setSize(260,280);
		// Fixed sizes fit each layout; resizing is turned off.
		_dialog.setResizable(false);
	}
	/**
	 * A 3x7 grid with a header row, an edit row and a clip row; column i+1 belongs to plane i, in
	 * the axis order of the labels.
	 */
	private JPanel createClipContralPan(){
		String[] axes = {"+X", "-X","+Y", "-Y","+Z", "-Z"};
		JPanel p = new JPanel(new GridLayout(3,7));
		p.setPreferredSize(new Dimension(270,130));
		p.setBorder(new TitledBorder(new EtchedBorder(), "Clipping Planes"));
		p.add(new JLabel("Axis:"));
		for (int i=0; i<6; i++){
			p.add(new JLabel(axes[i]));
		}
		p.add(new JLabel("Edit:"));
		for (int i=0; i<6; i++){
			_editBut[i] = new JRadioButton();
			_editBut[i].addActionListener(_al);
			// The action command carries the plane index that _al parses.
			_editBut[i].setActionCommand("Edit"+i);
			p.add(_editBut[i]);
		}
		p.add(new JLabel("Clip:"));
		for (int i=0; i<6; i++){
			_clipBut[i] = new JCheckBox();
			_clipBut[i].addActionListener(_al);
			_clipBut[i].setActionCommand("Clip"+i);
			p.add(_clipBut[i]);
		}
		return p;
	}
	
	/**
	 * Sliders start disabled and are enabled by ClipSetAllSensitive one axis at a time. Their text
	 * fields are read-only displays of the plane center.
	 */
	private JPanel createTranslationPan(){
		JPanel p = new JPanel(new GridLayout(0,1));
		p.setBorder(new TitledBorder(new EtchedBorder(), "Translation"));
		JLabel[] axes = new JLabel[3];
		axes[0] = new JLabel("X: ");
		axes[0].setMaximumSize(new Dimension(20, 20));
		axes[1] = new JLabel("Y: ");
		axes[1].setMaximumSize(new Dimension(20, 20));
		axes[2] = new JLabel("Z: ");
		axes[2].setMaximumSize(new Dimension(20, 20));
		for (int i=0; i<3; i++){
			_trSlider[i] = new JSlider();
			_trSlider[i].setPreferredSize(new Dimension(120, 20));
			_trSlider[i].setEnabled(false);
			// The slider name is copied from the label text so that _sl can route by it.
			_trSlider[i].setName(axes[i].getText());
			_trTField[i] = new JTextField(8);
			_trTField[i].setMaximumSize(new Dimension(70, 20));
			_trTField[i].setEditable(false);
			_trSlider[i].addChangeListener(_sl);
			Box b = new Box(BoxLayout.X_AXIS);
			b.add(axes[i]);
			b.add(_trSlider[i]);
			b.add(_trTField[i]);
			p.add(b);
		}
		return p;
	}
	
	private JPanel createRotationPan(){
		JPanel p = new JPanel(new GridLayout(2,1));
		p.setBorder(new TitledBorder(new EtchedBorder(), "Rotation"));
		JLabel[] rot = new JLabel[2];
		rot[0] = new JLabel("Azimuth");
		rot[1] = new JLabel("Dip");
		for (int i=0; i<2; i++){
			if (i ==0 ){
				// Snap-to-ticks rounds azimuth to multiples of 15 and dip to multiples of 10 when
				// the user drags.
				_rotSlider[i] = new JSlider(0, 360, 0);
				_rotSlider[i].setName("Azimuth");
				_rotSlider[i].setMinorTickSpacing(15);
			}else {
				_rotSlider[i] = new JSlider(-90, 90, 0);
				_rotSlider[i].setName("Dipth");
				_rotSlider[i].setMinorTickSpacing(10);
			}
			_rotSlider[i].setSnapToTicks(true);
			_rotSlider[i].setPaintTicks(true);
			_rotSlider[i].setPaintLabels(true);
			_rotSlider[i].setPaintTrack(true);
			_rotSlider[i].setMajorTickSpacing(90);
			_rotSlider[i].setEnabled(false);
			_rotSlider[i].addChangeListener(_sl);
			Box b = new Box(BoxLayout.X_AXIS);
			b.add(rot[i]);
			b.add(_rotSlider[i]);
			p.add(b);
		}
		return p;
	}
	
	/**
	 * Read-only display of the current plane's A, B, C, D coefficients.
	 */
	private JPanel createEquationPan(){
		JPanel p = new JPanel(new GridLayout(0,1));
		p.setBorder(new TitledBorder(new EtchedBorder(), "Equation ( Ax+By+Cz+D=0 )"));
		JLabel[] eqt = new JLabel[4];
		eqt[0] = new JLabel("A:");
		eqt[1] = new JLabel("B:");
		eqt[2] = new JLabel("C:");
		eqt[3] = new JLabel("D:");
		for (int i=0; i<4; i++){
			_eqField[i] = new JTextField(15);
			_eqField[i].setEditable(false);
			_eqField[i].setMaximumSize(new Dimension(100,20));
			Box b = new Box(BoxLayout.X_AXIS);
			b.add(eqt[i]);
			b.add(Box.createHorizontalGlue());
			b.add(_eqField[i]);
			p.add(b);
		}
		return p;
	}
	
	/**
	 * Style 1 packs the buttons with 2-pixel struts. Only style 0 shows Apply, though it is still
	 * created and listened to.
	 */
	private JPanel createBottomPan(int style){
		JPanel p = new JPanel();
		Box b = new Box(BoxLayout.X_AXIS);
		_botbut[0] = new JButton("OK");
		_botbut[1] = new JButton("Apply");
		_botbut[2] = new JButton("Reset");
		_botbut[3] = new JButton("Cancel");
		for (int i=0; i<4; i++) _botbut[i].addActionListener(_al);
		int ss = 40;
		if (style == 1)
		ss = 2;
		b.add(_botbut[0]);
		b.add(Box.createHorizontalStrut(ss));
		if (style == 0){
			b.add(_botbut[1]);
			b.add(Box.createHorizontalStrut(ss));
		}
		b.add(_botbut[2]);
		b.add(Box.createHorizontalStrut(ss));
		b.add(_botbut[3]);
		p.add(b);
		return p;
	}
	/**
	 * Puts each plane a quarter of the box extent inside its face and writes the same values to
	 * the saved equations. Example: x from 0 to 8 gives a quarter of 2; plane 0 is x-6=0 (x=6) and
	 * plane 1 is -x+2=0 (x=2).
	 */
	private void reasetAllEquations(){
		Point3d up = _clipGroup._up;
		Point3d lp = _clipGroup._lp;

		//Pos X
		double x = (up.x - lp.x)/4;
				// reverse because we are checking vector less than 0  mean outside
				// The equation is toward outward on x positive direction
		_clipGroup._plane[0]._equation.set(1.0,0,0,-up.x + x);
		_clipGroup._plane[0]._savedEquation.set(1.0,0,0,-up.x + x);
	
		//Neg X
		_clipGroup._plane[1]._equation.set(-1.0,0.0,0.0,lp.x + x);
		_clipGroup._plane[1]._savedEquation.set(-1.0,0.0,0.0,lp.x + x);
	
		//Pos Y
		x = (up.y - lp.y)/4;;
		_clipGroup._plane[2]._equation.set(0,1.0,0,-up.y + x);
		_clipGroup._plane[2]._savedEquation.set(0,1.0,0,-up.y + x);
	
		//Neg Y
		_clipGroup._plane[3]._equation.set(0,-1.0,0,lp.y+x);
		_clipGroup._plane[3]._savedEquation.set(0,-1.0,0,lp.y+x);
	
		//Pos Z
		x = (up.z - lp.z)/4;;
		_clipGroup._plane[4]._equation.set(0,0,1.0,-up.z + x);
		_clipGroup._plane[4]._savedEquation.set(0,0,1.0,-up.z + x);
	
		//Neg Z
		_clipGroup._plane[5]._equation.set(0,0,-1.0,lp.z+x);
		_clipGroup._plane[5]._savedEquation.set(0,0,-1.0,lp.z+x);
	
	}
	/**
	 * Apply and OK snapshot the current state, Reset rebuilds from the box, Cancel restores the
	 * last snapshot, and OK and Cancel then close the dialog.
	 */
	private void ClipCallback(int op){
		int i = 0;
		switch (op){
			case 0 /*ok*/:
			case 1://"Apply":                /* Update saveEquations */
				for (i = 0; i < 6; i++){
					_clipGroup._plane[i]._savedOn = _clipGroup._plane[i]._on;
					_clipGroup._plane[i]._savedClip = _clipGroup._plane[i]._clip;
					// A fresh copy, so later edits to the live equation do not change the
					// snapshot.
					_clipGroup._plane[i]._savedEquation = new Vector4d(_clipGroup._plane[i]._equation);
				}
				break;
			case 2://"Reset":               /*  Reset all planes */
				reasetAllEquations();
				_clipGroup._last_but = null;
				// Each plane is rebuilt in the order the later steps need: orientation from the
				// equation, polygon vertices, triangle indices, then the center taken from vertex
				// 0.
				for (i = 0; i < 6; i++){
					_clipGroup._plane[i]._dip = _clipGroup.ComputeClipDip(_clipGroup._plane[i]);
					_clipGroup._plane[i]._azimuth = _clipGroup.ComputeClipAzimuth(_clipGroup._plane[i]._equation);
					_clipGroup.findPlaneVerts(_clipGroup._corner, i);
					_clipGroup.producePlaneIndice(i);
					_clipGroup.ClipPolygonCenter(i, _clipGroup._plane[i]);
					_clipGroup._plane[i]._geomChanged = true;
					_clipGroup._plane[i]._on = false;
					_clipGroup._plane[i]._savedOn = false;
					_clipGroup._plane[i]._clip = false;
					_clipGroup._plane[i]._savedClip = false;
					 _editBut[i].setSelected(false);
					_clipBut[i].setSelected(false);
					// With _on false this disables clipping and hides the polygon; geomChanged
					// then makes it rewrite the geometry and the ModelClip equation.
					drawClip(i);
				}
				ClipSetAllSensitive(false);
				// Index 6 blanks the fields and centers the sliders.
				ClipSetAllTextValues(6,6);
				_clipGroup._current_plane = -1;
				break;
			case 3 /*cancel*/:
				for (i = 0; i < 6; i++){
					// The first drawClip below uses the old flags only to rebuild geometry and
					// clear geomChanged. The second runs after the saved flags are restored and
					// applies their enable and visibility.
					_clipGroup._plane[i]._equation = new Vector4d(_clipGroup._plane[i]._savedEquation);
					_clipGroup.findPlaneVerts(_clipGroup._corner, i);
					_clipGroup.producePlaneIndice(i);
					_clipGroup._plane[i]._dip = _clipGroup.ComputeClipDip(_clipGroup._plane[i]);
					_clipGroup._plane[i]._azimuth = _clipGroup.ComputeClipAzimuth(_clipGroup._plane[i]._equation);
					_clipGroup.ClipPolygonCenter(i, _clipGroup._plane[i]);
					_clipGroup._plane[i]._geomChanged = true;
					drawClip(i);
					_clipGroup._plane[i]._on = _clipGroup._plane[i]._savedOn;
					_clipGroup._plane[i]._clip = _clipGroup._plane[i]._savedClip;
					 _clipBut[i].setSelected(_clipGroup._plane[i]._clip);
					// Runs for every plane, so the fields end up showing plane 5.
					ClipSetAllTextValues(i,6);
					drawClip(i);
				}
				break;
		}
		if (op
			==0 || op == 3){
			// Only the current plane's edit button is cleared here. Other selected edit buttons
			// keep their state.
			if (_clipGroup._current_plane >= 0) {
				 _editBut[_clipGroup._current_plane].setSelected(false);
				_clipGroup._current_plane = -1;
				ClipSetAllSensitive(false);
			}
			_dialog.setVisible(false);
		}
	}
	/**
	 * Runs only while a plane is current, since the sliders are enabled only then. The part code
	 * limits which widgets ClipSetAllTextValues refreshes.
	 */
	private void MoveClipPlaneCallback(int part, JSlider sl){
			ClipUpdatePlanes(part, sl.getValue());
			ClipSetAllTextValues(_clipGroup._current_plane, part);
			_clipGroup._plane[_clipGroup._current_plane]._geomChanged = true;
			drawClip(_clipGroup._current_plane);
	}
	/**
	 * Translation maps slider 0..100 onto the box along one axis and shifts the plane by the
	 * difference from its center. Shifting by v along x changes A·x+...+D into A·(x-v)+...+D, so D
	 * drops by A·v. Example: plane 0 is (1,0,0,-6) with center.x 6 on x 0..8; slider 25 gives
	 * target 2 and v = -4. The new D is -2, the plane is x=2 and center.x becomes 2.
	 */
	private void ClipUpdatePlanes(int part, int value){
		int index = _clipGroup._current_plane;
		Point3f center = _clipGroup._plane[index]._center;
		double x =  _clipGroup._plane[index]._equation.x;
		double y =  _clipGroup._plane[index]._equation.y;
		double z =  _clipGroup._plane[index]._equation.z;
	    double v = 0.0;
		switch (part){
			// The value argument is ignored in this case.
			case 5://No scroll bar update, recompute orientation from the equation
					_clipGroup._plane[index]._azimuth = _clipGroup.ComputeClipAzimuth(_clipGroup._plane[index]._equation);
					_clipGroup._plane[index]._dip = _clipGroup.ComputeClipDip(_clipGroup._plane[index]);
					break;
			case 0:/*Position, slider 0 to 100 */
					v = value*(_clipGroup._up.x - _clipGroup._lp.x)/100.0 + _clipGroup._lp.x;
					v = v - center.x;
					_clipGroup._plane[index]._equation.w = _clipGroup._plane[index]._equation.w - x*v;
					// Only one center coordinate moves, so a tilted plane slides along that axis,
					// not along its normal.
					center.x = center.x + (float)v;
					break;
			case 1:
					v = value*(_clipGroup._up.y - _clipGroup._lp.y)/100.0 + _clipGroup._lp.y;
					v = v - center.y;
					_clipGroup._plane[index]._equation.w = _clipGroup._plane[index]._equation.w - y*v;
					center.y = center.y + (float)v;
					break;
			case 2:
					v = value*(_clipGroup._up.z - _clipGroup._lp.z)/100.0 + _clipGroup._lp.z;
					v = v - center.z;
					_clipGroup._plane[index]._equation.w = _clipGroup._plane[index]._equation.w - z*v;
					center.z = center.z + (float)v;
					break;
			case 3: /*Azimuth 0 to 360 */
					_clipGroup._plane[index]._azimuth  = value;
					ClipUpdateRotation();
					break;
			case 4: /*Dip -90 to 90 */
					_clipGroup._plane[index]._dip = value;
					ClipUpdateRotation();
					break;
		}
		// Every part ends by recomputing the polygon, because both the equation and the center may
		// have changed.
		_clipGroup.findPlaneVerts(_clipGroup._corner, index);
		_clipGroup.producePlaneIndice(index);
	}
	/**
	 * Builds a unit normal from the angles: azimuth turns in the xy-plane from +x, dip tilts
	 * toward +z. D is then chosen so the plane passes through the stored center. Example: azimuth
	 * 90 and dip 0 give a normal of about (0,1,0); with center (2,1,1), D = -1.
	 */
	private void ClipUpdateRotation(){
		int cindex = _clipGroup._current_plane;
		Point3f center = _clipGroup._plane[cindex]._center;
		int azi = _clipGroup._plane[cindex]._azimuth;
		double dip = _clipGroup._plane[cindex]._dip*Math.PI/180.0;
		double azf = azi*Math.PI/180.0;;
		_clipGroup._plane[cindex]._equation.x = Math.cos(dip)*Math.cos(azf);
		_clipGroup._plane[cindex]._equation.y = Math.cos(dip)*Math.sin(azf);
		_clipGroup._plane[cindex]._equation.z = Math.sin(dip);
		_clipGroup._plane[cindex]._equation.w = -(_clipGroup._plane[cindex]._equation.x*center.x +
												_clipGroup._plane[cindex]._equation.y*center.y +
												_clipGroup._plane[cindex]._equation.z*center.z);
	}
	
	/**
	 * An off plane has clipping disabled and its polygon hidden. An on plane with unchanged
	 * geometry clips if _clip is set and shows its polygon only when not clipping. When geometry
	 * changed, the enable and visibility steps are skipped and only the rebuild below runs.
	 */
	private void drawClip(int index){
		if (!_clipGroup._plane[index]._on){
			  _cliper.setEnable(index, false);
			_clipGroup.setVisible(index, false);
		} else if (_clipGroup._plane[index]._on && !_clipGroup._plane[index]._geomChanged) {
			  _cliper.setEnable(index, _clipGroup._plane[index]._clip);
			_clipGroup.setVisible(index, !_clipGroup._plane[index]._clip);
		}
		// Geometry that was not live at the last rebuild is rewritten on every call, so a hidden
		// polygon is current once it is added back.
		if(_clipGroup._plane[index]._geomChanged || !_clipGroup._plane[index]._alive)
		{
			// Every slot of the shared normal array holds the same vector, so this sets the front
			// normals, and the negate further on flips all of them for the back face. The front
			// arrays must be written before that negate.
			_plane_normals[0].set((float)_clipGroup._plane[index]._equation.x, (float)_clipGroup._plane[index]._equation.y, (float)_clipGroup._plane[index]._equation.z);
			_clipGroup._indexTrianglef[index].setCoordinateIndices(0, _clipGroup._plane[index]._indice);
			_clipGroup._indexTrianglef[index].setCoordinates(0, _clipGroup._plane[index]._vertex);
			_clipGroup._indexTrianglef[index].setNormals(0, _plane_normals);
			_plane_normals[0].negate();
			_clipGroup._indexTriangleb[index].setCoordinates(0, _clipGroup._plane[index]._vertex);
			_clipGroup._indexTriangleb[index].setCoordinateIndices(0, _clipGroup._plane[index]._indice);
			_clipGroup._indexTriangleb[index].setNormals(0, _plane_normals);
			// The ModelClip equation is updated only on rebuild, so it stays in step with the
			// drawn polygon.
			_cliper.setPlane(index, _clipGroup._plane[index]._equation);
			_clipGroup._plane[index]._geomChanged = false;
			_clipGroup._plane[index]._alive = _clipGroup._indexTriangleb[index].isLive();
		}
	}
	/**
	 * Keeps the edit radio buttons exclusive. Switching planes clears the old button; the old
	 * plane stays on only if its clip box is checked, and is redrawn (hidden) only when it is not.
	 */
	private void ClipEditCallback(int index, JToggleButton tg){
		if (_clipGroup._last_but != null && _clipGroup._last_but != tg){
			//Unselect the last button:
			_clipGroup._last_but.getModel().setSelected(false);
			//Turn off display of the last plane:
			_clipGroup._plane[_clipGroup._current_plane]._on = _clipBut[_clipGroup._current_plane].isSelected();
			if (!_clipBut[_clipGroup._current_plane].isSelected()){
				drawClip(_clipGroup._current_plane);
			}
		}
		// A newly selected plane becomes current: sliders are enabled, all fields are filled (part
		// 6) and the plane is turned on so that its polygon is shown.
		if (tg.getModel().isSelected()){
			_clipGroup._last_but = tg;
			_clipGroup._current_plane = index;
			ClipSetAllSensitive(true);
			ClipSetAllTextValues(index, 6);
			_clipGroup._plane[index]._on = true;
		}else{
			// Deselecting keeps the plane on only if its clip box is checked, and leaves
			// _current_plane unchanged.
			_clipGroup._plane[index]._on = _clipBut[index].isSelected();
			_clipGroup._last_but = null;
			ClipSetAllSensitive(false);
		}
		drawClip(index);
	}
	
	/**
	 * Unchecking leaves the plane on while it is still being edited. Example: checked gives _on
	 * and _clip true, so drawClip enables clipping and hides the polygon.
	 */
	private void ClipEnableCallback(int index, JToggleButton tg){
		if (!tg.isSelected()){
			_clipGroup._plane[index]._on = _editBut[index].isSelected();;
		} else {
			_clipGroup._plane[index]._on = true;
		}
		_clipGroup._plane[index]._clip = tg.getModel().isSelected();;
		drawClip(index);
	}
	/**
	 * Detaching _sl while sliders are set from code stops setValue from firing
	 * MoveClipPlaneCallback and changing the plane again. Each detach must be followed by an
	 * attach on every return path.
	 */
	private void setAllSliderListener(boolean v){
		if (v){
			_rotSlider[0].addChangeListener(_sl);
			_rotSlider[1].addChangeListener(_sl);
			_trSlider[0].addChangeListener(_sl);
			_trSlider[1].addChangeListener(_sl);
			_trSlider[2].addChangeListener(_sl);
		} else {
			_rotSlider[0].removeChangeListener(_sl);
			_rotSlider[1].removeChangeListener(_sl);
			_trSlider[0].removeChangeListener(_sl);
			_trSlider[1].removeChangeListener(_sl);
			_trSlider[2].removeChangeListener(_sl);
		}
	}
	/**
	 * A negative index (no current plane) does nothing. Index 6 blanks everything. Otherwise the
	 * equation fields are always refreshed; part below 3 or 6 refreshes translation, and part 4 or
	 * 6 refreshes rotation. Part 3 (azimuth) therefore leaves both slider groups alone.
	 */
	private void ClipSetAllTextValues(int index, int part){
		if (index < 0) return;
		setAllSliderListener(false);
		if (index == 6){
			_trTField[0].setText("  ");
			_trTField[1].setText("  ");
			_trTField[2].setText("  ");
			_eqField[0].setText("  ");
			_eqField[1].setText("  ");
			_eqField[2].setText("  ");
			_eqField[3].setText("  ");
			_trSlider[0].setValue(50);
			_trSlider[1].setValue(50);
			_trSlider[2].setValue(50);
			_rotSlider[0].setValue(0);
			_rotSlider[1].setValue(0);
			setAllSliderListener(true);
			return;
		}
		_eqField[0].setText(Float.toString((float)_clipGroup._plane[index]._equation.x));
		_eqField[1].setText(Float.toString((float)_clipGroup._plane[index]._equation.y));
		_eqField[2].setText(Float.toString((float)_clipGroup._plane[index]._equation.z));
		_eqField[3].setText(Float.toString((float)_clipGroup._plane[index]._equation.w));
		if (part < 3 || part == 6){
			Point3f center = _clipGroup._plane[index]._center;
			_trTField[0].setText(Float.toString(center.x));
			_trTField[1].setText(Float.toString(center.y));
			_trTField[2].setText(Float.toString(center.z));
		}
		if ((part > 3 && part < 5)|| part == 6){
			// A normal along ±z has no defined azimuth, so the azimuth slider is disabled at a dip
			// of ±90.
			if (_clipGroup._plane[index]._dip != 90 && _clipGroup._plane[index]._dip != -90){
				_rotSlider[0].setEnabled(true);
			} else {
				_rotSlider[0].setEnabled(false);
			}
			_rotSlider[0].setValue(_clipGroup._plane[index]._azimuth);
			_rotSlider[1].setValue(_clipGroup._plane[index]._dip);
		}
		if (part < 3 || part == 6){
			Point3f center = _clipGroup._plane[index]._center;
			// Center as a percentage of the box along x, clamped to 0..100. Example: x 0..8 and
			// center.x 6 give 75.
			int cd_x = (int)((center.x - _clipGroup._lp.x)*100/(_clipGroup._up.x - _clipGroup._lp.x));
			if (cd_x > 100){
				cd_x = 100;
			} else  if (cd_x < 0){
				cd_x = 0;
			}
			_trSlider[0].setValue(cd_x);
			int cd_y = (int)((center.y - _clipGroup._lp.y)*100/(_clipGroup._up.y - _clipGroup._lp.y));
			if (cd_y > 100){
				cd_y = 100;
			} else  if (cd_y < 0){
				cd_y = 0;
			}
			_trSlider[1].setValue(cd_y);
			int cd_z = (int)((center.z - _clipGroup._lp.z)*100/(_clipGroup._up.z - _clipGroup._lp.z));
			if (cd_z > 100){
				cd_z = 100;
			} else  if (cd_z < 0){
				cd_z = 0;
			}
			_trSlider[2].setValue(cd_z);
		}
		setAllSliderListener(true);
	}
	
	/**
	 * Enables only the translation slider for the current plane's own axis (planes 0 and 1 use X,
	 * 2 and 3 use Y, 4 and 5 use Z). With no current plane none is enabled, while both rotation
	 * sliders follow v. ClipSetAllTextValues may disable azimuth again afterwards.
	 */
	private void ClipSetAllSensitive(boolean v){
		for (int i = 0; i < 4; i++) {
			_eqField[i].setEditable(false);
		}
		int i = 6;
		if (_clipGroup._current_plane == 0 || _clipGroup._current_plane == 1)
	    	i = 0;
		else
		if (_clipGroup._current_plane == 2 || _clipGroup._current_plane == 3)
	    	i = 1;
		else
		if (_clipGroup._current_plane == 4 || _clipGroup._current_plane == 5)
	    	i = 2;
		for (int j = 0; j < 3; j++){
			if (v && j == i){
				_trSlider[j].setEnabled(v);
				_trTField[j].setEditable(false);
			} else {
				_trSlider[j].setEnabled(false);
				_trTField[j].setEditable(false);
			}
		}
		_rotSlider[0].setEnabled(v);
		_rotSlider[1].setEnabled(v);
	}
	
	/**
	 * Per-plane state. _on means shown or active, _clip means clipping requested, the saved fields
	 * are the Apply/OK snapshot used by Cancel, and _center is the point the plane is moved and
	 * rotated about.
	 */
	private class ClipPlaneData{
		protected  boolean _on = false;		            /*  is current clip plane on */
		protected  boolean _savedOn = false;			/*  was previous clip plane on */
		protected  boolean _clip = false;			    /*  current position clip or not */
		protected  boolean _savedClip = false;		    /*  previous position clip or not */
		protected  boolean _geomChanged = false;	       /*  geometry has changed */
		/**
		 * Starts true and is reset to the back geometry's liveness after each rebuild in drawClip.
		 */
		protected  boolean _alive = true;
		protected  Vector4d _equation;
		protected  Vector4d _savedEquation;
		protected  int _dip = 0;						/* plane dips */
		protected  int _azimuth = 0;					/* plane azimuth */
		protected  Point3f _center = null;
		/**
		 * Six slots, enough for the polygon where a plane crosses a box; findPlaneVerts fills
		 * unused slots with the last real vertex.
		 */
		protected  Point3f[] _vertex;
		/**
		 * Allocated once by producePlaneIndice with 12 entries (four fan triangles), since the
		 * vertex count is fixed at 6.
		 */
		protected  int[]   _indice = null;
		
		protected ClipPlaneData(){
			_center = new Point3f(0,0,0);
			_vertex = new Point3f[6];
			_vertex[0] = new Point3f();
			_vertex[1] = new Point3f();
			_vertex[2] = new Point3f();
			_vertex[3] = new Point3f();
			_vertex[4] = new Point3f();
			_vertex[5] = new Point3f();
		}
	}
	
	/**************************************************************************************************/
	/**************************************************************************************************/
	/**************************************************************************************************/

	private class ClipGroup{
		/**
		 * Root of the plane visuals; it is attached under the clipper's root group.
		 */
		private TransformGroup _transformG;
		private ClipPlaneData[] _plane = null;   /* Array of current clip planes */
		private int _current_plane = -1;		   /*  index of the current plane */
		private JToggleButton _last_but = null;
		private Point3d _lp;       /*  lower point of the current cropping   polyhedron */
		private Point3d _up;       /*  upper point */
		/**
		 * Shared with resetClipper, which overwrites these vectors in place.
		 */
		private Vector3d[] _corner;
		/**
		 * Scratch vectors reused by several methods. findIntersection returns _direction itself,
		 * so its result must be copied before the next call.
		 */
		private Vector3d _direction = new Vector3d();
		private Vector3d _normal = new Vector3d();
		private Vector3d _cross = new Vector3d();

		private Vector3d _tmp_vector = new Vector3d();
		private Vector3d _projection = new Vector3d();
	
		/**
		 * Per-vertex bitmask of the two box faces that meet at the edge the vertex came from;
		 * findPlaneVerts uses it to order vertices around the polygon.
		 */
		private int[] _key;
		private Shape3D _shape3df;
		private Shape3D _shape3db;
		private IndexedTriangleArray[] _indexTrianglef = new IndexedTriangleArray[6];
		private IndexedTriangleArray[] _indexTriangleb = new IndexedTriangleArray[6];
		
		/**
		 * Adding is skipped when the front geometry is already live, so it is never added twice.
		 * Removal is always attempted.
		 */
		protected void setVisible(int index, boolean v){
			if (v){
				if (_indexTrianglef[index].isLive()) return;
		        _shape3df.addGeometry(_indexTrianglef[index]);
		        _shape3db.addGeometry(_indexTriangleb[index]);
			} else {
		        _shape3df.removeGeometry(_indexTrianglef[index]);
		        _shape3db.removeGeometry(_indexTriangleb[index]);
			}
		}
		
		/**
		 * Builds the box from the bounds with the same flat-axis padding as resetClipper. It then
		 * creates the planes, their front and back geometry, and a light scoped to this group.
		 * createPlane must run before createGeomitry, which reads the vertices and indices it
		 * fills.
		 */
		protected void initialize(BoundingBox bb){
			_key = new int[6];
			_transformG = new TransformGroup();
			_lp = new Point3d();
			_up = new Point3d();
			bb.getLower(_lp);
			bb.getUpper(_up);
			Point3d shap = new Point3d(_lp);
			shap.sub(_up);
			shap.absolute();
			double max;
			if(shap.x > shap.y) max = shap.x;
			else max = shap.y;
			if (shap.z > max) max = shap.z;
			if(shap.x/max < 0.0001) {
				_lp.x -= (max/2);
				_up.x += (max/2);
			}
			if(shap.y/max < 0.0001){
				_lp.y -= (max/2);
				_up.y += (max/2);
			}
			if(shap.z/max < 0.0001){
				_lp.z -= (max/2);
				_up.z += (max/2);
			}	
			_corner = new Vector3d[8];
			_corner[0] = new Vector3d(_lp.x, _up.y, _up.z);
			_corner[1] = new Vector3d(_up.x, _up.y, _up.z);
			_corner[2] = new Vector3d(_up.x, _lp.y, _up.z);
			_corner[3] = new Vector3d(_lp.x, _lp.y, _up.z);
			_corner[4] = new Vector3d(_lp.x, _up.y, _lp.z);
			_corner[5] = new Vector3d(_lp.x, _lp.y, _lp.z);
			_corner[6] = new Vector3d(_up.x, _lp.y, _lp.z);
			_corner[7] = new Vector3d(_up.x, _up.y, _lp.z);
			_plane = createPlane(_corner);
	
			_shape3df = createShape3DWithAppearance(true);
			_shape3db = createShape3DWithAppearance(false);
			for (int i=0; i<6; i++){
				_indexTrianglef[i] = createGeomitry(i, true);
				_indexTriangleb[i] = createGeomitry(i, false);
			}
			_transformG.addChild(_shape3df);
			_transformG.addChild(_shape3db);
			_light = new AmbientLight(true, new Color3f(1,1,1));
			_light.setCapability(AmbientLight.ALLOW_INFLUENCING_BOUNDS_WRITE);
			_light.setInfluencingBounds(bb);
			_light.addScope(_transformG);
			_transformG.addChild(_light);
	    }
		/**
		 * The front shape culls back faces and is red, and the back shape culls front faces and is
		 * blue. Each plane therefore looks red from the side its normal points to and blue from
		 * the other side. The polygon offset separates the back shape from the front one in depth.
		 */
		private Shape3D createShape3DWithAppearance(boolean front){
			Shape3D shape3D = new Shape3D();
			shape3D.setCapability(Shape3D.ALLOW_BOUNDS_READ);
			shape3D.setCapability(Shape3D.ALLOW_BOUNDS_WRITE);
			shape3D.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
			// Geometry read/write capabilities allow setVisible to add and remove geometry while
			// the shape is live.
			shape3D.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
			shape3D.setCapability(Shape3D.ALLOW_LOCAL_TO_VWORLD_READ);
			shape3D.setPickable(false);
			Appearance apr = new Appearance();
			ColoringAttributes cattr = new ColoringAttributes();
			cattr.setShadeModel(ColoringAttributes.SHADE_FLAT);
			apr.setColoringAttributes(cattr);
			PolygonAttributes pattr = new PolygonAttributes();
			pattr.setBackFaceNormalFlip(false);
			pattr.setPolygonMode(PolygonAttributes.POLYGON_FILL);
			if (front){
				pattr.setCullFace(PolygonAttributes.CULL_BACK);
			}else{
				pattr.setCullFace(PolygonAttributes.CULL_FRONT);
				pattr.setPolygonOffset(0.1F); 
			}
			apr.setPolygonAttributes(pattr);
			Material mat;
			if (!front){
				mat = new Material(new Color3f(0.0f,0.0f,1.0f), 
			    			new Color3f(0.0f,0.0f,0.0f), 	
							new Color3f(0.0f,0.0f,1.0f), 
						   	new Color3f(0.0f,0.0f,0.7f), 140.0f);
			}else{
				mat = new Material(new Color3f(1.0f,0.0f,0.0f), 
			                       new Color3f(0.0f,0.0f,0.0f), 
					               new Color3f(1.0f,0.0f,0.0f), 
						           new Color3f(0.7f,0.0f,0.0f), 140.0f);
			}
			mat.setLightingEnable(true);
			apr.setMaterial(mat);
			
			RenderingAttributes ratt = new RenderingAttributes();
			ratt.setCapability(RenderingAttributes.ALLOW_DEPTH_ENABLE_READ);
			apr.setRenderingAttributes(ratt);
			shape3D.setAppearance(apr);
			return shape3D;
		}
		/**
		 * Vertex count is 6 and index count is the 12 from producePlaneIndice. The back copy gets
		 * the negated normal. The write capabilities let drawClip rewrite coordinates, indices and
		 * normals after the geometry goes live.
		 */
		protected IndexedTriangleArray createGeomitry(int index, boolean front){
			Vector3f norm = new Vector3f((float)_plane[index]._equation.x, (float)_plane[index]._equation.y, (float)_plane[index]._equation.z);
			if (!front) norm.negate();
			_plane_normals = new Vector3f[_plane[index]._vertex.length];
			Arrays.fill(_plane_normals, norm);
			IndexedTriangleArray indexTriangle = new IndexedTriangleArray((_plane[index]._vertex.length),
						 IndexedTriangleArray.COORDINATES | IndexedTriangleArray.NORMALS | IndexedTriangleArray.USE_COORD_INDEX_ONLY,
						 (_plane[index]._indice.length));
	     	indexTriangle.setCapability(IndexedTriangleArray.ALLOW_INTERSECT);
	     	indexTriangle.setCapability(IndexedTriangleArray.ALLOW_COORDINATE_INDEX_WRITE);
	   		indexTriangle.setCapability(IndexedTriangleArray.ALLOW_COORDINATE_WRITE);
	    	indexTriangle.setCapability(IndexedTriangleArray.ALLOW_NORMAL_WRITE);
	   		indexTriangle.setCapability(IndexedTriangleArray.ALLOW_COUNT_WRITE);
		
	    	indexTriangle.setCoordinates(0, _plane[index]._vertex);
	    	indexTriangle.setCoordinateIndices(0, _plane[index]._indice);
			indexTriangle.setNormals(0, _plane_normals);
			return indexTriangle;
		}
		/**
		 * Starting equations match reasetAllEquations: each plane sits a quarter of the box extent
		 * inside its face.
		 */
		private ClipPlaneData[] createPlane(Vector3d[] corners ){
			_plane = new ClipPlaneData[6];
			for (int i=0; i<6; i++){
				_plane[i] = new ClipPlaneData();
			}
			//Pos X
			_plane[0]._equation = new Vector4d(1.0,0,0,-_up.x + ((_up.x - _lp.x)/4));
		
			//Neg X
			_plane[1]._equation = new Vector4d(-1.0,0,0,_lp.x + ((_up.x - _lp.x)/4));
		
			//Pos Y
			_plane[2]._equation = new Vector4d(0,1.0,0,-_up.y + ((_up.y - _lp.y)/4));
		
			//Neg Y
			_plane[3]._equation = new Vector4d(0,-1.0,0,_lp.y + ((_up.y - _lp.y)/4));
		
			//Pos Z
			_plane[4]._equation = new Vector4d(0,0,1.0,-_up.z + ((_up.z - _lp.z)/4));
		
			//Neg Z
			_plane[5]._equation = new Vector4d(0,0,-1.0,_lp.z + ((_up.z - _lp.z)/4));;
		
			for (int i = 0; i < 6; i++){
				// A new ClipPlaneData has _on false, so the saved equation is always set here.
				if (!_plane[i]._on){
					//Save equation
					_plane[i]._savedEquation = new Vector4d(_plane[i]._equation);
				}
				// Order matters: vertices first, then indices (whose winding is tested on those
				// vertices), then the orientation from _clippCenter, then the center taken from
				// vertex 0.
				findPlaneVerts(corners, i);
				producePlaneIndice(i);
				_plane[i]._dip = ComputeClipDip(_plane[i]);
				_plane[i]._azimuth = ComputeClipAzimuth(_plane[i]._equation);
				ClipPolygonCenter(i, _plane[i]);
			}
			return _plane;
		}
	
		/**
		 * Intersects the plane with the twelve box edges: the four edges around each z face, then
		 * the four vertical edges. Each hit is tagged with the two faces that meet at its edge.
		 * Bit 0 is the upper-z face, bit 5 the lower-z face, and bits 1 to 4 the faces y=upper,
		 * x=upper, y=lower and x=lower.
		 */
		protected void findPlaneVerts(Vector3d[] corners, int index){
			int n = 0;
			Point3f[] vert = null;
			vert = _plane[index]._vertex;
			Vector3d p = null;
			Arrays.fill(_key,0);
			for (int j=0; j<2; j++){/*        Each outer face*/
				for (int i = 0; i < 4; i++){       /*   Each side */
					// Edge 3 wraps back to the face's first corner to close the loop.
					if (i == 3){
						p = findIntersection(corners[i+j*4],corners[0+j*4], index);
					} else {
						p = findIntersection(corners[i+j*4],corners[(i+1)+j*4], index);
					}
					if (p != null){
						vert[n].set(p);
						if (j == 0){
							_key[n] = 1 | (1<<(1+i));
						} else {
							_key[n] = (1<<5) | (1<<(4-i));
						}
						n++;
					}
				}
			}
			p = findIntersection(corners[7],corners[1], index);/* Vertical edge */
			if (p != null){
				vert[n].set(p);
				_key[n] = 2 | 4;
				n++;
			}
			p = findIntersection(corners[6],corners[2], index);/* Vertical edge */
			if(p != null){
				vert[n].set(p);
				_key[n] = 4 | 8;
				n++;
			}
			p = findIntersection(corners[5],corners[3], index);/* Vertical edge */
			if (p != null){
				vert[n].set(p);
				_key[n] = 8 | 16;
				n++;
			}
			p = findIntersection(corners[4],corners[0], index);/* Vertical edge */
			if (p != null){
				vert[n].set(p);
				_key[n] = 2 | 16;
				n++;
			}
			// When no edge is crossed, a whole box face normal to the plane's axis is used. It is
			// chosen by comparing the plane center with corner 0 on that axis.
			if (n == 0){
				switch(index){
					case 0 :
					case 1 : if (_plane[index]._center.x == corners[0].x){
								 vert[0].set(corners[0]);
								 vert[1].set(corners[3]);
								 vert[2].set(corners[5]);
								 vert[3].set(corners[4]);
								 n = 4;
							 }else{
								 vert[0].set(corners[1]);
								 vert[1].set(corners[2]);
								 vert[2].set(corners[6]);
								 vert[3].set(corners[7]);
								 n = 4;
							 }
							 break;
					case 2 :
					case 3 : if (_plane[index]._center.y == corners[0].y){
								 vert[0].set(corners[0]);
								 vert[1].set(corners[4]);
								 vert[2].set(corners[7]);
								 vert[3].set(corners[1]);
								 n = 4;
							 }else{
								 vert[0].set(corners[2]);
								 vert[1].set(corners[3]);
								 vert[2].set(corners[5]);
								 vert[3].set(corners[6]);
								 n = 4;
							 }
							 break;
					case 4 :
					case 5 : if (_plane[index]._center.z == corners[0].z){
								 vert[0].set(corners[0]);
								 vert[1].set(corners[1]);
								 vert[2].set(corners[2]);
								 vert[3].set(corners[3]);
								 n = 4;
							 }else{
								 vert[0].set(corners[4]);
								 vert[1].set(corners[5]);
								 vert[2].set(corners[6]);
								 vert[3].set(corners[7]);
								 n = 4;
							 }
							 break;
					}
			}
			// Orders the vertices into a loop: for each position from 2, the first later vertex
			// that shares a face with the previous one is swapped in. _key[0] serves as the swap
			// temporary, since the search from position 2 never reads it.
			for (int i = 2; i < n; i++){
				for (int j = i; j < n; j++){
					if ((_key[i - 1]&_key[j]) != 0){
						_tmp_vector.set(vert[i]);//The swap:
						vert[i].set(vert[j]);
						vert[j].set(_tmp_vector);
						_key[0] = _key[i];
						_key[i] = _key[j];
						_key[j] = _key[0];
						break;
					}
				}
			}
			// Example: four hits leave slots 4 and 5 equal to vertex 3, so the extra fan triangles
			// collapse to zero area.
			for (int i = n; i < 6; i++){		//Fill the remaining entries
				vert[i].set(vert[n - 1]);  //with the last vertex
			}
		}
	
		/**
		 * Points the normal away from the box center, then returns its elevation asin(z/|n|) in
		 * degrees, truncated toward zero. Example: the initial +Z plane has the center below it,
		 * so (0,0,1) is kept and the dip is 90; the -Z plane gives -90.
		 */
		protected int ComputeClipDip(ClipPlaneData pdata){
			double len;
			double theta = 0;
			Vector4d eq = pdata._equation;
			//Dip:
			// set up normal pointing out the bottom 
			if (eq.x*_clippCenter.x + eq.y*_clippCenter.y + eq.z*_clippCenter.z + eq.w >= 0){
				_projection.set(-eq.x,-eq.y,-eq.z);
			}else{
				_projection.set(eq.x,eq.y,eq.z);
			}
		
			len = _projection.z/_projection.length();
			// Clamping keeps rounding beyond ±1 from making asin return NaN.
			if (len > 1){
				len = 1;
			} else if (len < -1){
				len = -1;
			}
			theta = Math.asin(len);
	
			theta = (theta*180)/Math.PI;
			return (int)theta;
		}
	
		/**
		 * Orients the normal away from the box center like the dip, drops z, and takes acos of x
		 * over the xy length. A negative y of the stored equation turns this into 360 minus the
		 * angle. Example: the initial planes give 0, 180, 90 and 270 for +X, -X, +Y and -Y.
		 */
		protected int ComputeClipAzimuth(Vector4d eq){
			double len;
			double theta = 0;
			//Azimuth:
			if (eq.x*_clippCenter.x + eq.y*_clippCenter.y + eq.z*_clippCenter.z + eq.w >= 0){
				_projection.set(-eq.x,-eq.y,0.0 );
			}else{
				_projection.set(eq.x,eq.y,0.0);
			}
			len = _projection.length();
		
			// For a normal along ±z the projection is zero and its x of 0 is used, giving 90, the
			// azimuth of both Z planes.
			if (len == 0){
				len = _projection.x;
			} else {
				len = _projection.x/len;
			}
			if (len > 1){
				len = 1;
			} else  if (len < -1){
				len = -1;
			}
			theta = Math.acos(len);
		
			theta = (theta*180)/Math.PI;
			if (eq.y < 0){
				theta = 360 - theta;/* Check y for the correct theta value*/
			}
			return (int)theta;
		}
	
		/**
		 * Builds a fan of triangles around vertex 5, which after padding is the last real vertex:
		 * (0,1,5), (1,2,5), (2,3,5), (3,4,5). If the first triangle does not wind with the plane
		 * normal, every triangle is flipped by swapping its first two indices.
		 */
		private void producePlaneIndice(int index){
			_normal.set(_plane[index]._equation.x,_plane[index]._equation.y,_plane[index]._equation.z);
		
			int num = _plane[index]._vertex.length - 2;
			
			if (_plane[index]._indice == null){
				_plane[index]._indice = new int[num * 3];
			}
		
			for (int i = 0; i < num; i++){
				_plane[index]._indice[i * 3 + 0] = 0 + i;
				_plane[index]._indice[i * 3 + 1] = 0 + i + 1;
				_plane[index]._indice[i * 3 + 2] = num+1;//last vertex
			}
			if (GeomIsCCW(_plane[index]._vertex[num + 1], _plane[index]._vertex[0], _plane[index]._vertex[1], _normal) == false){
				for (int i = 0; i < num; i++){
					_plane[index]._indice[i * 3 + 0] = 0 + i +1;
					_plane[index]._indice[i * 3 + 1] = 0 + i;
				}
			}
		}
		/**
		 * Returns true when the normal is within 0.1 radian (about 5.7 degrees) of (p1-p)×(p2-p).
		 * It overwrites the _direction and _tmp_vector scratch vectors.
		 */
		private boolean GeomIsCCW(Point3f p,  Point3f p1, Point3f p2, Vector3d n){
			Vector3d as = _direction;
			Vector3d at = _tmp_vector;
			as.set(p1.x - p.x, p1.y - p.y, p1.z - p.z);
			at.set(p2.x - p.x, p2.y - p.y, p2.z - p.z);
			_cross.cross(as,at);
			double a = n.angle(_cross);
			if (a > 0.1){/* Normal is not on this plane*/
				return false;
			}else  {
				return true;
			}
		}
		/**
		 * The center is the box center with the plane's own axis coordinate taken from vertex 0.
		 * For a plane still normal to its axis this point lies on the plane. Example: plane 0 at
		 * x=6 gets the center (6, cy, cz).
		 */
		protected void ClipPolygonCenter(int index, ClipPlaneData pdata){
			pdata._center.set(_clippCenter);
			switch(index){
				case 0 :
				case 1 : pdata._center.x = pdata._vertex[0].x;
						 break;
				case 2 :
				case 3 : pdata._center.y = pdata._vertex[0].y;
						 break;
				case 4 :
				case 5 : pdata._center.z = pdata._vertex[0].z;
						 break;
			}
		}
		/**
		 * Solves for t along p→p1, with the intersection at p + t·(p1-p); an edge parallel to the
		 * plane gives null. Negative t is rejected here and t above 1 by the bounds test. Example:
		 * edge (0,0,0)→(8,0,0) against x-6=0 gives t = 0.75 and the point (6,0,0).
		 */
		private Vector3d findIntersection(Vector3d p, Vector3d p1, int index){
			double t;
			_direction.set(p1.x-p.x,p1.y-p.y,p1.z-p.z);
			_normal.set(_plane[index]._equation.x ,_plane[index]._equation.y ,_plane[index]._equation.z);
			double denom = _direction.dot(_normal);
			if (denom != 0){
				t = -(_plane[index]._equation.w + p.dot(_normal))/denom;
				if (t >= 0){
					_direction.scaleAdd(t, p);   /* Intersects, compute vec*/
					if (isBetownOfTwoPoints(_direction, p, p1)){
						return _direction;
					}
				}
			}
			return null;
		}
	
		/**
		 * Bounds are inclusive, so a plane through a box corner is reported by each edge that ends
		 * there.
		 */
		private boolean isBetownOfTwoPoints(Vector3d p, Vector3d p1, Vector3d p2){
			/* Check if a passed point in on a passed line segment, by seeing         */
			/* if it is within the bounding box of the finite line segment.           */
			if (((p.x < p2.x)&&(p.x < p1.x))||((p.x >p2.x)&&(p.x > p1.x))){
				return false;
			}else if (((p.y < p2.y)&&(p.y < p1.y))||((p.y >p2.y)&&(p.y > p1.y))){
				return false;
			}else if (((p.z < p2.z)&&(p.z < p1.z))||((p.z >p2.z)&&(p.z > p1.z))){
				return false;
			} else{
				return true;
			}
		}
		protected TransformGroup getTransformGroup(){
			return _transformG;
		}
	}
	
}
