package com.quavilio.v3d.model;

import com.quavilio.v3d.internal.v3dLineProducer;

import javax.vecmath.Point3f;

/** This class represents a geometry with line strip array. */
public class v3dLineStrips extends v3dLineBase {
    
    /** segment count.
     */
    private int[] _segmentCount=null;
    
    public v3dLineStrips(Point3f[] pt_coords, int[] seg_count) {
        this(copyToFloat(pt_coords), seg_count);
    }
    
    public v3dLineStrips(float[] prim_coords, int[] prim_seg) {
        super(prim_coords);
        // Holds the vertex count of each strip. The caller's array is kept as is and returned by
        // getSegmentCount.
        _segmentCount = prim_seg;
        // Sized by vertex count, not float count. For example, 4 points give 4 entries, 0 to 3.
        _colorIndex = new int[prim_coords.length / 3];
        
        for (int i = 0; i < _colorIndex.length; i++)
            _colorIndex[i] = i;
        
        createSwitch(v3dLineProducer.createBaseShape(this, _colorIndex, _segmentCount), v3dLineProducer.createOutline(prim_coords, _colorIndex, _segmentCount));
    }
    
    public int[] getSegmentCount() { return _segmentCount; }
}
