/*
 * Builds a point set in which each vertex uses its own color index, then hands the base shape and
 * the outline to createSwitch.
 */
package com.quavilio.v3d.model;

import com.quavilio.v3d.internal.v3dPointProducer;

import javax.vecmath.Point3f;

/** This class represents a geometry with point array. */
public class v3dPointSet extends v3dPointBase {
    
    public v3dPointSet(Point3f[] pt_coords) {
        this(copyToFloat(pt_coords));
    }
    
    public v3dPointSet(float[] prim_coords, float size) {
        super(prim_coords);
        _size = size;
        // There is one index per vertex: for example, 9 floats give 3 entries, 0 to 2.
        _colorIndex = new int[prim_coords.length/3];
        for (int i = 0; i < _colorIndex.length; i++)
            _colorIndex[i] = i;
        createSwitch(v3dPointProducer.createBaseShape(this, _colorIndex), v3dPointProducer.createOutline(getCoordRefFloat()));        
    }
    
    public v3dPointSet(float[] prim_coords) {
        this(prim_coords,2.0f);
    }
}
