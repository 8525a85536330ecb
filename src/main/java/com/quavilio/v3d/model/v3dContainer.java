package com.quavilio.v3d.model;

import com.quavilio.v3d.event.v3dContainerEvent;
import com.quavilio.v3d.event.v3dContainerListener;
import com.quavilio.v3d.event.v3dShapeEvent;
import com.quavilio.v3d.event.v3dShapeListener;

import java.util.AbstractList;
import java.util.ArrayList;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * v3dContainer is a container class which contains another <CODE>v3dContainer</CODE>
 * instance or <CODE>v3dShape</CODE> instances.
 *
 * @see com.quavilio.v3d.model.v3dShape
 */
public class v3dContainer extends v3dNode implements v3dContainerListener,
		v3dShapeListener {

	/**
	 * Transient, and null until the first child is added.
	 */
	private transient ArrayList _objList = null;
	private ArrayList _objListeners = null;
	private boolean _isAttach = true;

	private TransformGroup _transformG = null;
	private Transform3D ownTf3d = new Transform3D();
	private Transform3D oriTemp = new Transform3D();
	private Transform3D current = new Transform3D();

	private Vector3d oriScale = new Vector3d();
	// check the container's transform has been changed or not.
	private boolean orientationChanged = false;
	private Point3d poLower = new Point3d();
	private Point3d poUpper = new Point3d();
	public v3dContainer() {
		super();
		_info = createInfo();
		// Starts with a NaN box, meaning empty.
		updateBoundary(null, null);
	}

	private void addShape(v3dShape shape) {
		if (shape == null)
			return;

		if (_objList == null)
			_objList = new ArrayList();

		if (_objList.contains(shape))
			return;

		_objList.add(shape);

		shape.addShapeListener(this);

		if (!_transformG.isLive())
			_transformG.addChild((Switch) ((Object[]) shape.getInfo())[0]);
		else {
			BranchGroup bg = (BranchGroup) ((Object[]) _info)[0];
			// While live, this branch is detached first, so the switch is added to a graph that is
			// not live. It is then re-added under each parent container below.
			bg.detach();
			_isAttach = false;
			_transformG.addChild((Switch) ((Object[]) shape.getInfo())[0]);

			for (int i = 0; i < _objListeners.size(); i++) {
				if (_objListeners.get(i) instanceof v3dContainer) {
					// The parent's info[0] is a BranchGroup whose child 0 is its transform group
					// (see createInfo), so this hangs this branch under every parent container.
					// _isAttach ends true only if one was found.
					TransformGroup trans = ((TransformGroup) ((BranchGroup) ((Object[]) ((v3dContainer) _objListeners
							.get(i)).getInfo())[0]).getChild(0));
					trans.addChild(bg);

					_isAttach = true;
				}
			}
		}

		if (shape.getBoundAutoUpdate()) {
			Point3d[] bounds = shape.getBoundary();
			updateBoundary(bounds[0], bounds[1]);
		}

		notifyContainerListener(new v3dContainerEvent(this, v3dContainerEvent.INSERT_SHAPE, shape));

		if (_transformG.isLive())
			_isAttach = true;
	}

	protected void addShape(int index, v3dShape shape) {
		// Replaces an existing slot, so the list must exist and the index must be within its size.
		// There is no duplicate check or boundary update.
		Object old = _objList.set(index, shape);
		if (old instanceof v3dShape)
			((v3dShape) old).removeShapeListener(this);
		shape.addShapeListener(this);

		if (!_transformG.isLive()) {
			if (old instanceof v3dShape)
				_transformG.removeChild((Switch) ((Object[]) ((v3dShape) old).getInfo())[0]);
			_transformG.addChild((Switch) ((Object[]) shape.getInfo())[0]);
		} else {
			BranchGroup bg = (BranchGroup) ((Object[]) _info)[0];
			bg.detach();
			_isAttach = false;

			if (old instanceof v3dShape)
				_transformG.removeChild((Switch) ((Object[]) ((v3dShape) old).getInfo())[0]);
			_transformG.addChild((Switch) ((Object[]) shape.getInfo())[0]);

			for (int i = 0; i < _objListeners.size(); i++) {
				if (_objListeners.get(i) instanceof v3dContainer) {
					TransformGroup trans = ((TransformGroup) ((BranchGroup) ((Object[]) ((v3dContainer) _objListeners
							.get(i)).getInfo())[0]).getChild(0));
					trans.addChild(bg);

					_isAttach = true;
				}
			}
		}

		notifyContainerListener(new v3dContainerEvent(this, v3dContainerEvent.INSERT_SHAPE, shape));
	}

	private void removeShape(v3dShape shape) {
		if (!_objList.contains(shape))
			return;

		_objList.remove(shape);
		_objList.trimToSize();

		shape.removeShapeListener(this);

		if (!_transformG.isLive())
			_transformG.removeChild((Switch) ((Object[]) shape.getInfo())[0]);
		else {
			BranchGroup bg = (BranchGroup) ((Object[]) _info)[0];
			bg.detach();
			_isAttach = false;

			_transformG.removeChild((Switch) ((Object[]) shape.getInfo())[0]);

			for (int i = 0; i < _objListeners.size(); i++) {
				if (_objListeners.get(i) instanceof v3dContainer) {
					TransformGroup trans = ((TransformGroup) ((BranchGroup) ((Object[]) ((v3dContainer) _objListeners
							.get(i)).getInfo())[0]).getChild(0));
					trans.addChild(bg);

					_isAttach = true;
				}
			}
		}

		if (shape.getBoundAutoUpdate())
			resetBoundary();

		notifyContainerListener(new v3dContainerEvent(this, v3dContainerEvent.REMOVE_SHAPE, shape));
	}

	private void addContainer(v3dContainer container) {
		if (container == null)
			return;

		if (_objList == null)
			_objList = new ArrayList();

		if (_objList.contains(container))
			return;

		_objList.add(container);
		container.addContainerListener(this);

		// A hidden container is still recorded and listened to, but it is not put into the graph,
		// adds no bounds and sends no event.
		if (container.isVisible()) {
			Object[] info = (Object[]) container.getInfo();
			_transformG.addChild(((BranchGroup) info[0]));

			container.attach(true);

			Point3d[] bounds = container.getBoundary();
			updateBoundary(bounds[0], bounds[1]);

			notifyContainerListener(new v3dContainerEvent(this, v3dContainerEvent.INSERT_CONTAINER, container));
		}
	}

	private void removeContainer(v3dContainer container) {
		if (!_objList.remove(container))
			return;

		container.removeContainerListener(this);
		((BranchGroup) ((Object[]) container.getInfo())[0]).detach();
		container.attach(false);
		resetBoundary();
		notifyContainerListener(new v3dContainerEvent(this, v3dContainerEvent.REMOVE_CONTAINER, container));
	}

	public void addChild(v3dNode child) {
		if (child == null)
			return;

		if (child instanceof v3dContainer)
			addContainer((v3dContainer) child);
		else if (child instanceof v3dShape)
			addShape((v3dShape) child);
	}

	public void removeChild(v3dNode child) {

		if (child == null)
			return;

		// Any child that is not a container is cast to v3dShape, so other v3dNode types fail here.
		if (child instanceof v3dContainer)
			removeContainer((v3dContainer) child);
		else
			removeShape((v3dShape) child);

	}

	public AbstractList getListenerList() {
		if (_objListeners == null)
			_objListeners = new ArrayList();

		// Returns the internal list itself, so a caller's changes affect this container.
		return _objListeners;
	}

	public AbstractList getObjectList() {
		if (_objList == null)
			_objList = new ArrayList();

		return _objList;
	}

	/**
	 * get the model's orientation.
	 */
	public Matrix4f getOrientation() {
		// This local shadows the field, so the returned matrix is a fresh object the caller may
		// change.
		Transform3D ownTf3d = new Transform3D();
		Matrix4f orientation = new Matrix4f();
		_transformG.getTransform(ownTf3d);

		ownTf3d.get(orientation);
		return orientation;
	}

	/**
	 * If called with false, this method sets the visibility of this
	 * <CODE>v3dContainer</CODE> instance to <CODE>false</CODE>. If called with
	 * true, this method sets the visibility of this <CODE>v3dContainer</CODE>
	 * instance to <CODE>true</CODE>.
	 *
	 * @param visible
	 *            The new value of the container's visibility.
	 */
	public void setVisible(boolean visible) {
		if (isVisible() == visible)
			return;

		super.setVisible(visible);

		BranchGroup branch = (BranchGroup) ((Object[]) _info)[0];

		if (visible) {
			// With no listeners the visible flag has already changed, but the branch stays
			// detached and _isAttach is unchanged.
			if (_objListeners == null)
				return;

			_isAttach = false;

			// Only the first parent container receives the branch. If there is none, listeners get
			// UPDATE_VISIBILITY with an empty message instead.
			for (int i = 0; i < _objListeners.size(); i++) {
				if (_objListeners.get(i) instanceof v3dContainer) {
					TransformGroup trans = ((TransformGroup) ((BranchGroup) ((Object[]) ((v3dContainer) _objListeners
							.get(i)).getInfo())[0]).getChild(0));

					trans.addChild(branch);
					_isAttach = true;
					break;
				}
			}

			if (!_isAttach)
				notifyContainerListener(new v3dContainerEvent(this, v3dContainerEvent.UPDATE_VISIBILITY, ""));
		} else {
			branch.detach();
			_isAttach = false;
		}
	}

	/**
	 *
	 * Add a particular listener object to the listener list. A notification
	 * event is sent to all the listeners, when <CODE>updateContainer</CODE>
	 * method is called.
	 *
	 * @see com.quavilio.v3d.event.v3dContainerListener
	 */
	public void addContainerListener(v3dContainerListener listener) {
		if (_objListeners == null)
			_objListeners = new ArrayList();

		if (_objListeners.contains(listener))
			return;

		_objListeners.add(listener);
	}

	/**
	 *
	 * Remove a particular listener object from the listener list.
	 *
	 * @see com.quavilio.v3d.event.v3dContainerListener
	 */
	public void removeContainerListener(v3dContainerListener listener) {
		if ((listener == null) || (_objListeners == null))
			return;

		_objListeners.remove(listener);
		_objListeners.trimToSize();
	}

	/**
	 * Notifies each member of the listener list that something has happened.
	 *
	 * @see com.quavilio.v3d.event.v3dContainerEvent
	 * @see com.quavilio.v3d.event.v3dContainerListener
	 */
	protected void notifyContainerListener(v3dContainerEvent e) {
		if (e == null)
			return;

		// Set for every UPDATE_ORIENTATION event this container sends, including those forwarded from
		// child containers in updateContainer. It is never cleared, so boundary reads keep
		// applying the transform from then on.
		if (e.getID() == v3dContainerEvent.UPDATE_ORIENTATION)
			orientationChanged = true;

		if (_objListeners == null)
			return;

		for (int i = 0; i < _objListeners.size(); i++)
			((v3dContainerListener) _objListeners.get(i)).updateContainer(e);
	}

	/**
	 * This method is implemented from the <CODE>v3dShapeListener</CODE>
	 * interface. It can be used to detect whenever <CODE>v3dShape</CODE>
	 * instances are updated.
	 *
	 * @see com.quavilio.v3d.event.v3dShapeListener
	 */
	public void updateShape(v3dShapeEvent e) {
		if (e == null)
			return;

		int id = e.getID();
		// UPDATE_GEOMETRY rebuilds the box from all children, SELECTED is only forwarded, and other ids are
		// dropped.
		if (id == v3dShapeEvent.UPDATE_GEOMETRY) {
			resetBoundary();
			notifyContainerListener(new v3dContainerEvent(this, id, e
					.getSource()));
		} else if (id == v3dShapeEvent.SELECTED)
			notifyContainerListener(new v3dContainerEvent(this, id, e
					.getSource()));
	}

	public void addRotation(Vector3f axis, float angle) {
		// angle is given in degrees
		AxisAngle4f ax4f = new AxisAngle4f(axis.x, axis.y, axis.z, angle
				* 0.017453292F);
		// Perform the rotation
		oriTemp.setIdentity();
		// The angle was multiplied by pi/180, so 90 degrees becomes about 1.5708 radians.
		oriTemp.setRotation(ax4f);

		_transformG.getTransform(current);
		// This reads the translation, with oriScale used as scratch. Pre-multiplying rotates about
		// the parent origin and would swing the translation too, so it is restored afterwards.
		// Translation (1,0,0) under 90 degrees about z would become (0,1,0); restoring keeps
		// (1,0,0).
		current.get(oriScale);

		current.mul(oriTemp, current);
		current.setTranslation(oriScale);
		_transformG.setTransform(current);

		notifyContainerListener(new v3dContainerEvent(this, v3dContainerEvent.UPDATE_ORIENTATION, null));
	}

	public void setRotation(Vector3f axis, float angle) {
		// angle is given in degrees
		AxisAngle4f ax4f = new AxisAngle4f(axis.x, axis.y, axis.z, angle
				* 0.017453292F);

		_transformG.getTransform(current);
		current.setRotation(ax4f);
		_transformG.setTransform(current);

		notifyContainerListener(new v3dContainerEvent(this, v3dContainerEvent.UPDATE_ORIENTATION, null));
	}

	public void setRotation(Matrix4f ori) {

		ownTf3d.set(ori);
		_transformG.setTransform(ownTf3d);

		notifyContainerListener(new v3dContainerEvent(this, v3dContainerEvent.UPDATE_ORIENTATION, null));
	}

	/**
	 * This method is used to modify the model's orientation with a 4 * 4
	 * matrix.
	 *
	 * @param ori
	 *            The new value of the container's orientation.
	 */

	public void setOrientation(Matrix4f ori) {
		_transformG.setTransform(new Transform3D(ori));

		notifyContainerListener(new v3dContainerEvent(this, v3dContainerEvent.UPDATE_ORIENTATION, null));
	}

	public void addScale(Vector3f scale) {

		// A component that is zero, negative or NaN rejects the whole call, and no event is sent.
		if (!(scale.x > 0 && scale.y > 0 && scale.z > 0))
			return;

		_transformG.getTransform(current);

		current.getScale(oriScale);

		// Scale compounds per axis: (2,2,2) times (0.5,1,3) gives (1,2,6).
		oriScale.x *= scale.x;
		oriScale.y *= scale.y;
		oriScale.z *= scale.z;

		current.setScale(oriScale);

		_transformG.setTransform(current);

		notifyContainerListener(new v3dContainerEvent(this, v3dContainerEvent.UPDATE_ORIENTATION, null));
	}

	/**
	 * This method is used to modify the model's scale.
	 *
	 * @param scale
	 *            The new value of the container's scale.
	 */

	public void setScale(Vector3f scale) {
		if (!(scale.x > 0 && scale.y > 0 && scale.z > 0))
			return;

		oriScale.set(scale);

		_transformG.getTransform(current);

		current.setScale(oriScale);

		_transformG.setTransform(current);

		notifyContainerListener(new v3dContainerEvent(this, v3dContainerEvent.UPDATE_ORIENTATION, null));
	}

	public void addTranslation(Vector3f transit) {

		oriScale.set(transit);

		// Perform the translation
		oriTemp.setIdentity();
		oriTemp.setTranslation(oriScale);

		_transformG.getTransform(current);

		// Pre-multiplying by a pure translation adds the offset in the parent's frame, whatever
		// this container's rotation or scale. (1,0,0) plus (0,2,0) gives (1,2,0).
		current.mul(oriTemp, current);
		_transformG.setTransform(current);

		notifyContainerListener(new v3dContainerEvent(this, v3dContainerEvent.UPDATE_ORIENTATION, null));
	}

	/**
	 * This method is used to modify the model's translation.
	 *
	 * @param transit
	 *            The new value of the container's translation.
	 */

	public void setTranslation(Vector3f transit) {

		_transformG.getTransform(current);

		current.setTranslation(transit);
		_transformG.setTransform(current);

		notifyContainerListener(new v3dContainerEvent(this, v3dContainerEvent.UPDATE_ORIENTATION, null));
	}

	/**
	 * Returns true if this container contains no items. This method returns
	 * false if the container has not been initialized.
	 */

	public boolean isEmpty() {

		if (_objList == null)
			return false;

		return _objList.isEmpty();
	}

	/**
	 * This method is called by the constructor to create the information of
	 * the model.
	 *
	 * @see v3dShape
	 */
	private Object createInfo() {

		// Info is a one-element array whose [0] is this BranchGroup, with the transform group as
		// its child 0. addShape, setVisible and parent containers rely on that layout.
		BranchGroup inf = new BranchGroup();
		inf.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		inf.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		inf.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		inf.setCapability(BranchGroup.ALLOW_DETACH);
		inf.setCapability(BranchGroup.ALLOW_BOUNDS_READ);

		_transformG = new TransformGroup();
		_transformG.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		_transformG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		_transformG.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
		_transformG.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		_transformG.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);

		inf.addChild(_transformG);
		return (new Object[] { inf });
	}

	public void addUserGroup(BranchGroup group) {
		// The group is not put in _objList, so it counts toward no boundary and is not removed by
		// dispose.
		group.setPickable(false);
		_transformG.addChild(group);
	}

	private void updateBoundary(Point3d lo, Point3d up) {
		if (lo == null || up == null) {
			_lowerBound.set(Double.NaN, Double.NaN, Double.NaN);
			_upperBound.set(Double.NaN, Double.NaN, Double.NaN);
			return;
		}

		// NaN in the lower x marks an empty box, so the first real box is copied, not merged.
		// Merging (0,0,0)-(1,1,1) with (-1,0.5,0)-(0.5,2,1) gives (-1,0,0)-(1,2,1).
		if (Double.isNaN(_lowerBound.x)) {
			_lowerBound.set(lo);
			_upperBound.set(up);
			return;
		}

		// A NaN corner fails every comparison, so it never changes a box that already holds
		// numbers.
		if (_lowerBound.x > lo.x)
			_lowerBound.x = lo.x;
		if (_upperBound.x < up.x)
			_upperBound.x = up.x;
		if (_lowerBound.y > lo.y)
			_lowerBound.y = lo.y;
		if (_upperBound.y < up.y)
			_upperBound.y = up.y;
		if (_lowerBound.z > lo.z)
			_lowerBound.z = lo.z;
		if (_upperBound.z < up.z)
			_upperBound.z = up.z;
	}

	private void resetBoundary() {
		if (_objList == null)
			return;

		int len = _objList.size();
		// Rebuilt from scratch because merging can only grow the box, while removals can shrink
		// it.
		updateBoundary(null, null);
		Point3d[] pts = null;

		for (int i = 0; i < len; i++) {
			if (_objList.get(i) instanceof v3dContainer) {
				// A container whose list was never created reports not empty. Its NaN box either
				// leaves the result empty or is ignored.
				if (((v3dContainer) _objList.get(i)).isEmpty())
					continue;

				pts = ((v3dContainer) _objList.get(i)).getBoundary();
				updateBoundary(pts[0], pts[1]);
			} else if (_objList.get(i) instanceof v3dShape) {
				pts = ((v3dShape) _objList.get(i)).getBoundary();
				updateBoundary(pts[0], pts[1]);
			}
		}
	}

	/**
	 * Returns the lower and upper 3D coordinates of the model's bounding box.
	 *
	 * @param lo
	 *            3D coordinate of the lower corner of the model's bounding box.
	 * @param up
	 *            3D coordinate of the upper corner of the model's bounding box.
	 */
	public void getBoundary(Point3f lo, Point3f up) {

		lo.set(_lowerBound);
		up.set(_upperBound);

		// All eight corners are mapped and the box around them is taken, so lo <= up. A 90
		// degree turn about z maps (0,0,0)-(2,1,0) to lo (-1,0,0) and up (0,2,0).
		if (orientationChanged) {
			_transformG.getTransform(oriTemp);
			Point3d l = new Point3d(lo);
			Point3d u = new Point3d(up);
			transformBox(oriTemp, l, u);
			lo.set(l);
			up.set(u);

			float temp;

			if (lo.x > up.x) {
				temp = lo.x;
				lo.x = up.x;
				up.x = temp;
			}

			if (lo.y > up.y) {
				temp = lo.y;
				lo.y = up.y;
				up.y = temp;
			}

			if (lo.z > up.z) {
				temp = lo.z;
				lo.z = up.z;
				up.z = temp;
			}
		}
	}

	private void transformBox(Transform3D t, Point3d lo, Point3d up) {
		double x0 = lo.x, y0 = lo.y, z0 = lo.z;
		double x1 = up.x, y1 = up.y, z1 = up.z;
		Point3d p = new Point3d();

		for (int i = 0; i < 8; i++) {
			p.set((i & 1) == 0 ? x0 : x1, (i & 2) == 0 ? y0 : y1,
					(i & 4) == 0 ? z0 : z1);
			t.transform(p);
			if (i == 0) {
				lo.set(p);
				up.set(p);
			} else {
				lo.set(Math.min(lo.x, p.x), Math.min(lo.y, p.y), Math.min(lo.z, p.z));
				up.set(Math.max(up.x, p.x), Math.max(up.y, p.y), Math.max(up.z, p.z));
			}
		}
	}

	/**
	 * Returns the lower and upper 3D coordinates of the model's bounding box.
	 * Point3d[0] - lower, Point3d[1] - upper
	 */
	public Point3d[] getBoundary() {

		poLower.set(_lowerBound);
		poUpper.set(_upperBound);

		if (orientationChanged) {
			_transformG.getTransform(oriTemp);
			transformBox(oriTemp, poLower, poUpper);

			double temp;

			if (poLower.x > poUpper.x) {
				temp = poLower.x;
				poLower.x = poUpper.x;
				poUpper.x = temp;
			}

			if (poLower.y > poUpper.y) {
				temp = poLower.y;
				poLower.y = poUpper.y;
				poUpper.y = temp;
			}

			if (poLower.z > poUpper.z) {
				temp = poLower.z;
				poLower.z = poUpper.z;
				poUpper.z = temp;
			}
		}

		// The returned points are the shared poLower and poUpper fields, so the next call
		// overwrites what an earlier caller holds.
		return new Point3d[] { poLower, poUpper };
	}

	/**
	 * If you call this method with <CODE>true</CODE>, model's boundary will
	 * actively be updated when the model changed. If you call this method with
	 * <CODE>false</CODE>, it will not be updated.
	 *
	 * @param autoUpdate
	 *            autoUpdate or not
	 */
	public void setBoundAutoUpdate(boolean autoUpdate) {
		// When the only listener is not a container, auto update is forced on whatever is passed,
		// and no event is sent.
		if (_objListeners != null && _objListeners.size() == 1
				&& !(_objListeners.get(0) instanceof v3dContainer)) {
			super.setBoundAutoUpdate(true);
			return;
		}

		super.setBoundAutoUpdate(autoUpdate);

		// UPDATE_VISIBILITY with a message starting with "U" makes parent containers rebuild their boxes.
		if (autoUpdate)
			notifyContainerListener(new v3dContainerEvent(this, v3dContainerEvent.UPDATE_VISIBILITY, "Update"));

	}

	/**
	 * For memory management, call this method when you remove the model and do
	 * not use any more.
	 */
	public void disposeAll() {

		if (_objList == null)
			_objList = new ArrayList();

		Object[] shapes = null;

		// Children are detached directly, with no removal events or boundary rebuilds, and the
		// list is dropped before the loop.
		shapes = _objList.toArray();
		_objList.clear();
		_objList = null;

		v3dNode obj = null;

		for (int i = shapes.length - 1; i >= 0; i--) {
			obj = (v3dNode) shapes[i];

			if (obj != null) {
				if (obj instanceof v3dContainer) {
					((v3dContainer) obj).removeContainerListener(this);
					((BranchGroup) ((Object[]) obj.getInfo())[0])
							.detach();
					_isAttach = false;
				} else {
					((v3dShape) obj).removeShapeListener(this);
					if (!_transformG.isLive())
						_transformG.removeChild((Switch) ((Object[]) obj
								.getInfo())[0]);
					else {
						((BranchGroup) ((Object[]) _info)[0]).detach();
						_isAttach = false;
						_transformG.removeChild((Switch) ((Object[]) obj
								.getInfo())[0]);
					}
				}
			}
		}

		if (_objListeners != null) {
			Object[] obs = _objListeners.toArray();
			_objListeners.clear();
			// The list is nulled before parents call removeChild(this), so the call back into
			// removeContainerListener returns at once.
			_objListeners = null;

			for (int i = obs.length - 1; i >= 0; i--) {
				if (obs[i] instanceof v3dContainer)
					((v3dContainer) obs[i]).removeChild(this);
			}
		}

		super.dispose();
	}

	/**
	 * For memory management, call this method when you remove the model and do
	 * not use any more.
	 */
	public void dispose() {
		if (_objList != null) {
			// Going through removeChild sends a removal event per child and may rebuild the box
			// each time.
			Object[] shapes = _objList.toArray();
			for (int i = shapes.length - 1; i >= 0; i--)
				removeChild((v3dNode) shapes[i]);

			_objList.clear();
			_objList = null;
		}

		if (_objListeners != null) {
			// Iterates a copy because each parent's removeChild calls back into
			// removeContainerListener, which edits _objListeners.
			Object[] obs = _objListeners.toArray();
			for (int i = obs.length - 1; i >= 0; i--) {
				if (obs[i] instanceof v3dContainer)
					((v3dContainer) obs[i]).removeChild(this);
			}
			_objListeners.clear();
			_objListeners = null;
		}

		super.dispose();
	}

	/**
	 * Returns whether this container's scene graph branch is currently
	 * attached to a parent.
	 */
	public boolean isAttach() {
		return _isAttach;
	}

	/**
	 * This method is implemented from the <CODE>v3dContainerListener</CODE>
	 * interface. It can be used to detect whenever <CODE>v3dContainer</CODE>
	 * instances are updated.
	 *
	 * @see com.quavilio.v3d.event.v3dContainerListener
	 */
	public void updateContainer(v3dContainerEvent e) {

		int id = e.getID();

		// Removals and orientation changes can shrink the box, so it is rebuilt from all children. For geometry updates and insertions
		// a direct child's box is merged in; an event from deeper down rebuilds the box.
		if (id == v3dContainerEvent.REMOVE_CONTAINER || id == v3dContainerEvent.REMOVE_SHAPE || id == v3dContainerEvent.UPDATE_ORIENTATION) {
			if (getBoundAutoUpdate()) {
				resetBoundary();
				notifyContainerListener(e);
			}
		} else if (id == v3dShapeEvent.UPDATE_GEOMETRY || id == v3dContainerEvent.INSERT_CONTAINER || id == v3dContainerEvent.INSERT_SHAPE) {
			if (getBoundAutoUpdate()) {
				if (_objList != null && _objList.contains(e.getChild())) {
					Point3d[] bounds = ((v3dNode) e.getChild()).getBoundary();
					updateBoundary(bounds[0], bounds[1]);
				} else
					resetBoundary();
				notifyContainerListener(e);
			}
		} else if (id == v3dContainerEvent.UPDATE_VISIBILITY) {
			// Only messages starting with "U", such as the "Update" from setBoundAutoUpdate,
			// rebuild and forward. The empty message from setVisible stops here.
			String msg = (String) e.getChild();

			if (msg.startsWith("U")) {
				resetBoundary();
				notifyContainerListener(e);
			}
		} else
			notifyContainerListener(e);
	}

	private void attach(boolean flag) {
		_isAttach = flag;
	}
}
