package com.quavilio.v3d.model;

import com.quavilio.v3d.internal.JView3D;
import com.quavilio.v3d.internal.v3dText3DProducer;

import java.awt.Font;
import java.awt.geom.Line2D;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Color4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * 3D text represents a text string displayed in the 3D space. The orientation
 * of the text can be changed through the rotation methods unless it is fixed.
 * An outline is created from the bounding box of the text.
 * 
 * @see javax.media.j3d.Text3D
 */
public class v3dText3D extends v3dTextBase {
	/**
	 * Node whose transform places the text; create() sets it up and createCoordinates() refreshes
	 * it.
	 */
	private TransformGroup tg = null;

	private Text3D t3dString = null;
	private Shape3D outline = null;

	/**
	 * Shared by every instance: each Font3D built here extrudes along the path from (0,0) to
	 * (1,1).
	 */
	private static FontExtrusion fontExtrusion = new FontExtrusion(new Line2D.Float(0.0f, 0.0f, 1.0f, 1.0f));

	/**
	 * Text center alignment constant.
	 */
	public static final int CENTER = Text3D.ALIGN_CENTER;

	/**
	 * Text left alignment constant.
	 */
	public static final int LEFT = Text3D.ALIGN_FIRST;

	/**
	 * Text right alignment constant.
	 */
	public static final int RIGHT = Text3D.ALIGN_LAST;

	private double tess_tolerance = 0.01;
	private int align = LEFT;

	private static Point3f zeroPoint = new Point3f();

	/**
	 * Scratch objects shared by all instances; every createCoordinates call overwrites them, so
	 * calls on different instances must not overlap.
	 */
	private static Point3d low = new Point3d();
	private static Point3d up = new Point3d();
	private static BoundingBox bounds = new BoundingBox();
	private static Transform3D tf = new Transform3D();

	private boolean fixOri = false;

	/**
	 * Creates a 3D Text with "Courier" Font and position (0.0, 0.0, 0.0)
	 * 
	 * @param str
	 *            String text.
	 */
	public v3dText3D(String str) {
		// A text created from a string alone has a fixed orientation, so the rotation setters
		// ignore their input.
		this(str, true);
	}

	/**
	 * Creates a 3D Text with "Courier" Font and position (0.0, 0.0, 0.0)
	 * 
	 * @param str
	 *            String text.
	 * @param fixOri
	 *            Fix the orientation of this text.
	 */
	public v3dText3D(String str, boolean fixOri) {
		super(new Point3f(), new Font("Courier", Font.PLAIN, 24), str);
		// Replaces the base default scale of 10. The createCoordinates call this triggers returns
		// early because vert is still null.
		super.setScale(1.0f);
		this.fixOri = fixOri;
		create();
	}

	/**
	 * Creates a 3D Text with the specified Font and position.
	 * 
	 * @param p
	 *            Text position.
	 * @param f
	 *            Text font.
	 * @param str
	 *            String text.
	 */
	public v3dText3D(Point3f p, Font f, String str) {
		// This form leaves the orientation free.
		super(p, f, str);
		super.setScale(1.0f);
		create();
	}

	/**
	 * Order matters: the Text3D and vert must exist before createCoordinates reads the bounding
	 * box, and the outline is built only after the coordinates are set.
	 */
	private void create() {
		tg = v3dText3DProducer.createBaseShape(this);
		// Expects child 0 of the group to be a Shape3D whose geometry is the Text3D.
		t3dString = (Text3D) ((Shape3D) tg.getChild(0)).getGeometry();

		// Eight bounding-box corners: 0-3 on the low-z face, 4-7 on the high-z face, in the same
		// x/y order.
		vert = new Point3f[8];
		vert[0] = new Point3f();
		vert[1] = new Point3f();
		vert[2] = new Point3f();
		vert[3] = new Point3f();
		vert[4] = new Point3f();
		vert[5] = new Point3f();
		vert[6] = new Point3f();
		vert[7] = new Point3f();

		createCoordinates();

		outline = v3dText3DProducer.createOutline(this);
		createSwitch(tg, outline);
	}

	/**
	 * Return the text justification.
	 * 
	 * @return Text alignment.
	 */
	public int getAlignment() {
		return align;
	}

	/**
	 * Set the text justification.
	 * 
	 * @param align
	 *            New Text alignment.
	 */
	public void setAlignment(int align) {
		this.align = align;
		// The constants go straight to Text3D, so CENTER, LEFT and RIGHT must keep the values of
		// its ALIGN_CENTER, ALIGN_FIRST and ALIGN_LAST.
		t3dString.setAlignment(align);
		// createCoordinates stores a new array, so the outline's by-reference coordinates are
		// repointed to it afterwards.
		createCoordinates();
		((GeometryArray) outline.getGeometry()).setCoordRefFloat(getCoordRefFloat());
	}

	/**
	 * Specifies the tolerance to use for generalized paths when producing an
	 * outline font. The tolerance is specified as the maximum deviation from
	 * true Bezier curves, and must be >= 0.0. With a zero value, the text is
	 * displayed with triangles, with no error. For polygons, this error will
	 * manifest as an edge offset from the curve, which can be checked to ensure
	 * that the polygons are within a certain tolerance from the true outline
	 * font defined by the Bezier curves.
	 * 
	 * @param tolerance
	 *            New tolerance.
	 */
	public void setTolerance(double tolerance) {
		this.tess_tolerance = tolerance;
		// A Font3D's tolerance is fixed when it is built, so a new one is made on each change. The
		// tolerance must be >= 0.
		Font3D font3D = new Font3D(getFont(), tolerance, fontExtrusion);
		t3dString.setFont3D(font3D);
	}

	/**
	 * Gets the current tolerance
	 * 
	 * @return tolerance.
	 */
	public double getTolerance() {
		return tess_tolerance;
	}

	/**
	 * Set a new text string.
	 * 
	 * @param str
	 *            String text.
	 */
	public void setText(String str) {
		// The Text3D is updated before super.setText, whose createCoordinates call reads the new
		// bounding box.
		t3dString.setString(str);
		super.setText(str);
		((GeometryArray) outline.getGeometry()).setCoordRefFloat(getCoordRefFloat());
	}

	/**
	 * Set a new text font.
	 * 
	 * @param f
	 *            Text font.
	 */
	public void setFont(Font f) {
		// The Text3D gets the new font before super.setFont, whose createCoordinates call reads
		// the new bounding box.
		Font3D font3D = new Font3D(f, tess_tolerance, fontExtrusion);
		t3dString.setFont3D(font3D);
		super.setFont(f);
		((GeometryArray) outline.getGeometry()).setCoordRefFloat(getCoordRefFloat());
	}

	protected void createCoordinates() {
		// vert is null while the base constructor and the constructors' setScale run, before
		// create() has built the Text3D.
		if (vert == null)
			return;

		t3dString.getBoundingBox(bounds);
		bounds.getLower(low);
		bounds.getUpper(up);

		vert[0].set(low);
		vert[1].set((float) up.x, (float) low.y, (float) low.z);
		vert[2].set((float) up.x, (float) up.y, (float) low.z);
		vert[3].set((float) low.x, (float) up.y, (float) low.z);
		vert[4].set((float) low.x, (float) low.y, (float) up.z);
		vert[5].set((float) up.x, (float) low.y, (float) up.z);
		vert[6].set(up);
		vert[7].set((float) low.x, (float) up.y, (float) up.z);

		// setRotation keeps the existing scale and setTranslation changes only the translation, so
		// a corner p maps to R·S·p + position. Example: scale 1, the default π/2 turn about x and
		// position (0,0,0) take (0,1,0) to (0,0,1).
		tf.setIdentity();
		tf.setScale(getScale());
		tf.setRotation(new AxisAngle4f(getRotationVector(), getRotationAngle()));
		tf.setTranslation(new Vector3f(getPosition()));

		for (int i = 0; i < 8; i++) {
			tf.transform(vert[i]);
		}

		// The node gets the same transform, so the drawn text and the outline corners agree.
		tg.setTransform(tf);
		setCoordRefFloat(JView3D.copyToFloat(vert));
		if (outline != null)
			((GeometryArray) outline.getGeometry()).setCoordRefFloat(getCoordRefFloat());
	}

	public boolean isOrientationFix() {
		return fixOri;
	}
	
	/**
	 * With a fixed orientation the call is ignored and the base default rotation stays.
	 */
	public void setRotationAngle(float angle) {
		if (!fixOri)super.setRotationAngle(angle);
	}
	
	public void setRotationVector(Vector3f vector) {
		if (!fixOri)super.setRotationVector(vector);
	}

	public void setColor(Color4f c) {
		// Path: the Switch from the info array, its child 0 group, that group's child 0 text
		// shape. ColoringAttributes must exist; alpha reaches only the Material diffuse color.
		Appearance appearance = ((Shape3D) ((Group) ((Switch) ((Object[]) getInfo())[0]).getChild(0)).getChild(0)).getAppearance();
		appearance.getColoringAttributes().setColor(c.x, c.y, c.z);
		if (appearance.getMaterial() != null) {
			appearance.getMaterial().setDiffuseColor(c.x, c.y, c.z, c.w);
		}
	}
}
