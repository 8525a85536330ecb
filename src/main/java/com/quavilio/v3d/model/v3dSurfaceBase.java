package com.quavilio.v3d.model;

import com.quavilio.v3d.internal.JView3D;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedGeometryArray;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.TexCoordGeneration;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * <CODE>v3dSurfaceBase</CODE> class builds 3D Models based on the principle
 * of Faces and Points and associated indices.
 */
public abstract class v3dSurfaceBase extends v3dShape {

    protected float[] _normals = null;
    protected int _numPolygons = 0;

    /**
     * Applied only when setAttribute creates new polygon attributes.
     */
    private float _plyOffset = -1.f;

    /**Texture Coordinates array **/
    protected float[] _t_coordinates = null;


    /**
     * Creates a new Model by specified coordinates.
     *
     * @param coords coordinate array of XYZ.
     */

    protected v3dSurfaceBase( float[] coords ){
        super(coords);
    }

    public void setAttribute(v3dAttribute attr){

        Appearance app = (Appearance) attr.getInfo();
        if( app.getPolygonAttributes()==null) {
            PolygonAttributes _polyAttr = new PolygonAttributes();
            _polyAttr.setCapability(_polyAttr.ALLOW_CULL_FACE_READ);
            _polyAttr.setCapability(_polyAttr.ALLOW_CULL_FACE_WRITE);
            _polyAttr.setCapability(_polyAttr.ALLOW_OFFSET_READ);
            _polyAttr.setCapability(_polyAttr.ALLOW_OFFSET_WRITE);
            // Normal-flip write is allowed here, which v3dPrimitive does not grant.
            _polyAttr.setCapability(_polyAttr.ALLOW_NORMAL_FLIP_WRITE);
            _polyAttr.setBackFaceNormalFlip(true);
            _polyAttr.setPolygonOffsetFactor(_plyOffset); // for avoiding moire
            _polyAttr.setCullFace(_polyAttr.CULL_NONE);
            _polyAttr.setPolygonMode(attr.getDrawingMode());
            app.setPolygonAttributes(_polyAttr);
        }
        if(attr.getMaterial()==null){
            attr.setMaterial(new v3dMaterial());
        }

        // Texture coordinates are generated only when none were given explicitly.
        if(attr.getTextureMap() != null && this.getTextureCoordinates()==null  ){
            TexCoordGeneration tcg = new TexCoordGeneration(TexCoordGeneration.EYE_LINEAR, TexCoordGeneration.TEXTURE_COORDINATE_2);
            app.setTexCoordGeneration(tcg);
        }

        super.setAttribute(attr);
    }

    protected float getPolygonOffset(){
        return _plyOffset;
    }

    /**
     * Default value of this parameter is {@literal -1} and it will be multiplied by the depth value of the polygon. The
     * result is added to the depth value of the pixel to adjust the value being stored in the depth buffer.
     */
    public void setPolygonOffset(float off){
        // Stored even with no attribute, for use when setAttribute builds polygon attributes.
        _plyOffset = off;
        v3dAttribute attr = this.getAttribute();
        if( attr==null )
            return;

        Appearance app = (Appearance) attr.getInfo();
        // Requires the Appearance to already hold PolygonAttributes.
        app.getPolygonAttributes().setPolygonOffsetFactor( _plyOffset );
    }

    /**
     * Get Normal information for each vertices.
     */
    public Vector3f[] getNormals(){
        if(this._normals==null)
            return null;

        // Returns fresh vectors; changing them does not alter the model.
        Vector3f[] nor=new Vector3f[this._normals.length/3];
        for(int i=0;i<nor.length;i++)
            nor[i]=new Vector3f(this._normals[i*3],this._normals[i*3+1],this._normals[i*3+2]);
        return nor;
    }

    /**
     * {@link #getNormals getNormals} mutator.
     *
     * @param normals normal vectors array.
     */
    public void setNormals(Vector3f[] normals){
        // On a length mismatch, a message is printed and the normals stay unchanged.
        if(normals.length*3!=_normals.length){
            System.out.println("The length of data array must be equal to length og vertices.");
            return;
        }
        // Written into the existing array, which the geometry holds by reference. It is passed
        // again below so the change is picked up.
        for(int i=0;i<normals.length;i++){
            this._normals[i*3]=normals[i].x;
            this._normals[i*3+1]=normals[i].y;
            this._normals[i*3+2]=normals[i].z;
        }
        Shape3D sh = (Shape3D)((Switch)((Object[])this._info)[0]).getChild(0);
        IndexedGeometryArray inax = (IndexedGeometryArray) sh.getGeometry();
        inax.setNormalRefFloat(this._normals);
    }

    /**
     * Get texture coordinate assigned to this model.</BR>
     * If data is not set by {@link #setTextureCoordinates(Point2f[] ) setTextureCoordinates } method,
     * {@code getTextureCoordinates} will return {@code null}.
     */
    public float[] getTextureCoordinates(){ return this._t_coordinates; }

     /**
     * This method used case when Each vertex can take only one texel coordinates.
     *
     * @param coords The texture coordinates, one for each vertex.
     */
    public void setTextureCoordinates(Point2f[] coords){
        float tc_float[] = JView3D.copyToFloat(coords);
        setTextureCoordinates( tc_float);
    }


      /**
     * Sets the array of texture coordinates are for a single Texture.
     *
     * @param coords The texture coordinates buffer specified by two consecutive
     * floating point values (u,v).  Thus <tt>coords.length</tt> must be
     * a multiple of two.
     */
    public void setTextureCoordinates(float[] coords){

        // The array is kept by reference, not copied.
        this._t_coordinates = coords;
        Shape3D sh3d = (Shape3D)((Switch)((Object[])this._info)[0]).getChild(0);
        GeometryArray geom = (GeometryArray) sh3d.getGeometry(0);
        int vo = geom.getVertexFormat();
        // If the geometry lacks texture coordinates in its format, createTexture rebuilds it.
        if( (vo & GeometryArray.TEXTURE_COORDINATE_2)>0)
        {
            geom.setTexCoordRefFloat(0, this._t_coordinates);
        }
        else
            createTexture();
    }

    public void setCoordinates(Point3f[] coords){
        
        super.setCoordinates(coords);
        // Must follow super.setCoordinates, since the normals are computed from the new
        // coordinates.
        calculateNormals();

        Shape3D sh3d = (Shape3D)((Switch)((Object[])this._info)[0]).getChild(0);
        IndexedGeometryArray ia = (IndexedGeometryArray) sh3d.getGeometry();

        ia.setNormalRefFloat(_normals);
    }

    public void setCoordRefFloat(float[] coords){
        
        super.setCoordRefFloat(coords);
        // Same order as setCoordinates: coordinates first, then normals.
        calculateNormals();
        Shape3D sh3d = (Shape3D)((Switch)((Object[])this._info)[0]).getChild(0);
        IndexedGeometryArray ia = (IndexedGeometryArray) sh3d.getGeometry();

        ia.setNormalRefFloat(_normals);
    }


    protected abstract void calculateNormals();


    public void dispose(){

        this._normals = null;
        this._t_coordinates = null;

        super.dispose();
    }


    /**
     * Rebuilds the geometry so that it carries the texture coordinates.
     */
    protected abstract void createTexture();
}
