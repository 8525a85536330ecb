/*
 * Wires the 3D viewer's toolbar buttons and menu items to view operations, and reacts to shape
 * picking. The constructor registers one shared ToolActionListener with three control groups of
 * the Viewer. It keeps the "_GeneralTool" control list, subscribes a tool listener to the picking
 * tool, and takes a snapshot of the rotation tool's starting transform. Action commands are
 * matched as strings and sent to private handlers, which change the v3dView or open editor dialogs
 * that are created on first use and reused afterwards. Picking updates enable or disable
 * "property" buttons, and a mouse release over a shape notifies the viewer and forwards the picked
 * point.
 */
package com.torvatec.powerpick.viewer3D;

import com.quavilio.v3d.editor.v3dAxisEditor;
import com.quavilio.v3d.editor.v3dClipper;
import com.quavilio.v3d.editor.v3dLightEditor;
import com.quavilio.v3d.event.v3dMouseEvent;
import com.quavilio.v3d.event.v3dToolEvent;
import com.quavilio.v3d.event.v3dToolListener;
import com.quavilio.v3d.internal.v3dInternalViewHelper;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.tool.TimePickingTool;
import com.quavilio.v3d.v3dView;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class Controller 
{
	private Viewer _viewer = null;
	private v3dLightEditor _lightEditor = null;
	private v3dAxisEditor _axisEditor = null;
	private v3dClipper _clipper = null;
	/**
	 * Controls registered under "_GeneralTool". The picking listener scans them for "property"
	 * buttons, and delete events carry them as their source.
	 */
	private ArrayList _toolButList = null;
	/**
	 * Rotation transform captured at construction. It is written back each time vertical rotation
	 * is switched on.
	 */
	private Transform3D _mouseRotTransform = null;
	
	private ToolActionListener _toolal = new ToolActionListener();

	public Controller(Viewer vw)
	{
		super();
		
		_viewer = vw;
		_viewer.setActionListener("_GeneralTool", _toolal);
		_viewer.setActionListener("_fileMenuItems", _toolal);
		_viewer.setActionListener("_viewMenuItems", _toolal);
		_toolButList = (ArrayList)_viewer.getWindowControlTable().get("_GeneralTool");
		// _v3dToolL is declared at the end of the class, but as an instance field initializer it
		// is already set before this constructor body runs.
		_viewer.getPickingTool().addToolListener(_v3dToolL);
		_mouseRotTransform = new Transform3D();
		// Reads the rotation tool's current transform into _mouseRotTransform, giving the
		// orientation that vertical rotation later restores.
		_viewer.getRotationTool().getTransform(_mouseRotTransform);
	}
	
	public Viewer getViewer()
	{
		return _viewer;
	}

	public ActionListener getToolBarListener()
	{
		return _toolal;
	}
	
	/**
	 * Class for some tool buttons and menu items
	 * 
	 */
	private class ToolActionListener implements ActionListener
	{
		/**
		 * Commands not listed below are ignored. "vertrot", "perspective" and "delete" cast the
		 * source to JButton, and "unitView" and "quickMove" cast it to JCheckBoxMenuItem, so any
		 * other source type throws ClassCastException.
		 */
		public void actionPerformed(ActionEvent e)
		{
			String command = e.getActionCommand();
			if(command.equals("vertrot")){
				handlevirticalRotation((JButton)e.getSource());
			} else if(command.equals("axis")){
				handleAxis();
			} else if(command.equals("light")){
				handleLight();
			} else if(command.equals("perspective")){
				handlePerspective((JButton)e.getSource());
			} else if(command.equals("center")){
				// Centering resets translation to the origin and applies a fixed 45-degree tilt
				// about the x axis rather than an identity rotation.
				_viewer.getView().setTranslation(new Vector3f(0F, 0F, 0F));
				_viewer.getView().setRotation(new Vector3f(1F,0F,0F), 45F);
			} else if(command.equals("clipper")){
				handleClip();
			} else if (command.equals("zoomIn")) {
				_viewer.getView().addScale(new Vector3f(1.2F, 1.2F, 1.2F));
			} else if (command.equals("zoomOut")) {
				_viewer.getView().addScale(new Vector3f(0.8F, 0.8F, 0.8F));
			} else if(command.equals("bgcolor")){
				handleBgColor();
			} else if(command.equals("bgimage")){
				handleBgImage();
			} else if(command.equals("delete")){
				handleDelete((JButton)e.getSource());
			} else if(command.equals("unitView")){
				// The checkbox state picks between scaling all units and no unit scaling.
				boolean us = ((JCheckBoxMenuItem)e.getSource()).isSelected();
				v3dView v = _viewer.getView();
				if(us) 
					v.setUnitScalingPolicy(v3dView.ALL_UNIT_SCALE); 
				else
					v.setUnitScalingPolicy(v3dView.NO_UNIT_SCALE); 
			} else if(command.equals("quickMove")){
				handleMouseTransformationMode(((JCheckBoxMenuItem)e.getSource()).isSelected());
			} else if(command.equals("exit")) {
				handleExit();
			}
		}
	}

	/**
	 * Accomplish vertical rotation
	 * 
	 * @param bt : JButton
	 */
	private void handlevirticalRotation(JButton bt) {
		// The button works as a toggle: its selected state is flipped here by hand, and the new
		// state decides the mode.
		bt.setSelected(!bt.isSelected());
		if (bt.isSelected()) {
			// Restoring the snapshot before enabling means each vertical-rotation session starts
			// from the orientation captured in the constructor, not from earlier mouse rotations.
			_viewer.getRotationTool().setTransform(_mouseRotTransform);
			_viewer.getRotationTool().setVirticalRotate(true);
		} else {
			_viewer.getRotationTool().setVirticalRotate(false);
		}
	}

	/**
	 * Accomplish mouse trans
	 * 
	 * @param select : true or false
	 */
	private void handleMouseTransformationMode(boolean select) {
		// Rotation stays DRAW_SOLID in both branches; quickMove only switches zooming and
		// translation between DRAW_SOLID and DRAW_OUTLINE.
		if (select == false) {
			_viewer.getRotationTool().setRotationMode(v3dView.DRAW_SOLID);
			_viewer.getZoomingTool().setZoomMode(v3dView.DRAW_SOLID);
			_viewer.getTanslationTool().setTranslationMode(v3dView.DRAW_SOLID);
		} else {
			_viewer.getRotationTool().setRotationMode(v3dView.DRAW_SOLID);
			_viewer.getZoomingTool().setZoomMode(v3dView.DRAW_OUTLINE);
			_viewer.getTanslationTool().setTranslationMode(v3dView.DRAW_OUTLINE);
		}
	}

	/**
	 * Action for mouse clipping 
	 *
	 */
	private void handleClip() 
	{
		// The clipper dialog is built once, owned by the frame that contains the viewer's parent
		// and bound to the root container, then shown again on later calls.
		if (_clipper == null) {
			_clipper = new v3dClipper(JOptionPane.getFrameForComponent(_viewer.getParent()));
			_clipper.setContainer(_viewer.getRootContainer());
		}
		_clipper.setVisible(true);
	}

	/**
	 * Accomplish the action of Delete
	 * 
	 * @param but : JButton
	 */
	private void handleDelete(JButton but) 
	{
		TimePickingTool tool = _viewer.getPickingTool();
		// With nothing selected, the button is left unchanged.
		if(tool.getSelectedShape() == null)
			return;
		// Flips the enabled state rather than simply disabling the button.
		but.setEnabled(!but.isEnabled());
		// Shapes whose user data is a UserShape are deleted by passing a DELETE_SHAPE event to the
		// viewer adapter; any other shape is removed directly.
		if(tool.getSelectedShape().getUserData() instanceof UserShape)
			_viewer.notifyAdapter(new ViewerEvent(_toolButList, (UserShape)tool.getSelectedShape().getUserData(), ViewerEvent.DELETE_SHAPE));
		else
			tool.getSelectedShape().remove();
	}

	// Shows the axis and its editor
	private void handleAxis() {
		if (_axisEditor == null) {
			_axisEditor = v3dAxisEditor.instance(_viewer.getView());
		}
		// The axis is made visible on every call, even if it was hidden after an earlier call.
		_viewer.getView().getAxis().setVisible(true);
		_axisEditor.setVisible(true);
	}

	/**
	 * Creates a v3dLightEditor if needed and shows it
	 *
	 */
	private void handleLight() 
	{
		if (_lightEditor == null) {
			try {
				// A failure while building the editor is only printed.
				_lightEditor = new v3dLightEditor(_viewer.getView());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		_lightEditor.setVisible(true);
	}

	/**
	 * Choose the backgroud Color
	 *
	 */
	private void handleBgColor() 
	{
		// The chooser opens at the current background color, converted from Color3f to an AWT
		// Color.
		Color c = JColorChooser.showDialog(_viewer.getParent(), 
								"color chooser", _viewer.getView().getBackgroundColor().get());
		// Cancelling the dialog yields null and leaves the background unchanged.
		if (c == null)
			return;
		_viewer.getView().setBackgroundColor(new Color3f(c));
	}

	/**
	 * Choose an image from the disk
	 *
	 */
	private void handleBgImage() 
	{
		// The dialog starts in ./data, resolved against the working directory.
		JFileChooser jfc = new JFileChooser("./data");
		jfc.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				// Directories are accepted so the user can browse into them; files pass on a
				// case-insensitive name ending of gif, jpg or jpeg.
				if (f.isDirectory()) {
					return true;
				}
				if ((!f.getName().toLowerCase().endsWith("gif")) && (!f.getName().toLowerCase().endsWith("jpg")) && (!f.getName().toLowerCase().endsWith("jpeg"))) {
					return false;
				} else {
					return true;
				}
			}

			public String getDescription() {
				return "Image File";
			}
		});
		jfc.setDialogTitle("Load image file");
		if (jfc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			return;
		File file = jfc.getSelectedFile();
		String absolute_path = file.getAbsolutePath();
		String path = absolute_path.replace('\\', '/');
		try {
			URL url = new URL("file:///" + path);
			_viewer.getView().setBackgroundImage(url);
		} catch (MalformedURLException urle) {
			// A malformed URL only prints a message; the background is unchanged.
			System.out.println("File can not found");
		}
	}

	/**
	 * Accomplish  the action of Prespective
	 * @param but : JButton
	 */
	private void handlePerspective(JButton but) {
		_viewer.getView().setPerspectiveProjection(!_viewer.getView().getPerspectiveProjection());
		// The button's selected state is flipped to mirror the projection toggle above.
		but.setSelected(!but.isSelected());
	}

	/**
	 * Destroys the viewer
	 *
	 */
	private void handleExit() {
		_viewer.destroy();
	}

	/**
	 * Maps a canvas pixel (x, y) to a point in the space below the view creator's transforms. The
	 * pixel goes to the image plate, then to virtual-world coordinates, then through the inverse
	 * of the combined view transform.
	 */
	public static Point3d convert(v3dView v3d, int x, int y) {
		Point3d point3d = new Point3d();
		Canvas3D c3d = v3d.getCanvas3D();
		c3d.getPixelLocationInImagePlate(x, y, point3d);
		Transform3D toVworld = new Transform3D();
		c3d.getImagePlateToVworld(toVworld);

		toVworld.transform(point3d);
		((v3dInternalViewHelper) v3d.getViewHelper()).getViewCreator().getAllTransform(toVworld);
		// Inverting the combined transform takes the world point back into the local coordinates
		// beneath those transforms.
		toVworld.invert();
		toVworld.transform(point3d);
		return point3d;
	}

	/**
	 * Makes a trim for the input value
	 * @param p : Point3f
	 */
	private void trim(Point3f p) 
	{
		// Truncates each coordinate toward zero at one decimal, in place: 1.27 becomes 1.2 and
		// -1.27 becomes -1.2, because the int cast drops the fraction.
		p.x = (int)(p.x * 10f) / 10f ;
		p.y = (int)(p.y * 10f) / 10f ;
		p.z = (int)(p.z * 10f) / 10f ;
	}
	
	private String createString(Point3f p) 
	{
		// The argument itself is truncated before formatting, so the caller's point changes.
		trim(p);
		return p.toString();
	}
	
	//---------------listen to mouse event------------------------
	private v3dToolListener _v3dToolL = new v3dToolListener() {
		private boolean isDragging = false;
		// Mouse position in canvas pixels at the latest MOUSE_PRESS.
		private Point pressPoint = new Point();

		public void toolUpdated(v3dToolEvent tl) {
			// Only events from a TimePickingTool are handled; all others are ignored.
			if(tl.getTool() instanceof TimePickingTool){
				TimePickingTool tool = (TimePickingTool)tl.getTool();
				v3dShape shape = tool.getSelectedShape();
				v3dMouseEvent me = (v3dMouseEvent)tool.getCurrentEvent();
				// The loop below enables each "property" button only while a shape is selected.
				for (int i = 0; i < _toolButList.size(); i++) 
				{
					if (_toolButList.get(i) instanceof JButton) 
					{
						String com1 = ((JButton) _toolButList.get(i)).getActionCommand();
						if (com1.equals("property")) 
						{
							JButton but = (JButton) _toolButList.get(i);
							but.setEnabled(shape != null);
						}
					}
				}

				// The buttons are updated before this guard, so a null selection still disables
				// every "property" button.
				if(shape == null || me == null) return;

				// On release, a wait cursor covers both the SELECT_SHAPE notification and the
				// "MoveSlice" action; the default cursor is restored afterwards.
				if (tl.getID() == v3dToolEvent.MOUSE_RELEASE) {
					_viewer.setMouseCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					_viewer.notifyAdapter(new ViewerEvent(tool, shape, ViewerEvent.SELECT_SHAPE));
					// A new Point3f copies the picked point, and it is passed inside a one-element
					// Object array as the event source.
					Point3f p = new Point3f(tool.getPickedPoint());
					_viewer.getInListener().actionPerformed(new ActionEvent(new Object[]{p},0,"MoveSlice"));
					_viewer.setMouseCursor(Cursor.getDefaultCursor());
					
				} else if (tl.getID() == v3dToolEvent.MOUSE_PRESS) {
					pressPoint.setLocation(me.getX(), me.getY());
				}
			}
		}
	};
}
