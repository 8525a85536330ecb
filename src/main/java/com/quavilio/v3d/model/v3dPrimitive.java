package com.quavilio.v3d.model;

import javax.media.j3d.Appearance;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.TexCoordGeneration;
import javax.vecmath.Point3f;

/**
 * Abstract class of a Model with a center point (position) and normal vectors.
 */
 public abstract class v3dPrimitive extends v3dShape{

        /**
         * Data member.
         */
    protected Point3f  _position=null;
    protected float[] _normals = null;

        /**
         * Constructor.
         */
    protected v3dPrimitive(){
      this(new Point3f(0,0,0));
    }

    protected v3dPrimitive(Point3f pos){
        super();
       // Stored as given, not copied.
       _position = pos;
    }


        /**
         * Position is a origin coordinate of the polygon in viewing coordinate system.
         *
         * @see #setPosition.
         */
    public Point3f getPosition(){ return _position;}
    
    /**
     * {@link #getPosition getPosition} mutator.
     */
    public abstract void setPosition(Point3f p);

    
    /**
     * Polygon attributes are created only when absent; existing ones are left as they are.
     */
    public void setAttribute(v3dAttribute attr){

        Appearance app = (Appearance) attr.getInfo();
        if( app.getPolygonAttributes()==null )
        {
            PolygonAttributes _polyAttr = new PolygonAttributes();
            _polyAttr.setCapability(_polyAttr.ALLOW_CULL_FACE_READ);
            _polyAttr.setCapability(_polyAttr.ALLOW_CULL_FACE_WRITE);
            _polyAttr.setCapability(_polyAttr.ALLOW_OFFSET_READ);
            _polyAttr.setCapability(_polyAttr.ALLOW_OFFSET_WRITE);
            _polyAttr.setCapability(_polyAttr.ALLOW_MODE_WRITE);
            // Culling is off and back-face normals are flipped so both sides are drawn and lit.
            _polyAttr.setBackFaceNormalFlip(true);
            // Positive 0.5 here, unlike v3dSurfaceBase's default of -1.
            _polyAttr.setPolygonOffsetFactor(.5f); // for avoiding moire
            _polyAttr.setCullFace(_polyAttr.CULL_NONE);
            _polyAttr.setPolygonMode(attr.getDrawingMode());
            app.setPolygonAttributes(_polyAttr);
        }
        if(attr.getMaterial()==null){
            attr.setMaterial(new v3dMaterial());
        }
        if(attr.getTextureMap()!=null){
            // Object-linear texture coordinates are generated whenever a texture map is set.
            TexCoordGeneration tcg = new TexCoordGeneration(TexCoordGeneration.OBJECT_LINEAR, TexCoordGeneration.TEXTURE_COORDINATE_2);
            tcg.setEnable(true);
            app.setTexCoordGeneration(tcg);
        }

        // Called last so the Appearance already carries the attributes added above.
        super.setAttribute(attr);
    }



    protected abstract void calculateNormals();


}
