/*
 * Builds a polyline as a single line strip through every vertex in input order, with each vertex
 * using its own color index.
 */
package com.quavilio.v3d.model;

import com.quavilio.v3d.internal.v3dLineProducer;

import javax.vecmath.Point3f;

/** This class represents a geometry with polyline array. */
public class v3dPolyline extends v3dLineBase {
    
    public v3dPolyline(Point3f[] pt_coords) {
        this(copyToFloat(pt_coords));
    }
    
    public v3dPolyline(float[] prim_coords) {
        super(prim_coords);
        _colorIndex = new int[prim_coords.length/3];
        
        for (int i = 0; i < _colorIndex.length; i++)
            _colorIndex[i] = i;
        // A single strip covers all vertices: for example, 12 floats give 4 vertices, so strip_seg
        // is {4}.
        int[] strip_seg = new int[1];
        strip_seg[0] = _colorIndex.length;
        createSwitch(v3dLineProducer.createBaseShape(this, _colorIndex, strip_seg), v3dLineProducer.createOutline(prim_coords, _colorIndex, strip_seg));
    }
    
}
