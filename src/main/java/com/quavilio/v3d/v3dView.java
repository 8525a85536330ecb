package com.quavilio.v3d;

import com.quavilio.v3d.event.v3dViewEvent;
import com.quavilio.v3d.event.v3dViewListener;
import com.quavilio.v3d.internal.v3dInternalViewHelper;
import com.quavilio.v3d.light.v3dLight;
import com.quavilio.v3d.model.v3dContainer;
import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.image.TextureLoader;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.media.j3d.Background;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.swing.JOptionPane;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A v3dView object defines the viewing properties (e.g., background color, uses
 * of axes, etc.) for the associated v3dContainer objects.
 * 
 */

public class v3dView {

	/**
	 * Source of the canvas, view creator and universe used below. dispose() sets it to null, after
	 * which every other method here throws NullPointerException.
	 */
	private v3dInternalViewHelper _viewHelper = null;
	/**
	 * One event object is reused for every notification, so listeners receive the same instance
	 * each time.
	 */
	private v3dViewEvent viewEvent = new v3dViewEvent();

	/**
	 * Modes passed to redraw(); this class does not check them.
	 */
	public final static int DRAW_SOLID = 90;
	public final static int DRAW_OUTLINE = 91;
	public final static int DRAW_NONE = 92;

	/**
	 * Bit flags. X, Y and Z combine with |, e.g. X_UNIT_SCALE | Z_UNIT_SCALE = 5, and
	 * ALL_UNIT_SCALE = 1 | 2 | 4 = 7. NO_UNIT_SCALE has its own bit, 8.
	 */
	public final static int X_UNIT_SCALE = 1;
	public final static int Y_UNIT_SCALE = 2;
	public final static int Z_UNIT_SCALE = 4;
	public final static int NO_UNIT_SCALE = 8;
	public final static int ALL_UNIT_SCALE = 7;

	/**
	 * Holds the mode of the last redraw(); DRAW_SOLID until redraw is first called.
	 */
	private int _redraw_mode = DRAW_SOLID;
	private v3dAxis axis = null;

	/**
	 * Null until the first setBackgroundColor, or the first setBackgroundImage with a non-null
	 * url, creates it.
	 */
	private Background _background = null;

	/**
	 * Scratch objects shared by addRotation and setRotation; each call overwrites them.
	 */
	private Transform3D trans = new Transform3D();
	private Matrix4f rotation = new Matrix4f();

	/**
	 * Creates a default v3dView object;
	 */
	public v3dView() {
		super();
		_viewHelper = new v3dInternalViewHelper();
	}

	public v3dView(v3dContainer container) {
		super();
		_viewHelper = new v3dInternalViewHelper();
		addContainer(container);
	}

	public v3dView(Window window) {
		super();
		_viewHelper = new v3dInternalViewHelper(window);
	}

	/**
	 * Returns whether the stereo enable property is true or false;
	 */
	public boolean isStereo() {
		return _viewHelper.getCanvas3D().getStereoEnable();
	}

	/**
	 * Sets the stereo enable property of the associated Canvas3D;
	 */
	public void setStereoEnable(boolean enable) {
		_viewHelper.getCanvas3D().setStereoEnable(enable);
	}

	public Object getViewHelper() {
		return _viewHelper;
	}

	/**
	 * Gets the current transformation matrix from the scene to viewer.
	 * 
	 * @param theMatrix
	 *            OUTPUT
	 */
	public void getViewerTransformMatrix(Matrix4f theMatrix) {
		// A fresh transform on each call; only theMatrix is written back to the caller.
		Transform3D tmp = new Transform3D();
		_viewHelper.getViewCreator().getAllTransform(tmp);
		tmp.get(theMatrix);
	}

	/**
	 * Adds a v3dContainer object to be renderred.
	 */
	public void addContainer(v3dContainer container) {
		_viewHelper.addContainer(container);
	}

	/**
	 * This method removes the given v3dContainer object from the list.
	 */
	public void removeContainer(v3dContainer container) {
		// A null container is ignored.
		if (container == null) {
			return;
		}
		_viewHelper.removeContainer(container);
	}

	/**
	 * Returns whether its associated canvas3D is active or not;
	 */
	public boolean isActive() {
		return _viewHelper.isActive();
	}

	/**
	 * Returns whether its associated canvas3D is drawing or not;
	 */
	public boolean isDrawing() {
		return _viewHelper.isDrawing();
	}

	public void render() {
		_viewHelper.render();
	}

	/**
	 * Returns the canvas 3D object(especially useful when the view is created
	 * with a window object because the canvas object can be added to some GUI
	 * container as a component);
	 */
	public Canvas3D getCanvas3D() {
		return _viewHelper.getCanvas3D();
	}

	/**
	 * Sets whether the head light attached to the viewing rotation object is enabled.
	 */
	public void setHeadLightEnable(boolean enable) {
		_viewHelper.getViewCreator().setHeadLightEnable(enable);
	}

	/**
	 * Adds a light object to the Scene.
	 */
	public void addLight(v3dLight light) {
		_viewHelper.getViewCreator().addLight(light);
	}

	/**
	 * Removes a light object from the Scene.
	 */
	public void removeLight(v3dLight light) {
		_viewHelper.getViewCreator().removeLight(light);
	}

	/**
	 * Gets the axis object holding the axes settings;
	 */
	public v3dAxis getAxis() {
		return axis;
	}

	/**
	 * Sets the axis based on the incoming instance of v3dAxis and attaches it
	 * to this view;
	 */
	public void setAxis(v3dAxis axis) {
		this.axis = axis;
		// axis must not be null; it is stored before being attached to this view.
		this.axis.attachView(this);
	}
	
	

	/**
	 * Adds a rotation rotating about the given axis by a given angle;
	 * 
	 * @param theAxis
	 *            - Coordinate system in which to rotate
	 * @param theAngle
	 *            - In RADIANS
	 * 
	 */
	public void addRotation(Vector3f theAxis, float theAngle) {
		_viewHelper.getViewCreator().addRotation(theAxis, theAngle);
		// Read the resulting scene transform back, so the event carries the total rotation, not
		// just this increment.
		_viewHelper.getViewCreator().getTGForSceneMouse().getTransform(trans);
		trans.get(rotation);
		
		viewEvent.set(rotation, v3dViewEvent.UPDATE_ROTATION);
		_viewHelper.notifyViewListener(viewEvent);

	}

	/***
	 * This method rotates the scene about the given axis by the given angle.
	 * 
	 * @param theAxis
	 *            - Coordinate system in which to rotate
	 * @param theAngle
	 *            - In RADIANS
	 */
	public void setRotation(Vector3f theAxis, float theAngle) {
		_viewHelper.getViewCreator().setRotation(theAxis, theAngle);
		_viewHelper.getViewCreator().getTGForSceneMouse().getTransform(trans);
		trans.get(rotation);
		
		viewEvent.set(rotation, v3dViewEvent.UPDATE_ROTATION);
		_viewHelper.notifyViewListener(viewEvent);
	}

	/***
	 * This method applies an additional scaling transformation to the scene;
	 * ignored unless all components are positive.
	 * 
	 * @param scale
	 *            - a Vector3f whose values are positive.
	 */
	public void addScale(Vector3f scale) {
		// All three components must be strictly positive; e.g. (1, 0, 2) is dropped without
		// notice.
		if (scale.x > 0.0f && scale.y > 0.0f && scale.z > 0.0f) {
			_viewHelper.addScale(scale);
		}
	}

	/**
	 * Returns the current scale transform on the scene.
	 */
	public Vector3f getScale() {
		return _viewHelper.getScale();
	}

	/**
	 * Sets the scale of the scene; ignored unless all components are positive.
	 * 
	 * @param scale
	 *            - a Vector3f whose values are positive.
	 */
	public void setScale(Vector3f scale) {
		if (scale.x > 0.0f && scale.y > 0.0f && scale.z > 0.0f) {
			_viewHelper.setScale(scale);
		}
	}

	/**
	 * Adds a translation to the viewer;
	 * 
	 * @param theVector
	 *            - Vector3f to represent translation
	 */
	public void addTranslation(Vector3f theVector) {
		_viewHelper.getViewCreator().addTranslation(theVector);
	}

	/**
	 * Sets the translation of the viewer;
	 * 
	 * @param theVector
	 *            - Vector3f to represent the location
	 */
	public void setTranslation(Vector3f theVector) {
		_viewHelper.getViewCreator().setTranslation(theVector);
	}

	/**
	 * Sets the cursor of the view;
	 * 
	 * @param cursor
	 *            a non-null Cursor object;
	 */
	public void setCursor(Cursor cursor) {
		_viewHelper.getCanvas3D().setCursor(cursor);
	}

	/**
	 * Resets orientation of the viewer to initial settings;
	 */
	public void resetOrientation() {
		_viewHelper.getViewCreator().resetOrientation();
	}

	/**
	 * Sets the length of the unit for each coordinate; for example, (1,2,0.5)
	 * indicates the X axis is measured in m, Y axis in 2 m, and Z axis in 0.5m;
	 * 
	 * @param xUnit
	 * @param yUnit
	 * @param zUnit
	 */
	public void setUnitScales(float xUnit, float yUnit, float zUnit) {
		_viewHelper.getViewCreator().setUnitScale(xUnit, yUnit, zUnit);
		Vector3f result = new Vector3f();
		// Read the stored unit scale back instead of reusing the arguments, so listeners see what
		// the view creator kept.
		_viewHelper.getViewCreator().getUnitScale(result);
		
		viewEvent.set(result, v3dViewEvent.UPDATE_UNIT_SCALE);
		_viewHelper.notifyViewListener(viewEvent);
	}

	/**
	 * Redraws the container objects in the given mode.
	 * 
	 * @param mode
	 *            must be one of DRAW_SOLID, DRAW_OUTLINE, and DRAW_NONE.
	 */
	public void redraw(int mode) {
		_viewHelper.redraw(mode);
		// Stored only after the helper's redraw returns; the value itself is not checked.
		_redraw_mode = mode;
	}

	/**
	 * Returns the mode used in the latest redraw();
	 */
	public int getRedrawMode() {
		return _redraw_mode;
	}

	public void addBGToRoot(BranchGroup bg) {
		_viewHelper.getViewCreator().getRoot().addChild(bg);
	}

	/**
	 * Call this method when the view is no longer of interest. Note that after
	 * invoking this method, the instance itself still exists; it's just that
	 * its references are removed. So it is important to avoid invoking any
	 * method of any v3dView instance that has already been disposed.
	 */
	public void dispose() {
		// A second call does nothing.
		if (_viewHelper != null) {
			_viewHelper.dispose();
			_viewHelper = null;
		}
	}

	/**
	 * Sets the perspective property--either perspective or parallel;
	 * 
	 * @param isPerspective
	 */
	public void setPerspectiveProjection(boolean isPerspective) {
		_viewHelper.setProjection(isPerspective);
	}

	/**
	 * Returns whether the projection property is true(perspective) or
	 * false(parallel);
	 */
	public boolean getPerspectiveProjection() {
		return _viewHelper.isPerspective();
	}

	/**
	 * Gets the boundary of this view into the two given points;
	 * 
	 * @param pos
	 *            OUTPUT
	 * @param neg
	 *            OUTPUT
	 */
	public void getBoundary(Point3f pos, Point3f neg) {
		_viewHelper.getBoundary(pos, neg);
	}

	/**
	 * Sets the boundary of this view and updates the view.
	 * 
	 * @param min
	 *            each coordinate constitutes the smallest value of each dimemsion;
	 * @param max
	 *            each coordinate constitutes the largest value of each
	 *            dimemsion; They both cannot be NULL; the min point cannot be
	 *            greater than the max point(each coordinate taken into
	 *            account), otherwise nothing is changed.
	 */
	public void setBoundary(Point3f min, Point3f max) {
		if (min != null && max != null) {
			// Equal coordinates pass, so a flat box with min.z == max.z is accepted.
			if (min.x > max.x || min.y > max.y || min.z > max.z) {
				return;
			}
		} else {
			return;
		}
		_viewHelper.setBoundary(min, max);
		// Apply the new bounds to the scene right away.
		_viewHelper.updateView();
	}

	/**
	 * Set the boolean value that indicates whether setting boundary of this
	 * view is enable.
	 * 
	 * @param enable
	 *            must be true/false
	 */
	public void enableBoundarySetting(boolean enable) {
		_viewHelper.enableBoundarySetting(enable);
	}

	/**
	 * Return whether the boundary setting is enable;
	 */
	public boolean isEnableBoundarySetting() {
		return _viewHelper.isEnableBoundarySetting();
	}

	/**
	 * Gets the background color of the View.
	 */
	public Color3f getBackgroundColor() {
		// Black is reported while no background exists yet.
		Color3f c = new Color3f(0f, 0f, 0f);
		if (_background != null) {
			_background.getColor(c);
		}
		return c;
	}

	/**
	 * Sets the background color.
	 * 
	 * @param c
	 *            cannot be NULL;
	 */
	public void setBackgroundColor(Color3f c) {
		// invoked when it has already been created
		if (_background != null) {
			_background.setColor(c);

			// If user data is present, it is cast to MouseRotate and removed from the root. The
			// image is then cleared so the plain color shows.
			if (_background.getUserData() != null) {
				MouseRotate b = (MouseRotate) _background.getUserData();
				_viewHelper.getViewCreator().getRoot().removeChild(b);
			}
			
			_background.setImage(null);

		} else {
			// The first call builds the Background with this color.
			createBackground(c);
		}
	}

	/**
	 * Sets the background image;
	 * 
	 * @param url
	 */
	public void setBackgroundImage(URL url) {
		// if nothing specified
		if (url == null && _background == null) {
			return;
		}

		// if user intends to remove a texture image from the background that's
		// having
		else if (url == null && _background != null) {
			_background.setImage(null);
		} else { // set a texture image to the background
			// if a background has not been created
			if (_background == null) {
				// The image needs a Background node to hold it; black is the color created with
				// it.
				Color3f c = new Color3f(0f, 0f, 0f);
				createBackground(c);
			}

			TextureLoader t = new TextureLoader(url, "RGB", TextureLoader.BY_REFERENCE, getCanvas3D());
			_background.setImage(t.getImage());

		}
	}

	/**
	 * Creates a background branch of the figure;
	 */
	private void createBackground(Color3f c) {
		// Create the background object and its bounds
		_background = new Background(c);

		// Java 3D rejects setCapability on a live or compiled node, so every capability is set
		// before the background joins the root.
		_background.setCapability(Background.ALLOW_COLOR_READ);
		_background.setCapability(Background.ALLOW_COLOR_WRITE);
		_background.setCapability(Background.ALLOW_IMAGE_READ);
		_background.setCapability(Background.ALLOW_IMAGE_WRITE);
		_background.setCapability(Background.ALLOW_GEOMETRY_READ);
		_background.setCapability(Background.ALLOW_GEOMETRY_WRITE);
		_background.setCapability(Background.ALLOW_APPLICATION_BOUNDS_READ);
		_background.setCapability(Background.ALLOW_APPLICATION_BOUNDS_WRITE);

		// disable the mouse interactions with the background figure
		_background.setPickable(false);

		// scale the image to fill the entire Canvas; so each draw call will
		// stretch all the pixels of the image to fill the entire Canvas.
		_background.setImageScaleMode(Background.SCALE_FIT_ALL);

		// Set the bounds for this background
		BoundingBox _backgroundBounds = new BoundingBox(new Point3d(-1, -1,
				-1), new Point3d(1, 1, 1));

		// The background applies only where the viewer's activation region meets this box from
		// (-1, -1, -1) to (1, 1, 1).
		_background.setApplicationBounds(_backgroundBounds);

		// add the background figure into the virtual universe;
		if (!_viewHelper.getViewCreator().getRoot().isLive()) {
			_viewHelper.getViewCreator().getRoot().addChild(_background);
		} else {
			// A live root is detached, given the background, then added to the universe again as a
			// branch graph.
			_viewHelper.getViewCreator().getRoot().detach();
			_viewHelper.getViewCreator().getRoot().addChild(_background);
			_viewHelper.getUniverse().addBranchGraph(_viewHelper.getViewCreator().getRoot());
		}

	}

	/**
	 * Saves the image of the canvas;
	 * 
	 * @param filename
	 *            where to output;
	 * @param clipWhiteSpaces
	 *            whether to remove white space on four sides of the image.
	 */
	public boolean printImage(String filename, boolean clipWhiteSpaces) {

		return _viewHelper.printImage(filename, clipWhiteSpaces);

	}

	/**
	 * Returns the image of the canvas3D;
	 */
	public BufferedImage getImage() {
		return _viewHelper.getImage();
	}

	/**
	 * Sets the head light color;
	 * 
	 * @param c
	 *            NONNULL;
	 */
	public void setHeadLightColor(Color3f c) {
		_viewHelper.getViewCreator().setHeadLightColor(c);
	}

	/**
	 * Sets the head light direction;
	 * 
	 * @param x
	 * @param y
	 * @param z
	 */
	public void setHeadLightDirection(float x, float y, float z) {
		_viewHelper.getViewCreator().setHeadLightDirection(x, y, z);
	}

	/**
	 * Gets the unit scaling policy;
	 */
	public int getUnitScalingPolicy() {
		return _viewHelper.getPolicy();
	}

	/**
	 * Sets the unit scaling policy with one of the following:
	 * X_UNIT_SCALE,Y_UNIT_SCALE,Z_UNIT_SCALE,NO_UNIT_SCALE,ALL_UNIT_SCALE
	 * 
	 * @param unitScaling
	 *            should be one of above;
	 */
	public void setUnitScalingPolicy(int unitScaling) {
		_viewHelper.updateViewScaling(unitScaling);
	}

	/**
	 * Adds a v3dViewListener;
	 */
	public void addViewListener(v3dViewListener listener) {
		_viewHelper.addViewListener(listener);
	}

	/**
	 * Removes a v3dViewListener;
	 */
	public void removeViewListener(v3dViewListener listener) {
		_viewHelper.removeViewListener(listener);
	}

	/**
	 * Shows the Canvas3D property stored under the given key.
	 */
	public void checkProperties(String key) {
		java.util.Map dict = getCanvas3D().queryProperties();
		// A key missing from the canvas property map shows a dialog with null content.
		Object ob = dict.get(key);
		// Blocks until the user closes the dialog; with a null parent it has no owner window.
		JOptionPane.showMessageDialog(null, ob, key,
				JOptionPane.INFORMATION_MESSAGE);
	}
}
