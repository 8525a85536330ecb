/*
 * Builds Java 3D line strip shapes over a coordinate array. createBaseShape makes an indexed strip
 * with one gray color per vertex for the model's line. createOutline makes a coordinates-only
 * strip that uses the outline appearance and is not pickable. Both read coordinates by reference
 * instead of copying them, so the arrays passed in stay in use by the geometry.
 */
package com.quavilio.v3d.internal;

import com.quavilio.v3d.model.v3dLineBase;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedLineStripArray;
import javax.media.j3d.Shape3D;

public class v3dLineProducer {
    private static float[] defaultColor={0.5f,0.5f,0.5f,1.0f};
    private v3dLineProducer(){}
    /**
     * vstrips gives the number of indices in each strip, in order, and indices.length is the total
     * index count. The vertex count is coords.length/3, so 12 floats give 4 vertices and a
     * 16-float color array.
     */
    public static Shape3D createBaseShape(v3dLineBase inp,int[] indices,int[] vstrips){
        float[] coords=inp.getCoordRefFloat();
        int vcount=coords.length/3;
        IndexedLineStripArray ln = new IndexedLineStripArray(vcount,JView3D.GeoFormat,indices.length,vstrips);
        JView3D.setCapability(ln,true);
        ln.setCoordRefFloat(inp.getCoordRefFloat());
        float[] cv=new float[4*vcount];
        for(int i=0;i<4*vcount;i+=4) {
            cv[i] = defaultColor[0];
            cv[i + 1] = defaultColor[1];
            cv[i + 2] = defaultColor[2];
            cv[i + 3] = defaultColor[3]; 
        }
        ln.setColorRefFloat(cv);
        ln.setCoordinateIndices(0,indices);
        Shape3D outline = new Shape3D();
        outline.setGeometry(ln);
        JView3D.setCapability(outline);
        return outline;
    }

    public static Shape3D createOutline(float[] coords,int[] indices,int[] vstrips){
        int vc=coords.length/3;
        // Only coordinates are in this format, so no color array is set and the look comes from
        // the outline appearance.
        IndexedLineStripArray ln = new IndexedLineStripArray(vc,GeometryArray.COORDINATES|GeometryArray.BY_REFERENCE,indices.length,vstrips);
        ln.setCoordinateIndices(0,indices);
        JView3D.setCapability(ln,true);
        ln.setCoordRefFloat(coords);
        Shape3D outline = new Shape3D(ln,JView3D.getOutlineAttribute());
        outline.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        outline.setPickable(false);
        return outline;
    }
}
