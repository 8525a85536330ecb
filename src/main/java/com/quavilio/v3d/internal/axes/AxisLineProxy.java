package com.quavilio.v3d.internal.axes;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Font3D;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedLineArray;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Builds and maintains one axis's subtree: line, ticks, optional tick text and title.
 */
class AxisLineProxy {

	private Axis _my_setting;

	private Shape3D _shape3d;

	// axis tick text
	private AxisTextProxy[] tickmark_text = null;
	private TransformGroup _text_xform_group = null;
	private TransformGroup _title_transform = null;
	private BranchGroup _axis_branch_group = null;

	// internal appearance for ticks
	private Appearance tick_app = null;
	private Appearance title_app = null;

	private Transform3D t3d_dummy = new Transform3D();
	private AxisTickMark mark = null;

	// handles
	private Switch axis_line_root = null;
	private AxisLine _aline = null;
	private Shape3D _tshape = null;


	/**
	 * Create a proxy for an Axis' Line.
	 */
	public AxisLineProxy(Axis defset)
	{
		_my_setting = defset;
	}

	/**
	 * render the axis_line accord. to
	 * data that lies in the _enclosed Axis
	 */
	public void render( Switch axis_line_root, AxisLine al)
	{
		// keep a handle for preprocessing
		this.axis_line_root = axis_line_root;
		_aline = al;

		// Child order is axis line at 0, ticks at 1, optional annotation, then title. getChild(1)
		// elsewhere relies on the ticks staying at 1.
		_axis_branch_group = new BranchGroup();
		_axis_branch_group.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		_axis_branch_group.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		_axis_branch_group.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		_axis_branch_group.setCapability(BranchGroup.ALLOW_DETACH);

		// create the axis shape
		IndexedLineArray geom = new IndexedLineArray(2, IndexedLineArray.COORDINATES | IndexedLineArray.BY_REFERENCE, 2);

		float coord[] = new float[6];
		coord[0] = _aline.getStart().x; coord[1] = _aline.getStart().y; coord[2] = _aline.getStart().z;
		coord[3] = _aline.getEnd().x; coord[4] = _aline.getEnd().y; coord[5] = _aline.getEnd().z;

		int[] lineIndices = {0,1}; // vertex indices for lines
		geom.setCoordRefFloat(coord);
		geom.setCoordinateIndices(0, lineIndices);
		Appearance ap = (Appearance)_my_setting.getAxisAttribute();
		_shape3d = new Shape3D(geom, ap);
		_shape3d.setCapability(Shape3D.ALLOW_GEOMETRY_READ);

		_axis_branch_group.addChild( _shape3d );

		// createTick must run before the annotation and title, because it creates mark.
		_tshape = createTick();

		_axis_branch_group.addChild(_tshape);

		// add label if flag is set
		if ( _my_setting.isTickmarkTextShown() ) {
			_text_xform_group = createAnnotation();
			_axis_branch_group.addChild(_text_xform_group);
		}

		// create the axis title
		_title_transform = new TransformGroup();
		_title_transform.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		_title_transform.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		_title_transform.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		_title_transform.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		_title_transform.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);

		Shape3D title = mark.createTitleShape( _my_setting.getTitle() );

		title_app = (Appearance) _my_setting.getTitleAttribute();
		title.setAppearance( title_app );
		_title_transform.addChild( title );
		_my_setting.addTitles(title);
		t3d_dummy.setIdentity();
		// t3d_dummy is a shared scratch transform, reset here to a 0.04 scale for the title.
		t3d_dummy.setScale(0.04);
		_title_transform.setTransform(t3d_dummy);

		_axis_branch_group.addChild(_title_transform);

		axis_line_root.addChild(_axis_branch_group);
	}

	/**
	 * Create tickmark Text Shapes and Their transformation group.
	 */
	private TransformGroup createAnnotation() {

		// The group is created and registered with the axis setting only once. Later calls refill
		// the same group.
		if ( _text_xform_group == null ) {
			_text_xform_group = new TransformGroup();
			_text_xform_group.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			_text_xform_group.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			_text_xform_group.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
			_text_xform_group.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
			_text_xform_group.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);

			_my_setting.addLine(this);

			t3d_dummy.setIdentity();
			t3d_dummy.setScale(0.04);
		}

		tickmark_text = mark.getTickTexts();
		for (int ii = 0; ii < tickmark_text.length; ii++) {
			Shape3D text = tickmark_text[ii].getTextShape();
			text.setAppearance( tick_app );
			_text_xform_group.addChild(text);
		}

		_text_xform_group.setTransform(t3d_dummy);
		return _text_xform_group;
	}

	private Shape3D createTick()
    {
		// A new AxisTickMark is made on every call, so the tick texts are rebuilt as well.
		mark = new AxisTickMark( _my_setting,  _aline.getNormal() );
		tick_app = (Appearance) _my_setting.getTextAttribute();

		Point3f st = _aline.getStart();
		Point3f ed = _aline.getEnd();

		IndexedLineArray lins = mark.createLine(st, ed);

		Shape3D ticks = new Shape3D( lins, tick_app );
		ticks.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
		ticks.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
		ticks.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
		ticks.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
		ticks.setCapability(Shape3D.ALLOW_AUTO_COMPUTE_BOUNDS_READ);
		ticks.setPickable(false);
		return ticks;
    }

	/**
	 * Rebuild the tick shape and the tick annotation after the tick
	 * locations or marks of the axis have changed.
	 */
	public void rebuildTicks()
	{
		// The branch is detached before editing, then reinserted at its old index. Removed
		// children go back at their old slots, so the ticks stay at child 1.
		int this_group = axis_line_root.indexOfChild(_axis_branch_group);
		_axis_branch_group.detach();

		int third_group = _axis_branch_group.indexOfChild( _tshape );

		_axis_branch_group.removeChild(_tshape);
		_tshape = createTick();
		_axis_branch_group.insertChild(_tshape, third_group);

		if ( _text_xform_group != null ) {
			int tt_group = _axis_branch_group.indexOfChild(_text_xform_group );
			_axis_branch_group.removeChild(_text_xform_group);
			// This needs the annotation group that render creates only when tickmark text is shown.
			_text_xform_group.removeAllChildren();

			_text_xform_group = createAnnotation();

			_axis_branch_group.insertChild(_text_xform_group, tt_group);
		}
		axis_line_root.insertChild( _axis_branch_group, this_group);
	}

	/**
	 * Update tick values by passing the array of tickmark values in strings.
	 */
	public void updateTickValues(String[] marks)
	{
		if (tickmark_text == null) return;
		// A count mismatch is ignored and leaves every label as it was.
		if (tickmark_text.length != marks.length) return;

		for (int i=0; i<tickmark_text.length; i++) {
			Text3D text = tickmark_text[i].getText();
			text.setString(marks[i]);
		}
	}

	/**
	 * Align mark values to left, center or right with axis line
	 */
	public void updateAlignment(int alignment)
	{
		if (tickmark_text == null) return;

		for (int i=0; i<tickmark_text.length; i++) {
			Text3D text = tickmark_text[i].getText();
			text.setAlignment(alignment);
		}
	}

	/**
	 * Update tickmark text's position by giving new text positions
	 */
	public void updatePosition(Point3f[] pp)
	{
		// pp must have at least one entry per tick text.
		if (tickmark_text == null) return;

		for (int i=0; i<tickmark_text.length; i++) {
			Text3D text = tickmark_text[i].getText();
			text.setPosition(pp[i]);
		}
	}

	/**
	 * Change the visibility of the axis text
	 */
	public void setVisible( boolean vis )
	{
		// Tick text visibility is only changed while ticks are visible. The title is always
		// changed.
		if ( _my_setting.getTickVisible() ) {
		  RenderingAttributes ra = tick_app.getRenderingAttributes();
		  ra.setVisible(vis);
		}

		RenderingAttributes ra2 = title_app.getRenderingAttributes();
		ra2.setVisible(vis);
	}

	/**
	 * Move the end point of every tick to its start point plus the given vector.
	 */
	public void updateTickGeometry( Vector3f center )
	{
		// Each tick takes 6 floats, and each end becomes start plus center. A start of (1,0,0)
		// with a center of (0,0.2,0) ends at (1,0.2,0).
		Shape3D ticks = (Shape3D) _axis_branch_group.getChild(1);
		// access the tick geometry
		GeometryArray lines = (GeometryArray) ticks.getGeometry();
		float ticks_pixels[] = lines.getCoordRefFloat();
		int tickpoint = ticks_pixels.length;

		// each tick takes 6 floats: start point then end point
		for (int i=0; i < tickpoint; i+=6) {
			ticks_pixels[i+3]= center.x + ticks_pixels[i];
			ticks_pixels[i+4]= center.y + ticks_pixels[i+1];
			ticks_pixels[i+5]= center.z + ticks_pixels[i+2];
		}

		// reset the coordinates of the tick geometry
		((GeometryArray)ticks.getGeometry()).setCoordRefFloat( ticks_pixels);
	}


	/**
	 * Update the text transformation when the tickmarks and lines have been
	 * moved around for the querying mechanism.
	 */
	public void updatePosition( Vector3f trans ) {
		if ( _text_xform_group == null ) return;

		// Reads the current transform so its scale is kept and only the translation is replaced.
		// The title and tick text then share it.
		_text_xform_group.getTransform( t3d_dummy );
		t3d_dummy.setTranslation(trans);

		_title_transform.setTransform( t3d_dummy );
		_text_xform_group.setTransform( t3d_dummy );
	}

	/**
	 * Return the line we are in
	 */
	public AxisLine getALine()
	{
		return _aline;
	}

	/**
	 * return the text transformation for future use
	 */
	public TransformGroup getAnnotTG()
	{
		return _text_xform_group;
	}

	public TransformGroup getTitleTG()
	{
		return _title_transform;
	}


	/**
	 * return all the tick mark coordinate list within this axis
	 */
	public float[] getTickPosition()
	{
		Shape3D ticks = (Shape3D) _axis_branch_group.getChild(1);
		// access the tick geometry
		GeometryArray ga = (GeometryArray) (ticks.getGeometry());
		float ticks_pixels[] = ga.getCoordRefFloat();

		// only get the tick position
		int total = ( ticks_pixels.length/2 - 3 );

		// There are half as many start floats as tick floats. Five ticks (30 floats) give 15 start
		// floats. Without user annotation, the first tick is dropped, leaving 12 from offset 6.
		// Index 2*i lands on each tick's start.
		int offset = 6; // skip the first tick
		if ( _my_setting.isUserAnnotation() )  {
			total += 3;
			offset = 0;
		}

		float tickp[] = new float[ total ];
		for (int i=0; i<total; i+=3) {
			tickp[i] = ticks_pixels[2 * i + offset];
			tickp[i+1] = ticks_pixels[2 * i + offset + 1];
			tickp[i+2] = ticks_pixels[2 * i + offset + 2];
		}

		return tickp;
	}


	/**
	 * Change the displaying font for axis tick marks' text.
	 */
	public void setFont( Font3D ft )
	{
		tickmark_text = mark.getTickTexts();

		for (int i=0; i<tickmark_text.length; i++) {
			Shape3D textshape = tickmark_text[i].getTextShape();
			((Text3D)textshape.getGeometry()).setFont3D( ft );
		}
	}

	/**
	 * Move the title's x position away from the origin by the given offset.
	 */
	public void updateTitle(float offset)
	{
		Shape3D title = (Shape3D) _title_transform.getChild(0);
		Text3D t3D = (Text3D) (title.getGeometry());

		Point3f pp = new Point3f();
		t3D.getPosition(pp);
		// Any x that is not positive, including 0, moves further negative.
		if ( pp.x > 0 ) pp.x += offset;
		else pp.x -= offset;
		t3D.setPosition( pp );
	}

}
