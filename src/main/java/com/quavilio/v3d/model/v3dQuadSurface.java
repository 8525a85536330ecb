package com.quavilio.v3d.model;

import com.quavilio.v3d.internal.JView3D;
import com.quavilio.v3d.internal.v3dQuadProducer;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedQuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * <CODE>v3dQuadSurface</CODE> class builds 3D Models based on the principle 
 * of Faces and Points and associated indices.
 */
public class v3dQuadSurface extends v3dSurfaceBase
{
    /**
     * Creates a new Model by specified points of <CODE>value</CODE>.
     *
     * @param value Point3f array of the model's points.
     */
    public v3dQuadSurface(Point3f[] value)
    {
        // Flattens the points into consecutive x,y,z floats.
        this( copyToFloat(value), null);
    }
    /**
     * Creates a new Model by specified points of <CODE>pts</CODE>.
     *
     * @param pts float array of the point coordinates.
     */
    public v3dQuadSurface(float[] pts)
    {
        this(pts, null);
    }

    /**
     * Creates a new Model by specified points {@code pts} and
     * {@code normals}.
     *
     * @param pts The points buffer specified by three consecutive
     * floating point values (x,y,z).  Thus <tt>pts.length</tt> must be
     * a multiple of three.
     *
     * @param normals The normals, or {@code null} to calculate them
     * from the points.
     */
    public v3dQuadSurface(float[] pts, Vector3f[] normals)
    {
        super(pts);

        // One index per vertex, in order, consumed four at a time as quads: 8 vertices give
        // indices 0..7 and two quads. Integer division drops trailing values when pts.length is
        // not a multiple of 3.
        _colorIndex = new int[pts.length/3];

        for(int i=0; i<_colorIndex.length; i++)
            _colorIndex[i] = i;

        // Must follow the index setup, because calculateNormals reads _colorIndex.
        if(normals == null)
            calculateNormals();
        else
            _normals = copyToFloat(normals);

        try {
            createSwitch(v3dQuadProducer.createBaseShape(this, _colorIndex, _normals),
                    v3dQuadProducer.createOutline(this, _colorIndex));
        }
        catch(ArrayIndexOutOfBoundsException e) {
            // A bad index count surfaces as IllegalArgumentException rather than an array error.
            throw(new IllegalArgumentException("Index Array is not correct."));
        }

    }

    protected void calculateNormals()
    {
        int len = this._objCoords.length/3;
        // Leftover indices beyond a multiple of four form no quad and add nothing to any normal.
        int len_q = this._colorIndex.length/4;
        Vector3f[] vn = new Vector3f[len];

        for(int i=0; i<len; i++)
            vn[i] = new Vector3f();

        Point3f p1=new Point3f(),p2=new Point3f(),p3=new Point3f();
        for(int i=0; i<len_q; i++)
        {
            p1.set(_objCoords[_colorIndex[4*i]*3],_objCoords[_colorIndex[4*i]*3+1],
                   _objCoords[_colorIndex[4*i]*3+2]);
            p2.set(_objCoords[_colorIndex[4*i+1]*3],_objCoords[_colorIndex[4*i+1]*3+1],
                   _objCoords[_colorIndex[4*i+1]*3+2]);
            p3.set(_objCoords[_colorIndex[4*i+2]*3],_objCoords[_colorIndex[4*i+2]*3+1],
                   _objCoords[_colorIndex[4*i+2]*3+2]);

            // The face normal comes from the first three corners only and is added to all four
            // corners. Normalizing afterwards averages the faces that share a vertex.
            Vector3f normal = JView3D.geomCalcTriNormals(p1,p2,p3);
            for(int k=0; k<4; k++) {
                vn[_colorIndex[4*i+k]].add(normal);
            }
        }

        for(int i=0; i<len; i++)
            vn[i].normalize();

        _normals = copyToFloat(vn);
    }


    protected void createTexture()
    {
        // USE_COORD_INDEX_ONLY makes _colorIndex index normals, colours and texture coordinates
        // too.
        IndexedQuadArray quad = new IndexedQuadArray(this.getCoordRefFloat().length/3, GeometryArray.COORDINATES | GeometryArray.NORMALS | GeometryArray.COLOR_4 | GeometryArray.TEXTURE_COORDINATE_2 | GeometryArray.BY_REFERENCE | GeometryArray.USE_COORD_INDEX_ONLY, this._colorIndex.length);
        quad.setCapability(IndexedQuadArray.ALLOW_INTERSECT);
        quad.setCapability(IndexedQuadArray.ALLOW_COUNT_READ);
        quad.setCapability(IndexedQuadArray.ALLOW_FORMAT_READ);
        quad.setCapability(IndexedQuadArray.ALLOW_REF_DATA_READ);
        quad.setCapability(IndexedQuadArray.ALLOW_REF_DATA_WRITE);
        quad.setCapability(IndexedQuadArray.ALLOW_COORDINATE_INDEX_READ);
        quad.setCapability(IndexedQuadArray.ALLOW_COORDINATE_INDEX_WRITE);

        float[] coords = this.getCoordRefFloat();

        quad.setCoordRefFloat(coords);
        quad.setNormalRefFloat(this._normals);

        Shape3D sh = (Shape3D)((Switch)((Object[])this._info)[0]).getChild(0);
        // Reuses the colour array of the geometry being replaced, so colours survive the rebuild.
        quad.setColorRefFloat(  ((GeometryArray)sh.getGeometry()).getColorRefFloat());


        quad.setCoordinateIndices(0, this._colorIndex);
        quad.setTexCoordRefFloat(0, this._t_coordinates);
        // Replaces geometry 0 of the first child of the switch held in _info[0].
        sh.setGeometry( quad, 0);
    }


}
