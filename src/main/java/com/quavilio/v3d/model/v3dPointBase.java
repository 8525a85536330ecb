/*
 * Holds a point size for point geometry and pushes it into the Appearance of the attached
 * attribute: setAttribute adds a PointAttributes with size-write capability when the Appearance
 * has none, then setPointSize writes later changes into it.
 */
package com.quavilio.v3d.model;

import java.awt.Toolkit;

import javax.media.j3d.Appearance;
import javax.media.j3d.PointAttributes;

public abstract class v3dPointBase extends v3dShape {
    
    protected float _size = 2.0f;
    
    /** Creates a new instance of v3dPointBase */
    protected v3dPointBase(float[] coords) {
        super(coords);
    }
    
    public float getPointSize() {
        return _size;
    }
    
    public void setPointSize(float size) {
        _size = size;
        // The size is stored before this check, so with no attribute yet it is still applied once
        // setAttribute runs.
        if (getAttribute() == null) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        Appearance app = (Appearance) getAttribute().getInfo();
        app.getPointAttributes().setPointSize(getPointSize());
    }
    
    public void setAttribute(v3dAttribute attr) {
        Appearance app = (Appearance) attr.getInfo();
        PointAttributes pa = app.getPointAttributes();
        if (pa == null) {
            pa = new PointAttributes();
            pa.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
            app.setPointAttributes(pa);
        }
        pa.setPointSize(getPointSize());
        super.setAttribute(attr);
    }
}
