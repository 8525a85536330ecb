/*
 * Builds Java 3D point shapes over a coordinate array. createBaseShape makes an indexed point set
 * colored gray per vertex. createOutline makes a plain point set that uses the point appearance
 * and is skipped by picking. Both hold the coordinates by reference.
 */
package com.quavilio.v3d.internal;

import com.quavilio.v3d.model.v3dPointBase;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedPointArray;
import javax.media.j3d.PointArray;
import javax.media.j3d.Shape3D;

public class v3dPointProducer {
    private static float[] defaultColor={0.5f,0.5f,0.5f,1.0f};
    private v3dPointProducer(){}
    /**
     * Each entry of indices picks one vertex to draw. cv gets four floats per vertex from
     * defaultColor, so 9 coordinate floats give 3 vertices and 12 color floats.
     */
    public static Shape3D createBaseShape(v3dPointBase inp,int[] indices){
        float[] coords=inp.getCoordRefFloat();
        int vcount=coords.length/3;
        IndexedPointArray pt = new IndexedPointArray(vcount, JView3D.GeoFormat,indices.length);
        float[] cv=new float[4*vcount];
        for(int i=0;i<4*vcount;i+=4){
            cv[i]=defaultColor[0];
            cv[i+1]=defaultColor[1];
            cv[i+2]=defaultColor[2];
            cv[i+3]=defaultColor[3];
        }
        JView3D.setCapability(pt,true);
        pt.setCoordRefFloat(coords);
        pt.setColorRefFloat(cv);
        pt.setCoordinateIndices(0,indices);

        Shape3D outline = new Shape3D();
        outline.setGeometry(pt);
        JView3D.setCapability(outline);
        return  outline;
    }

    public static Shape3D createOutline(float[] coords){
        // Makes one point per three floats, drawn in array order without indices.
        PointArray pt = new PointArray(coords.length/3, GeometryArray.COORDINATES|GeometryArray.BY_REFERENCE);
        pt.setCoordRefFloat(coords);
        JView3D.setCapability(pt,false);
        Shape3D outline = new Shape3D(pt,JView3D.getPointAttribute());
        outline.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        outline.setPickable(false);
        return outline;
    }
}
