package com.quavilio.v3d.model;

import java.awt.Font;

import javax.vecmath.Color4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public abstract class v3dTextBase extends v3dShape {
	private Point3f _objPosition;

	private float _scale = 10.0f;
	private Vector3f _rotVector;
	private float _angle;

	private Font _objFont;

	private String _strText;
	
	protected Point3f[] vert = null;
	
	protected v3dTextBase(Point3f p, Font f, String text) {
		// Keeps the caller's Point3f, not a copy; changing that object later moves the text only
		// at the next createCoordinates.
		_objPosition = p;

		// Defaults: scale 10 and a π/2 turn about the x axis.
		_scale = 10.0f;
		_rotVector = new Vector3f(1.0f, 0.0f, 0.0f);
		_angle = (float) (Math.PI / 2.0);

		_objFont = f;
		_strText = text;
		
		// Runs before subclass fields are initialized, so implementations must cope with their
		// state being null.
		createCoordinates();
	}

	public void dispose() {
		_objFont = null;
		_objPosition = null;
		_strText = null;
		super.dispose();
	}

	/**
	 * Get the current position of this text.
	 * 
	 * @return Position.
	 */
	public Point3f getPosition() {
		return _objPosition;
	}

	/**
	 * Set a new position for this text.
	 * 
	 * @param position
	 *            New position.
	 */
	public void setPosition(Point3f position) {
		_objPosition = position;
		createCoordinates();
	}

	/**
	 * Set the rotation angle.
	 * 
	 * @param angle
	 *            New rotation angle.
	 */
	public void setRotationAngle(float angle) {
		_angle = angle;
		createCoordinates();
	}

	/**
	 * Set the rotation vector.
	 * 
	 * @param rotVector
	 *            New rotation vector.
	 */
	public void setRotationVector(Vector3f rotVector) {
		// Copies the values into the held vector, which getRotationVector returns directly.
		_rotVector.set(rotVector);
		createCoordinates();
	}

	/**
	 * Set the scaling factor of this text.
	 * 
	 * @param scale
	 *            Scale factor.
	 */
	public void setScale(float scale) {
		_scale = scale;
		createCoordinates();
	}

	/**
	 * Get the rotation angle.
	 * 
	 * @return Rotation angle.
	 */
	public float getRotationAngle() {
		return _angle;
	}

	/**
	 * Get the rotation vector.
	 * 
	 * @return Rotation vector.
	 */
	public Vector3f getRotationVector() {
		return _rotVector;
	}

	/**
	 * Get the scaling factor.
	 * 
	 * @return Scale factor.
	 */
	public float getScale() {
		return _scale;
	}

	/**
	 * Create or update the coordinates and the outline of the Text.
	 */
	protected abstract void createCoordinates();

	/**
	 * Get the text font.
	 * 
	 * @return Text font.
	 */
	public Font getFont() {
		return _objFont;
	}

	/**
	 * Set a new text font.
	 * 
	 * @param font
	 *            Text font.
	 */
	public void setFont(Font font) {
		_objFont = font;
		createCoordinates();
	}

	/**
	 * Get the contained string text.
	 * 
	 * @return String text.
	 */
	public String getText() {
		return _strText;
	}

	/**
	 * Set a new text string.
	 * 
	 * @param text
	 *            String text.
	 */
	public void setText(String text) {
		_strText = text;
		createCoordinates();
	}

	public void setAttribute(v3dAttribute attr) {
		// Nothing to do when the same attribute is set again or both are null, so the listener is
		// not registered twice.
		if (getAttribute() == null && attr == null || attr == getAttribute())
			return;
		// The listener is removed from _objAttr before super.setAttribute and added to _objAttr
		// after it.
		if (_objAttr != null)
			_objAttr.removeAttributeListener(this);
		super.setAttribute(attr);
		if (_objAttr != null)
			_objAttr.addAttributeListener(this);
	}

	protected abstract void setColor(Color4f c);

	/**
	 * Only the first color of the attribute is used; a null attribute leaves the color unchanged.
	 */
	protected void updateColors(v3dAttribute attr) {
		if (attr != null) {
			setColor(attr.getColor()[0]);
		}
	}

	/**
	 * No 4D data: the setter ignores its input and the getter returns null.
	 */
	public void setData4D(float[] data) {
	}

	public float[] getData4D() {
		return null;
	}
}
