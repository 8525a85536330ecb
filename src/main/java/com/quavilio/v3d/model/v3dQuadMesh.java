package com.quavilio.v3d.model;

import com.quavilio.v3d.internal.JView3D;
import com.quavilio.v3d.internal.v3dQuadProducer;

import java.util.Arrays;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedQuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/** This class represents geometry with indexed quadangles.
 *  v3dQuadMesh remembers the normals of vertices by creating it, and use them in each rendering.
 */
public class v3dQuadMesh extends v3dSurfaceBase {
    
    // v3dQuadMesh is indexed quadrilateral array, so it uses 4 consecutive color indices for each quad.
    // Each corner of a quad accumulates the normal of the triangle starting at that corner.
    protected void calculateNormals() {
        // Vertex count comes from the flat x,y,z array. Every entry of _colorIndex must be below
        // it, or the coordinate reads below throw ArrayIndexOutOfBoundsException.
        int n_vertices = _objCoords.length/3;
        // Four indices per quad, and integer division drops any remainder. For example, 10 indices
        // give 2 quads and the last two indices are never read.
        int n_quads = _colorIndex.length/4;
        
        Point3f p1 = null, p2 = null;
        Vector3f v1 = new Vector3f();
        
        if (_normals == null)
            _normals = new float[_objCoords.length];
        // Reset is needed because the loop below adds into _normals; without it, a repeated call
        // would add onto the previous results.
        Arrays.fill(_normals, 0f);
        
        p1 = new Point3f();
        p2 = new Point3f();
        // Each corner gets the normal of the triangle starting there, with indices wrapping around
        // the quad. For example, corner 2 uses 2, 3, 0.
        for (int i=0; i<n_quads; i++) {
            int ci = 4 * i;
            //0, 1, 2
            p1.set(_objCoords[_colorIndex[ci]*3], _objCoords[_colorIndex[ci]*3+1], _objCoords[_colorIndex[ci]*3+2]);
            p2.set(_objCoords[_colorIndex[ci+1]*3], _objCoords[_colorIndex[ci+1]*3+1], _objCoords[_colorIndex[ci+1]*3+2]);
            v1 = JView3D.geomCalcTriNormals(p1, p2, new Point3f(_objCoords[_colorIndex[ci+2]*3], _objCoords[_colorIndex[ci+2]*3+1], _objCoords[_colorIndex[ci+2]*3+2]));
            
            //special case: if normal vector's length is 0, then the vector is (1.0,1.0,1.0).
            if (Float.isNaN(v1.x)) {
                v1.set(1.0f,1.0f,1.0f);
            }
                
            // Sums rather than assigns, so a vertex shared by several quads ends up with the sum
            // of all its corner normals.
            _normals[_colorIndex[ci]*3] += v1.x;
            _normals[_colorIndex[ci]*3+1] += v1.y;
            _normals[_colorIndex[ci]*3+2] += v1.z;
            
            //1, 2, 3
            p1.set(_objCoords[_colorIndex[ci+1]*3], _objCoords[_colorIndex[ci+1]*3+1], _objCoords[_colorIndex[ci+1]*3+2]);
            p2.set(_objCoords[_colorIndex[ci+2]*3], _objCoords[_colorIndex[ci+2]*3+1], _objCoords[_colorIndex[ci+2]*3+2]);
            v1 = JView3D.geomCalcTriNormals(p1, p2, new Point3f(_objCoords[_colorIndex[ci+3]*3], _objCoords[_colorIndex[ci+3]*3+1], _objCoords[_colorIndex[ci+3]*3+2]));
            
            //special case: if normal vector's length is 0, then the vector is (1.0,1.0,1.0).
            if (Float.isNaN(v1.x)) {
                v1.set(1.0f,1.0f,1.0f);
            }
                
            _normals[_colorIndex[ci + 1]*3] += v1.x;
            _normals[_colorIndex[ci + 1]*3 + 1] += v1.y;
            _normals[_colorIndex[ci + 1]*3 + 2] += v1.z;
            
            //2, 3, 0
            p1.set(_objCoords[_colorIndex[ci+2]*3], _objCoords[_colorIndex[ci+2]*3+1], _objCoords[_colorIndex[ci+2]*3+2]);
            p2.set(_objCoords[_colorIndex[ci+3]*3], _objCoords[_colorIndex[ci+3]*3+1], _objCoords[_colorIndex[ci+3]*3+2]);
            v1 = JView3D.geomCalcTriNormals(p1, p2, new Point3f(_objCoords[_colorIndex[ci+0]*3], _objCoords[_colorIndex[ci+0]*3+1], _objCoords[_colorIndex[ci+0]*3+2]));
            
            //special case: if normal vector's length is 0, then the vector is (1.0,1.0,1.0).
            if (Float.isNaN(v1.x)) {
                v1.set(1.0f,1.0f,1.0f);
            }
                
            _normals[_colorIndex[ci + 2]*3] += v1.x;
            _normals[_colorIndex[ci + 2]*3 + 1] += v1.y;
            _normals[_colorIndex[ci + 2]*3 + 2] += v1.z;
            
            //3, 0, 1
            p1.set(_objCoords[_colorIndex[ci+3]*3], _objCoords[_colorIndex[ci+3]*3+1], _objCoords[_colorIndex[ci+3]*3+2]);
            p2.set(_objCoords[_colorIndex[ci+0]*3], _objCoords[_colorIndex[ci+0]*3+1], _objCoords[_colorIndex[ci+0]*3+2]);
            v1 = JView3D.geomCalcTriNormals(p1, p2, new Point3f(_objCoords[_colorIndex[ci+1]*3], _objCoords[_colorIndex[ci+1]*3+1], _objCoords[_colorIndex[ci+1]*3+2]));
            
            //special case: if normal vector's length is 0, then the vector is (1.0,1.0,1.0).
            if (Float.isNaN(v1.x)) {
                v1.set(1.0f,1.0f,1.0f);
            }
                
            _normals[_colorIndex[ci + 3]*3] += v1.x;
            _normals[_colorIndex[ci + 3]*3 + 1] += v1.y;
            _normals[_colorIndex[ci + 3]*3 + 2] += v1.z;
        }
        
        // v1 is reused here; it is created up front, so this pass also works when there are no
        // quads.
        for (int i=0; i<n_vertices; i++) {
            v1.set(_normals[i*3], _normals[i*3+1],_normals[i*3+2]);
            v1.normalize();
            
            // A vertex used by no quad, or whose normals cancel, has a zero sum. normalize then
            // gives NaN, which is replaced by (1,1,1) normalized, about (0.577, 0.577, 0.577).
            if (Float.isNaN(v1.x)) {
                v1.set(1.0f, 1.0f, 1.0f);
                v1.normalize();
            }       

            _normals[i*3] = v1.x;
            _normals[i*3+1] = v1.y;
            _normals[i*3+2] = v1.z;
        }
    }

    // this is constructor for special version, 
    // which does not have texture coordinate index.
    public v3dQuadMesh(Point3f[] ptCoords, int[] intColorIndex) {
        // With no normals given, they are derived from the quads by calculateNormals.
        this(copyToFloat(ptCoords),null, intColorIndex);
    }
    
    // this is constructor for special version which uses Point3f,
    // which does not have texture coordinate index.
    public v3dQuadMesh(Point3f[] ptCoords, Vector3f[] vtNormals, int[] intColorIndex) {
        this(copyToFloat(ptCoords),vtNormals, intColorIndex);
    }
    
    // this is common constructor,
    // which does not have texture coordinate index.
    public v3dQuadMesh(float[] prim_coords, Vector3f[] prim_normals, int[] prim_cIndex) {
        super(prim_coords); 
        // Must be assigned before calculateNormals, which reads the quad indices from it.
        _colorIndex = prim_cIndex;
        // create normal for class level.
        if (prim_normals == null)
            this.calculateNormals();
        else
            _normals = copyToFloat(prim_normals);
        try {
            createSwitch(v3dQuadProducer.createBaseShape(this, prim_cIndex, _normals), v3dQuadProducer.createOutline(this, prim_cIndex));
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Index Array is not correct.");
        }
    }
    
    // apply texture to v3dQuadMesh.
    protected void createTexture() { 
        // Vertex count is the float count / 3. IndexedQuadArray needs the index count to be a
        // multiple of 4. USE_COORD_INDEX_ONLY makes normals, colors and texture coordinates follow
        // the coordinate indices.
        IndexedQuadArray gInfo = new IndexedQuadArray(this.getCoordRefFloat().length/3, GeometryArray.COORDINATES |
        GeometryArray.NORMALS | GeometryArray.COLOR_4 | GeometryArray.TEXTURE_COORDINATE_2 |
        GeometryArray.BY_REFERENCE | GeometryArray.USE_COORD_INDEX_ONLY, _colorIndex.length);
        gInfo.setCapability(IndexedQuadArray.ALLOW_INTERSECT);
        gInfo.setCapability(IndexedQuadArray.ALLOW_COUNT_READ);
        gInfo.setCapability(IndexedQuadArray.ALLOW_FORMAT_READ);
        gInfo.setCapability(IndexedQuadArray.ALLOW_REF_DATA_READ);
        gInfo.setCapability(IndexedQuadArray.ALLOW_REF_DATA_WRITE);
        gInfo.setCapability(IndexedQuadArray.ALLOW_COORDINATE_INDEX_READ);
        gInfo.setCapability(IndexedQuadArray.ALLOW_COORDINATE_INDEX_WRITE);
        
        // BY_REFERENCE shares these arrays with the geometry, so later writes to the coordinates
        // or _normals show up in the rendered quads.
        gInfo.setCoordRefFloat(this.getCoordRefFloat());
        gInfo.setNormalRefFloat(_normals);
        // Takes child 0 of the Switch held first in _info. Its current color array is reused so
        // texturing keeps the existing colors.
        Shape3D shape = (Shape3D) ((Switch) ((Object[])_info)[0]).getChild(0);
        gInfo.setColorRefFloat(((GeometryArray) shape.getGeometry()).getColorRefFloat());
        gInfo.setCoordinateIndices(0, _colorIndex);     
        gInfo.setTexCoordRefFloat(0,_t_coordinates);
        shape.setGeometry(gInfo, 0);
    }

}
