/*
 * Shows a 3D seismic volume as three axis-aligned slice planes inside a line-drawn bounding box,
 * and moves those planes through the volume. The constructor takes geometry, trace ids and slice
 * bytes from a Geot3mdlbReader, builds the box and one v3dQuadSurface per axis, and colours each
 * plane by mapping its slice bytes through a colour table into an RGBA texture. move() clamps a
 * plane index, recomputes its corners, can reload its data and texture, and then notifies slice
 * listeners. The K (x-y) plane is hidden and never textured. The colour-map editor swaps the
 * colour table and re-textures every plane.
 */
package com.torvatec.powerpick.viewer3D.model;

import com.torvatec.powerpick.calculateFirstBreak.MatchNeighborPick;
import com.torvatec.powerpick.viewer3D.Resource;
import com.torvatec.powerpick.viewer3D.geot.GeotResource;
import com.quavilio.hue.ColormapEvent;
import com.quavilio.hue.ColormapListener;
import com.quavilio.hue.ColormapEditor;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dLineMesh;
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
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.vecmath.Color3f;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;

/**
 * Three texture-mapped seismic slice planes (v3dQuadSurface) inside a bounding box.
 */
public class GeotSeismicSliceShape extends GeotShape {
	/**
	 * Selection flag per plane, indexed I, J, K, and set by the two setSelectedIndex overloads.
	 */
	private boolean selectedSlice[] = {false,false,false};
	/**
	 * Plane and axis indices; IJK is one past the last plane and only appears as an extra case in
	 * findIJKPlaneVertex.
	 */
	private final static int I = 0;
	private final static int J = 1;
	private final static int K = 2;
	private final static int IJK = 3;

	/**
	 * Indexed [inline][crossline], as getTraceIds reads it.
	 */
	private int _traceIds[][];
	private int _planeIJK[] = { 0, 0, 0 };//current position in index domain (indx, indy, indz)
	/**
	 * These defaults are replaced by dimension minus one in initialPlanePosition, before any plane
	 * is built.
	 */
	private int _lastIJK[] = { 64, 128, 256 };//last index in each direction
	private int _firstIJK[] = { 0, 0, 0 };//first index in each direction

	//V3d coordinate, number of axes, 4 vertices and 3 coordindate values
	//(3,4,3)
	private Point3f _planeVerts[][] = null;//the vertex coordinate x=inline, y=crossline, z=sample/deep
	/**
	 * i = 0: y, z
	 * j = 1: x, z
	 * k = 2: x, y
	 */
	private Dimension[] texture_size = null;

	/**
	 * Slot i is filled by createPlane(i); later texture and selection code reads these slots.
	 */
	private v3dShape _shapes[] = new v3dShape[3]; //Shape of three planes
	private v3dShape _bondingbox = null;

	private byte[][] _slice_data = null; //texture data of 3 layers
	private Color[] _color_table = null; //RGB color

	private ColormapEditor _colorBar = null;

	private Point3f _origin = null;
	private Point3f _increment[] = null;
	private Point3i _dimension = null;
	private float shiftTime = -1;

	/**
	 * Texture coordinates (0,1), (1,1), (1,0), (0,0), one pair per quad corner, shared by every
	 * plane.
	 */
	static final float[] _pt = { 0.0f, 1.0f,
			1.0f, 1.0f, 1.0f, 0.0f,
			0.0f, 0.0f };

	static final float[][] textCoords = { _pt, _pt, _pt };

	/**
	 * When set, every plane corner and box corner has its z negated, so depth is drawn downward.
	 */
	private boolean _flip = true;
	/**
	 * When set, colour indices are mirrored, so the colour table is applied end to end in reverse.
	 */
	private boolean _reverse = false;

	private Geot3mdlbReader _reader = null;
	private ArrayList<ActionListener> _actions = new ArrayList<ActionListener>(); 

	public GeotSeismicSliceShape(Object reader) {
		super(reader, GeotShape.SEISMIC);
		final boolean boxVisible = true;
		final boolean visible = true;
		final String planeijk = null;

		_reader = (Geot3mdlbReader) reader;
		//
		_traceIds = MatchNeighborPick.readTraceIds(_reader.getPath(), null);
		setID(_reader.getFileName()); // unique id
		_origin = _reader.getOrigin();
		_increment = _reader.getIncrement();
		_dimension = _reader.getDimention();
		shiftTime = _reader.getBytesValue(3408L);
		//
		_planeVerts = new Point3f[3][4]; //array of corner vertex	
		_planeVerts[0] = new Point3f[4];//y,z
		_planeVerts[1] = new Point3f[4];//x,z
		_planeVerts[2] = new Point3f[4];//x,y
		for (int i = 0; i < 4; i++) {
			_planeVerts[0][i] = new Point3f();
			_planeVerts[1][i] = new Point3f();
			_planeVerts[2][i] = new Point3f();
		}

		// Must run before createPlane, because createPlane computes corners from _planeIJK; with
		// planeijk null, every plane starts at index 0.
		initialPlanePosition(_dimension, planeijk);

		// Texture and slice buffers are sized per plane from the two axes that plane spans, e.g.
		// 64x128x256 gives plane 0 a 128x256 texture of 32768 bytes.
		texture_size = new Dimension[3];
		texture_size[0] = new Dimension(_dimension.y, _dimension.z);
		texture_size[1] = new Dimension(_dimension.x, _dimension.z);
		texture_size[2] = new Dimension(_dimension.x, _dimension.y);

		_slice_data = new byte[3][];
		_slice_data[0] = new byte[_dimension.y * _dimension.z];
		_slice_data[1] = new byte[_dimension.x * _dimension.z];
		_slice_data[2] = new byte[_dimension.x * _dimension.y];

		//
		v3dContainer cont = new v3dContainer();

		// bounding box first so it is the first child
		_bondingbox = createBondingBox();
		_bondingbox.setSelectable(false);
		_bondingbox.setVisible(boxVisible);
		cont.addChild(_bondingbox);

		// Automatic bound updates are turned off before the planes are added, so moving a plane
		// later does not resize the container's bounds.
		cont.setBoundAutoUpdate(false);
		/**
         * 0: y, z
         * 1: x, z
         * 2: x, y
		 */
		cont.addChild(createPlane(0));
		cont.addChild(createPlane(1));
		cont.addChild(createPlane(2));

		// Plane K stays hidden; createPlane gave it a translucent plain colour and no texture.
		_shapes[0].setVisible(true);
		_shapes[1].setVisible(true);
		_shapes[2].setVisible(false);
		//
		cont.setVisible(visible);
		setShape(cont);
	}
	
	/**
	 * With a position string such as "10,20,30", the three indices are parsed in i, j, k order
	 * without range checks; otherwise each plane starts at _firstIJK.
	 */
	private void initialPlanePosition(Point3i dimension, String position)
	{
		_lastIJK[0] = dimension.x - 1;
		_lastIJK[1] = dimension.y - 1;
		_lastIJK[2] = dimension.z - 1;

		if(position != null)
		{
			String[] ijks = position.split(",");
			_planeIJK[0] = Integer.parseInt(ijks[0]);
			_planeIJK[1] = Integer.parseInt(ijks[1]);
			_planeIJK[2] = Integer.parseInt(ijks[2]);
		}
		else
		{
			_planeIJK[0] = _firstIJK[0];
			_planeIJK[1] = _firstIJK[1];
			_planeIJK[2] = _firstIJK[2];
		}
	}
    
    /**
     * Scratch offsets shared by every corner computation, one per plane; each call overwrites the
     * entry for its plane.
     */
    private Point3f[] unitVt = new Point3f[]{new Point3f(), new Point3f(), new Point3f()};
    /**
     * Returns fresh corners, so callers cannot change the stored plane geometry.
     */
    public Point3f[] getSliceVertex(int index, int flag){
    	Point3f[] vertex = new Point3f[] {new Point3f(), new Point3f(), new Point3f(), new Point3f()};
    	findIJKPlaneVertex(index, flag, vertex);
    	return vertex;
    }
    
	/**
	 * The plane starts at origin + pIJK * increment[whichPlane], and its other corners add
	 * (count-1) steps along the two spanned axes. Example: plane 0, pIJK 10, increment[0] (25,0,0)
	 * gives corner 0 = origin + (250,0,0); corner 1 adds 127*increment[1] for 128 crosslines;
	 * corner 2 adds the depth span to corner 1; corner 3 adds it to corner 0. IJK matches the
	 * first branch, so it yields the y-z layout.
	 */
	private void findIJKPlaneVertex(int pIJK, int whichPlane, Point3f[] vertex)
	{
		//y-z plane(whichPlane = 0)
		unitVt[whichPlane].scale(pIJK, _increment[whichPlane]);

		//
		Point3i dms = new Point3i(_dimension.x - 1, _dimension.y - 1, _dimension.z - 1);

		//
		if ((whichPlane == 0) || (whichPlane == IJK))
		{
			vertex[0].add(_origin, unitVt[0]);
			vertex[1].set(vertex[0]);
			vertex[1].scaleAdd(dms.y, _increment[1], vertex[1]);
			vertex[2].set(vertex[1]);
			vertex[2].scaleAdd(dms.z, _increment[2], vertex[2]);
			vertex[3].set(vertex[0]);
			vertex[3].scaleAdd(dms.z, _increment[2], vertex[3]);
			//
			if (_flip)
				fliptZValue(vertex);
			
		}else if ((whichPlane == 1) || (whichPlane == IJK))
		{
			//x-z plane(whichPlane =1)
			vertex[0].add(_origin, unitVt[1]);
			vertex[1].set(vertex[0]);
			vertex[1].scaleAdd(dms.x, _increment[0], vertex[1]);
			vertex[2].set(vertex[1]);
			vertex[2].scaleAdd(dms.z, _increment[2], vertex[2]);
			vertex[3].set(vertex[0]);
			vertex[3].scaleAdd(dms.z, _increment[2], vertex[3]);
			//
			if (_flip)
				fliptZValue(vertex);
		}else if ((whichPlane == K) || (whichPlane == IJK))
		{
			//x-y plane(whichPlane = 2)
			vertex[0].add(_origin, unitVt[K]);
			vertex[1].set(vertex[0]);
			vertex[1].scaleAdd(dms.x, _increment[0], vertex[1]);
			vertex[2].set(vertex[1]);
			vertex[2].scaleAdd(dms.y, _increment[1], vertex[2]);	
			vertex[3].set(vertex[0]);			
			vertex[3].scaleAdd(dms.y, _increment[1], vertex[3]);
			//
			if (_flip)
				fliptZValue(vertex);
		}			
	}
	
	/**
	 * Negates z in place; box corners pass through here too.
	 */
	private void fliptZValue(Point3f[] vert)
	{
		for(int i=0; i<vert.length; i++)
		{
			vert[i].z = -vert[i].z;
		}
	}
	
	public void addSliceListener(ActionListener listener) {
		_actions.add(listener);
	}
	
	/**
	 * The K plane keeps its buffer unread. Any other plane's buffer is refilled in place by the
	 * reader at the plane's current index, and the same array is returned.
	 */
	private byte[] getData(int plane){

		if(plane == K)//bottom plane disable
			return _slice_data[plane];
		_reader.getSliceData(plane, _planeIJK[plane], _slice_data[plane]);
		return _slice_data[plane];
	}

    /**
     * Packs current indices (a copy), corner arrays, dimension, origin, increments and the
     * reader's offset values; this cast requires the reader to also be a GeotSEGYReader.
     */
    public Object[] getInfor()
    {
    	int position[] = {_planeIJK[0], _planeIJK[1], _planeIJK[2]};
    	Object[] obj = {position, _planeVerts, _dimension, _origin, _increment, ((GeotSEGYReader)_reader).getOffset(), ((GeotSEGYReader)_reader).getMinOffset()};
    	return obj;
    }

	/**
	 * Builds plane i from its current index. Textured planes get black specular, flat shading and
	 * a texture built from freshly read data. Every plane carries this object as user data, so a
	 * picked surface leads back to the slice shape.
	 */
	private v3dShape createPlane(int i) {
		//
		findIJKPlaneVertex(_planeIJK[i], i, _planeVerts[i]);
		// create and set shape
		_shapes[i] = new v3dQuadSurface(_planeVerts[i]);
		//! need to set polygon offset
		((v3dSurfaceBase) _shapes[i]).setPolygonOffset(0.3f);
		// attributes             
		v3dSingleColor mat = new v3dSingleColor(new Color4f(1.0f, 1.0f, 1.0f, 1.0f));
		_shapes[i].setAttribute(mat);
		// Plane K is skipped here, so it gets no texture coordinates and no data read.
		if (i != K) {
			((v3dSurfaceBase) _shapes[i]).setTextureCoordinates(textCoords[i]);
			_slice_data[i] = getData(i);
			//
			mat.getMaterial().setSpecularColor(new Color3f(0.0f, 0.0f, 0.0f));
			mat.setShadeModel(v3dSingleColor.V3D_FLAT);
			// render to BufferedImage first and then build texture and show it
			showTextureMapRGB(i);
		} else {//disable
			mat.setColor(new Color4f(1.0f, 1.0f, 1.0f, 0.2f));
		}
		//
		_shapes[i].setUserData(this);
		_shapes[i].setBoundAutoUpdate(false);
		return _shapes[i];
	}

	/**
	 * Edges come from the reader's eight corners. The first polyline visits 0-1-2-3-0, then
	 * 4-5-6-7-4, and the three pairs join 1-5, 2-6 and 3-7, giving twelve edges.
	 */
	private v3dShape createBondingBox() {
		Point3f[] corner = _reader.getCorner();
		if (_flip)
			fliptZValue(corner);
		//draw the borders
		int index[][] = { { 0, 1, 2, 3, 0, 4, 5, 6, 7, 4 }, { 1, 5 }, { 2,  6 }, { 3, 7 } };
		v3dLineMesh shape = new v3dLineMesh(corner, index);
		//
		v3dSingleColor att = new v3dSingleColor(new Color4f(1.0f, 1.0f, 1.0f, 1.0f));
		shape.setAttribute(att);

		return shape;
	}

	/**
	 * Plane K is re-textured only while visible, which matches updateData skipping its read.
	 */
	private void showAllPlane(){
		showTextureMapRGB(0);
		showTextureMapRGB(1);
		if (_shapes[2].isVisible())
			showTextureMapRGB(2);
	}
	
	/**
	 * Rereads data for each plane at its current index, then rebuilds all textures.
	 */
	public void updateData() {
		getData(0);
		getData(1);
		if (_shapes[2].isVisible())
			getData(2);

		showAllPlane();
	}

	/**
	 * The editor is built once and then only re-shown. It is parented to the properties dialog,
	 * and the current table is loaded under the name "seismic". OK and Apply both recolour the
	 * planes.
	 */
	private void handleColorBar() {
		if (_colorBar == null) {
			_colorBar = new ColormapEditor(_editor);
			if(new File("./colormap").exists())
				_colorBar.setPath("./colormap");

			if (_color_table != null)
				_colorBar.addColorArray("seismic", _color_table);

			_colorBar.addColormapEditorListener(new ColormapListener() {
				public void colorArrayChanged(ColormapEvent e) {
				}

				public void buttonPressed(ColormapEvent e) {
					switch (e.getID()) {
					case ColormapEvent.OK_BUTTON_PRESSED:
						colorBarApply(e);
						break;
					case ColormapEvent.APPLY_BUTTON_PRESSED:
						colorBarApply(e);
						break;
					}
				}
			});
		}
		_colorBar.setVisible(true);
	}

	/**
	 * Only the first named colour array in the editor is used as the new table.
	 */
	private void colorBarApply(ColormapEvent e) {
		ColormapEditor editor = (ColormapEditor) e.getSource();
		_color_table = editor.getColorArray((String) editor.getNameArrays().get(0));
		showAllPlane();
	}

	/**
	 * Clamps position into the axis range, e.g. with 64 inlines 70 becomes 63 and -5 becomes 0. It
	 * then moves the plane geometry, optionally reloads and re-textures, and notifies listeners
	 * with the clamped index.
	 */
	public void move(int ijk, int position, boolean refreshSliceData) {
		// check data limits
		if (position > _lastIJK[ijk])
			_planeIJK[ijk] = _lastIJK[ijk];
		else if (position < _firstIJK[ijk])
			_planeIJK[ijk] = _firstIJK[ijk];
		else
			_planeIJK[ijk] = position;

		updatePlane(ijk);
			
		// get data from disk and update texture map
		if (refreshSliceData)
		{
			_slice_data[ijk] = getData(ijk);
			showTextureMapRGB(ijk);
		}

		hdmovd(ijk, _planeIJK[ijk]);
	}

	/**
	 * Each listener gets an ActionEvent with command "SliceM" whose source is {int[]{axis, index},
	 * increments}, delivered in registration order.
	 */
	private void hdmovd(int ijk, int position)
	{
		if (_actions.size() == 0)
			return;

		//notify slice listeners of the new plane position
		int[] obj = {ijk, position};
		Object[] d = {obj, _increment};
		for(int i=0; i<_actions.size(); i++)
			_actions.get(i).actionPerformed(new ActionEvent(d, 0, "SliceM"));
	}

	/**
	 * Fills an RGBA texture, 4 bytes per texel, from the plane's slice bytes. On first use the
	 * colour table comes from the default colour-map file, or the bundled seismic.cmp if that file
	 * is absent. An existing texture is reused when its pixel count matches; otherwise a new one
	 * is attached after filling.
	 */
	private void showTextureMapRGB(int i) {
		if (_shapes[i] == null)
			return;

		if (_color_table == null) {
			if(new File(GeotResource.defaultSeismicColorMap).exists())
				_color_table = Resource.loadCMPColor(GeotResource.defaultSeismicColorMap);
			else
				_color_table = Resource.loadCMPColor("colormap/seismic.cmp");
		}

		int length = texture_size[i].width * texture_size[i].height;
		boolean newTexture = false;
		v3dImageTexture textureMap = (v3dImageTexture)_shapes[i].getAttribute().getTextureMap();
		if (textureMap == null || textureMap.getHeight() * textureMap.getWidth() != length) {
			textureMap = new v3dImageTexture((byte[]) null, texture_size[i].width , texture_size[i].height, v3dImageTexture.FORMAT_RGBA);
			newTexture = true;
		}
		byte[] rgb_data = ((DataBufferByte) textureMap.getBufferedImage().getRaster().getDataBuffer()).getData();
		int index = 0;
		// Byte b gives index (b+128)*(n-1)/255, truncated. For a 256-entry table, -128 gives 0 and
		// 127 gives 255, so each index stays in range.
		int table_length = _color_table.length - 1;
		//map signed byte range [-128, 127] onto color table index [0, table_length]
		float factor = table_length / 255.0f;
		for (int j = 0; j < length; j++) {
			index = (int) (factor * (_slice_data[i][j] - Byte.MIN_VALUE));
			if (_reverse)
				index = table_length - index;
			rgb_data[j * 4] = (byte) _color_table[index].getRed();
			rgb_data[j * 4 + 1] = (byte) _color_table[index].getGreen();
			rgb_data[j * 4 + 2] = (byte) _color_table[index].getBlue();
			rgb_data[j * 4 + 3] = (byte) _color_table[index].getAlpha();
		}
		textureMap.updateTexture();
		if (newTexture) {
			_shapes[i].getAttribute().setTextureMap(textureMap);
		}
	}

	/**
	 * Recomputes corners from the current index and pushes them to the existing surface, without
	 * touching its texture.
	 */
	private void updatePlane(int whichPlane) {
		// restore coordinates of plane marker
		findIJKPlaneVertex(_planeIJK[whichPlane], whichPlane, _planeVerts[whichPlane]);
		_shapes[whichPlane].setCoordinates(_planeVerts[whichPlane]);
	}

    /**
     * The scene container is disposed first and the reader closed last; the base dispose then
     * notifies DELETE_SHAPE and drops the node.
     */
    public void dispose()
    {
        v3dContainer con = (v3dContainer)getShape();
        con.dispose();

		if(_colorBar != null)
			_colorBar.dispose(); 

		_reader.close();
		super.dispose();
    }

    /**
     * Only records which plane matches; unlike the int overload it does not call setSelected on
     * the surfaces.
     */
    public void setSelectedIndex(v3dShape selectedShape){
		for(int i=0; i<_shapes.length; i++){
			selectedSlice[i] = false;
			if(_shapes[i].equals(selectedShape)){
				selectedSlice[i] = true;
			}
			
		}
	}
	
	/**
	 * Marks exactly one plane selected and returns it; index must be 0-2.
	 */
	public v3dShape setSelectedIndex(int index){
		for(int i=0; i<_shapes.length; i++){
			_shapes[i].setSelected(i==index);
			selectedSlice[i] = (i == index);
		}
		return _shapes[index];
	}
	
	public boolean[] getSelectedIndex(){
		return selectedSlice;
	}
	
	/**
	 * For an inline, returns the stored row itself. For a crossline, builds a new array holding
	 * that column across all inlines.
	 */
	public int[] getTraceIds(int iLineNo, boolean isInLine){
		int[] ids = null;
		if(isInLine)//inline
			ids=_traceIds[iLineNo];
		else{
			ids = new int[_dimension.x];
			for(int i=0; i<_dimension.x; i++)
				ids[i]=_traceIds[i][iLineNo];
		}

		return ids;
	}	
	
	public float getShiftTime(){
		return shiftTime;
	}

	protected float getVelocity(){
		return _reader.getBytesValue(3412L);
	}
	
    /**
     * Both Close and the window's close reset _editor to null, so setEditorVisible(true) builds a
     * fresh dialog next time.
     */
    protected JDialog createEditor()
    {
    	_editor = new JDialog(_rootWindow);

    	_editor.setTitle(" Properties:  " + getID());

        Container contp = _editor.getContentPane();
        contp.setLayout(new BorderLayout());
        JTabbedPane tabbedPanel = new JTabbedPane();
        contp.add(tabbedPanel, BorderLayout.CENTER);

        //information panel
        tabbedPanel.add("Information", creatInfoPanel());

        //ok panel
        JPanel okPanle = new JPanel();
        okPanle.setLayout(new FlowLayout());
        contp.add(okPanle, BorderLayout.SOUTH);

        JButton bt = new JButton("Close");
        okPanle.add(bt);
        bt.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _editor.setVisible(false);
                _editor.dispose();
                _editor = null;
            }
        });

        _editor.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                _editor.dispose();
                _editor = null;
            }
        });

        _editor.setSize(420, 310);

        return _editor;
    }

    /**
     * Spacing values are increment vector lengths, truncated to one decimal by roundToTenth. The
     * grid has eleven rows, with the last filled by empty labels. Unit codes 0-3 map to ms, ft, m
     * and blank; any other code adds no label.
     */
    private JPanel creatInfoPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(11, 2));

        panel.add(new JLabel("InLine # Trace:"));
        panel.add(new JLabel(_dimension.x + ""));

        panel.add(new JLabel("InLine Trace Spacing:"));
        panel.add(new JLabel(roundToTenth(_increment[0].distance(new Point3f(0, 0, 0))) + ""));

        panel.add(new JLabel("CrossLine # Trace:"));
        panel.add(new JLabel(_dimension.y + ""));

        panel.add(new JLabel("CrossLine Trace Spacing:"));
        panel.add(new JLabel(roundToTenth(_increment[1].distance(new Point3f(0, 0, 0))) + ""));

        panel.add(new JLabel("Trace Sampling Rate:"));
        panel.add(new JLabel(roundToTenth(_increment[2].z) + ""));

        panel.add(new JLabel("Number of Samples/Trace:"));
        panel.add(new JLabel(_dimension.z + ""));

        panel.add(new JLabel("Total # of Trace:"));
        panel.add(new JLabel(_dimension.x * _dimension.y + ""));

        panel.add(new JLabel("Mesurment System:"));
        int unit = _reader.getUnit();
        if (unit == 0) {
            panel.add(new JLabel("ms"));
        } else if (unit == 1) {
            panel.add(new JLabel("ft"));
        } else if (unit == 2) {
            panel.add(new JLabel("m"));
        } else if (unit == 3) {
            panel.add(new JLabel(""));
        }

        //
        panel.add(new JLabel("Min Value"));
        panel.add(new JLabel(_reader.getMinimumValue() + ""));
        panel.add(new JLabel("Max Value"));
        panel.add(new JLabel(_reader.getMaximumValue() + ""));
        panel.add(new JLabel(""));
        panel.add(new JLabel(""));
        return panel;
    }

    /**
     * Truncates toward zero, e.g. 12.37 gives 12.3 and -1.25 gives -1.2.
     */
    private float roundToTenth(float value) {
        return ((int) (value * 10)) / 10.0f;
    }

}
