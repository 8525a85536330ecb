/*
 * Static helpers for the Java 3D side of the view: closed outline strips, bounding-box line
 * meshes, triangle normals, flattening of vecmath tuples, two shared appearances and capability
 * bits. The appearances are created lazily on first request and shared by every shape that uses
 * them, so changing one changes all of them. geomCalcTriNormals writes into static scratch
 * vectors, so each call overwrites the vector that the previous call returned.
 */
package com.quavilio.v3d.internal;

import com.quavilio.v3d.model.v3dNode;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dLineMesh;
import com.quavilio.v3d.model.v3dContainer;
import com.quavilio.v3d.model.v3dSingleColor;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedGeometryArray;
import javax.media.j3d.IndexedLineStripArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;
import javax.vecmath.Color4f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;
import javax.vecmath.Tuple2f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

public final class JView3D {
    /**
     * Scratch vectors used only by geomCalcTriNormals.
     */
    private static Vector3f _v1 = new Vector3f();
    private static Vector3f _v2 = new Vector3f();
    private static Vector3f _normal = new Vector3f();
    /**
     * Both appearances stay null until their getter first builds them. After that the same
     * instance is returned every time.
     */
    private static Appearance app_line = null;
    private static Appearance app_point = null;
    /**
     * Coordinates, normals and RGBA colours held by reference and indexed by coordinate index
     * alone, as SurfaceUtility.createBaseShape uses it. GeoFormat is the same without normals.
     */
    public static int GeoMeshFormat = GeometryArray.COORDINATES | GeometryArray.NORMALS | GeometryArray.COLOR_4 | GeometryArray.BY_REFERENCE | GeometryArray.USE_COORD_INDEX_ONLY;
    public static int GeoFormat = GeometryArray.COORDINATES | GeometryArray.COLOR_4 | GeometryArray.BY_REFERENCE | GeometryArray.USE_COORD_INDEX_ONLY;

   /**
    * coord holds flat x,y,z triples and needs at least one point. For example, 4 points (12
    * floats) become 15 floats, the indices run 0..4, and one strip of 5 vertices ends back at the
    * start.
    */
   public static Shape3D createOutline(float[] coord) {
        // repeate the start coordinate to make line shape closed
        float[] tempCoord = new float[coord.length + 3];
        System.arraycopy(coord,0, tempCoord, 0, coord.length);
        tempCoord[tempCoord.length-1] = coord[2];
        tempCoord[tempCoord.length-2] = coord[1];
        tempCoord[tempCoord.length-3] = coord[0];

        // Index i is point i, so the strip visits the points in array order.
        int[] coordIndex = new int[tempCoord.length/3];
        for(int i=0; i<coordIndex.length; i++) coordIndex[i] = i;
        int[] stripVertexCount = {coordIndex.length};

        IndexedLineStripArray l = new IndexedLineStripArray(coordIndex.length,
                                             GeometryArray.COORDINATES | GeometryArray.BY_REFERENCE | GeometryArray.USE_COORD_INDEX_ONLY,
                                             coordIndex.length,
                                             stripVertexCount);

        l.setCoordRefFloat(tempCoord);
        l.setCoordinateIndices(0,coordIndex);
        Shape3D line = new Shape3D(l, getOutlineAttribute());
        // setCapability turns picking on, and the next line turns it off again, so this order
        // matters.
        JView3D.setCapability(line);
        line.setPickable(false);
        line.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        return line;
    }

    /**
     * Returns null for owners that are neither v3dContainer nor v3dShape. Corners 0-3 go round the min.z
     * face and 4-7 the max.z face. Corner 0 is min and corner 6 is max, the same Point3f objects.
     */
    public static v3dLineMesh createBoundingBoxShape(v3dNode owner) {
        Point3f min = new Point3f();
        Point3f max = new Point3f();
        if (owner instanceof v3dContainer)
            ((v3dContainer)owner).getBoundary(min, max);
        else if (owner instanceof v3dShape)
            ((v3dShape)owner).getBoundary(min, max);
        else
            return null;

        // Edge index is pre-defined
        final Point3f[] coord = {
            min,
            new Point3f(max.x, min.y, min.z),
            new Point3f(max.x, max.y, min.z),
            new Point3f(min.x, max.y, min.z),
            new Point3f(min.x, min.y, max.z),
            new Point3f(max.x, min.y, max.z),
            max,
            new Point3f(min.x, max.y, max.z),
        };

        // Twelve edges: four go round the min.z face, four go round the max.z face, and four join
        // corner k to corner k+4.
        final int index[][] = {
           {0, 1}, {1, 2}, {2, 3}, {3, 0},
           {4, 5}, {5, 6}, {6, 7}, {7, 4},
           {0, 4}, {1, 5}, {2, 6}, {3, 7}
        };

        v3dLineMesh line = new v3dLineMesh(coord,index);
        // Each call picks a new random opaque colour.
        line.setAttribute(new v3dSingleColor(new Color4f((float)Math.random(),(float)Math.random(),(float)Math.random(),1f)));
        return line;
    }

    /**
     * The result is (p1-p0)×(p2-p0) scaled to unit length. For example, p0=(0,0,0), p1=(1,0,0),
     * p2=(0,1,0) gives (0,0,1). Collinear points give a zero cross product that cannot be scaled
     * to unit length. Copy the result before the next call.
     */
    public static Vector3f geomCalcTriNormals(Point3f p0, Point3f p1, Point3f p2) {
       _v1.sub(p1, p0);
       _v2.sub(p2, p0);
       _normal.cross(_v1, _v2);
       _normal.normalize();
       return _normal;
    }


    public static TexCoord2f[] texCoordDataConvert(Point2f[] texCoordData) {
        // Null input returns null. Otherwise each point is copied into a new TexCoord2f.
        if (texCoordData == null) return null;
        TexCoord2f texCoord2f[] = new TexCoord2f[texCoordData.length];
        for (int i=0; i<texCoordData.length; i++) texCoord2f[i] = new TexCoord2f(texCoordData[i]);
        return texCoord2f;
    }

    /**
     * Returns the largest argument. All three tests fail only when a comparison involves NaN. For
     * example, max(NaN,1,2) falls through and returns 1f.
     */
    public static float max(float x, float y, float z) {
        if (x >= y && x >= z) return x;
        if (y >= x && y >= z) return y;
        if (z >= x && z >= y) return z;
        return 1f;
    }


    /**
     * Red, antialiased lines of width 2. Polygon attributes stay writable, which lets
     * SurfaceUtility.createOutline set them on this shared instance.
     */
    public static Appearance getOutlineAttribute() {
        if (app_line == null) {
           app_line = new Appearance();
           app_line.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_WRITE);
           ColoringAttributes ca = new ColoringAttributes(new Color3f(1f,0f,0f), ColoringAttributes.NICEST);
           app_line.setColoringAttributes(ca);
           LineAttributes l_attr = new LineAttributes();
           l_attr.setLineAntialiasingEnable(true);
           l_attr.setLineWidth(2);
           app_line.setLineAttributes(l_attr);
        }
        return app_line;
    }

    /**
     * Red, depth-tested points of size 4. Point size and colouring colour are writable, so they
     * can be changed at run time.
     */
    public static Appearance getPointAttribute() {
        if (app_point == null) {
           app_point = new Appearance();
           app_point.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
           app_point.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_READ);
           ColoringAttributes ca = new ColoringAttributes(new Color3f(1f,0f,0f), ColoringAttributes.FASTEST);
           app_point.setColoringAttributes(ca);
           ca.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
           PointAttributes p_attr = new PointAttributes();
           p_attr.setPointSize(4f);
           p_attr.setCapability(PointAttributes.ALLOW_SIZE_WRITE);

           app_point.setPointAttributes(p_attr);
           RenderingAttributes r_attr = new RenderingAttributes();
           r_attr.setDepthBufferEnable(true);
           app_point.setRenderingAttributes(r_attr);
        }
        return app_point;
    }

    /**
     * Tuple i fills slots 3i, 3i+1 and 3i+2. For example, two points give 6 floats. A null element
     * throws NullPointerException.
     */
    public static float[] copyToFloat(Tuple3f[] t) {
        float[] v = new float[t.length*3];
        for (int i=0; i<t.length; i++) {
            v[i*3] = t[i].x;
            v[i*3+1] = t[i].y;
            v[i*3+2] = t[i].z;
        }
        return v;
    }

    /**
     * This is the 2D form, where tuple i fills slots 2i and 2i+1.
     */
    public static float[] copyToFloat(Tuple2f[] t) {
        float[] v = new float[t.length*2];
        for (int i=0; i<t.length; i++) {
            v[i*2] = t[i].x;
            v[i*2+1] = t[i].y;
        }
        return v;
    }

    /**
     * Grants read and write access to appearance, bounds, geometry and pickability, plus pick
     * reporting, then makes the shape pickable. Callers that want it unpickable must reset that
     * afterwards.
     */
    public static void setCapability(Shape3D shape) {
        shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
        shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);

        shape.setCapability(Shape3D.ALLOW_BOUNDS_READ);
        shape.setCapability(Shape3D.ALLOW_BOUNDS_WRITE);

        shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);

        shape.setCapability(Shape3D.ALLOW_LOCAL_TO_VWORLD_READ);

        shape.setCapability(Shape3D.ALLOW_PICKABLE_READ);
        shape.setCapability(Shape3D.ALLOW_PICKABLE_WRITE);

        shape.setCapability(Shape3D.ENABLE_PICK_REPORTING);

        shape.setPickable(true);
    }

    public static void setCapability(GeometryArray array, boolean dataUpdate) {
        array.setCapability(GeometryArray.ALLOW_INTERSECT);
        array.setCapability(GeometryArray.ALLOW_COUNT_READ);
        array.setCapability(GeometryArray.ALLOW_FORMAT_READ);
        array.setCapability(GeometryArray.ALLOW_REF_DATA_READ);
        array.setCapability(GeometryArray.ALLOW_REF_DATA_WRITE);

        // Coordinate-index access is added only on request. Callers in this code pass indexed
        // arrays here.
        if (dataUpdate) {
            array.setCapability(IndexedGeometryArray.ALLOW_COORDINATE_INDEX_READ);
            array.setCapability(IndexedGeometryArray.ALLOW_COORDINATE_INDEX_WRITE);
        }
    }
}
