package com.quavilio.v3d.model;

import com.quavilio.v3d.internal.JView3D;

import java.util.BitSet;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.PointArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.vecmath.Color3f;

/**
 * A simple primitive line.
 */
public abstract class v3dLineBase extends v3dShape {
	/**
	 * Constant that specifies a solid line.
	 */
	public final static int PATTERN_SOLID = 0;

	/**
	 * Constant that specifies a dashed line
	 */
	public final static int PATTERN_DASH = 1;

	/**
	 * Constant that specifies a dotted line.
	 */
	public final static int PATTERN_DOT = 2;

	/**
	 * Constant that specifies a line with alternating dashes and dots.
	 */
	public final static int PATTERN_DASH_DOT = 3;

	/**
	 * Constant that specifies a line drawn with a pattern mask; used for the
	 * selected state.
	 */
	public final static int PATTERN_POINT = 4;

	/**
	 * Stored values are applied whenever an attribute is attached, and pushed live when one
	 * already is.
	 */
	private float _width;
	private int _pattern;

	protected v3dLineBase(float[] coord) {
		super(coord);
		_width = 1.0f;
		_pattern = PATTERN_SOLID;
	}

	public void setAttribute(v3dAttribute attr) {
		// attr must be non-null and hold an Appearance. LineAttributes are created on demand with
		// write capabilities, so width and pattern can change later.
		Appearance a = (Appearance)attr.getInfo();
		LineAttributes la = a.getLineAttributes();

		if (la == null) {
			la = new LineAttributes();
			la.setCapability(LineAttributes.ALLOW_WIDTH_WRITE);
			la.setCapability(LineAttributes.ALLOW_PATTERN_WRITE);
			a.setLineAttributes(la);
		}

		// Pattern constants go straight to LineAttributes; PATTERN_POINT is its user-defined
		// pattern, the only one that uses the mask and scale factor.
		la.setLineWidth(_width);
		la.setLinePattern(_pattern);
		la.setPatternMask(1);
		la.setPatternScaleFactor(1);

		super.setAttribute(attr);
	}

	/**
	 * Return the current line pattern.
	 * <p>
	 * The line pattern also effects the selected state.
	 * </p>
	 * 
	 * @return Line pattern.
	 * 
	 * @see #setLinePattern
	 * @see #PATTERN_SOLID
	 * @see #PATTERN_DASH
	 * @see #PATTERN_DOT
	 * @see #PATTERN_DASH_DOT
	 * @see #PATTERN_POINT
	 */
	public int getLinePattern() {
		return _pattern;
	}

	/**
	 * Set a new line pattern.
	 * <p>
	 * The line pattern also effects the selected state.
	 * </p>
	 * 
	 * @param pattern
	 *            New line pattern.
	 * 
	 * @see #getLinePattern
	 * @see #PATTERN_SOLID
	 * @see #PATTERN_DASH
	 * @see #PATTERN_DOT
	 * @see #PATTERN_DASH_DOT
	 * @see #PATTERN_POINT
	 */
	public void setLinePattern(int pattern) {
		_pattern = pattern;
		// Without an attribute only the stored value changes; it takes effect at the next
		// setAttribute.
		if (getAttribute() != null)
			((Appearance)getAttribute().getInfo()).getLineAttributes().setLinePattern(pattern);
	}

	/**
	 * Return the width of the line.
	 * 
	 * @return Width.
	 * 
	 * @see #setWidth
	 */
	public float getWidth() {
		return _width;
	}

	/**
	 * Set a new width of the line.
	 * 
	 * @param width
	 *            New width.
	 * 
	 * @see #getWidth
	 */
	public void setWidth(float width) {
		_width = width;
		if (getAttribute() != null)
			((Appearance)getAttribute().getInfo()).getLineAttributes().setLineWidth(width);
	}

	/**
	 * Enable the point mode. Display the primitive as points, but the outline
	 * and the selection behavior still use the line. The point can be set to a
	 * solid color to give the indication, that this primitive is inactive.
	 * 
	 * @param color
	 *            Color of the points.
	 * @param pointSize
	 *            > 0 value will override a point size given in the attribute.
	 */
	public void enablePointMode(Color3f color, float pointSize) {
		Switch sw = (Switch) ((Object[])getInfo())[0];

		// Shares the coordinate array by reference, so the points follow changes made in that
		// array.
		PointArray pa = new PointArray(getCoordRefFloat().length / 3, PointArray.COORDINATES | PointArray.BY_REFERENCE);
		pa.setCoordRefFloat(getCoordRefFloat());

		Appearance points = JView3D.getPointAttribute();

		if (pointSize > 0.0f) {
			points.getPointAttributes().setPointSize(pointSize);
		}

		if (color != null) {
			points.getColoringAttributes().setColor(color);
		}

		Shape3D s = new Shape3D(pa, points);
		// Not pickable, so selection still hits the line.
		s.setPickable(false);

		BranchGroup bg = new BranchGroup();
		// Only BranchGroups may be added to or replaced in a live scene graph.
		bg.setCapability(BranchGroup.ALLOW_DETACH);
		bg.addChild(s);

		// Slot 2 holds the point shape; a repeat call replaces it instead of adding another.
		if (sw.numChildren() > 2) {
			sw.setChild(bg, 2);
		} else {
			sw.addChild(bg);
		}

		// Bit 2 is set without clearing the others, so the line children keep their current
		// visibility.
		BitSet bs = sw.getChildMask();
		bs.set(2);
		sw.setChildMask(bs);
	}

	public void setSelected(boolean status) {
		if (status) {
			if (getAttribute() != null) {
				Appearance a = (Appearance)getAttribute().getInfo();
				a.getLineAttributes().setLinePattern(v3dLineBase.PATTERN_POINT);
				// 16-bit mask with the low 8 bits on, each bit stretched over 2 pixels: 16 pixels
				// drawn, then 16 skipped.
				a.getLineAttributes().setPatternMask(0xFF);
				a.getLineAttributes().setPatternScaleFactor(2);
			}
		} else {
			// Restores only the pattern; the mask and scale factor stay until the next
			// setAttribute.
			setLinePattern(_pattern);
		}

		super.setSelected(status);
	}
}
