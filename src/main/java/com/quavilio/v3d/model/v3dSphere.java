package com.quavilio.v3d.model;

import com.quavilio.v3d.internal.v3dQuadProducer;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * This class provides creation of a sphere.
*/

public class v3dSphere extends v3dPrimitive {
    
    private float _radius = 1.0f;
    
    /**
     * Constructors without a detail argument use 3, which gives 16 meridians of 7 points plus two
     * poles, 114 vertices.
     */
    private int _detail = 3;
    
    /**
     * Constructor
     *
     */    
    public v3dSphere() {
        super(new Point3f());
        createScene(_radius, _detail, false);
    }
    
    /**
     * Constructor
     *
     * @param position Position of 3D point.
     */        
    public v3dSphere(Point3f position) {
        super(position);
        createScene(_radius, _detail, false);
    }

    /**
     * Constructor
     *
     * @param radius Radius of the sphere.
     * @param detail Detail value of the sphere.
     */
    public v3dSphere(float radius, int detail) {
        super(new Point3f());
        createScene(radius, detail, false);
    }

    /**
     * Constructor
     * 
     * @param position Position of the sphere.
     * @param radius Radius of the sphere.
     */    
    public v3dSphere(Point3f position, float radius) {
        super(position);
        createScene(radius, _detail, false);
    }

    /**
     * Constructor
     *
     * @param position Position of 3D point.
     * @param radius Radius of the sphere.
     * @param detail Detail value of the sphere.
     * @param isExTexture Texture flag.
     */
    public v3dSphere(Point3f position, float radius, int detail, boolean isExTexture) {
        super(position);
        createScene(radius, detail, isExTexture);
    }
    
    /**
     * Coordinates must exist before the indices, which need the vertex count, and normals must
     * exist before the base shape is built from them.
     */
    private void createScene(float radius, int detail, boolean isExTexture) {
        _radius = radius;
        _detail = detail;
        
        _objCoords = produceCoordinates(_radius, _detail);
        _colorIndex = produceIndice(_objCoords.length/3, _detail);

        calculateNormals();
        // An out-of-range index while building either shape is reported as
        // IllegalArgumentException.
        try {
            Shape3D baseShape = v3dQuadProducer.createBaseShape(this, _colorIndex, _normals);
            Shape3D outLine = v3dQuadProducer.createOutline(this, _colorIndex);    
            createSwitch(baseShape, outLine);
        } catch(ArrayIndexOutOfBoundsException exc) {
          throw new IllegalArgumentException("Index Array is not correct.");
        }      
    }
    
    /**
     * Creates coordinates for the sphere.
     *
     * @param radius Radius of a sphere.
     * @param detail Detail value of a sphere.
     * @return Contains the coordinates that are produced.
     */    
    private float[] produceCoordinates(float radius, int detail) {
        // There are 4(1+d) meridians of 1+2d points, plus two poles; with d = 3 that is 2 + 16*7 =
        // 114 vertices, 342 floats.
        int numVertices = 2+4*(1+2*detail)*(1+detail);
        float[] coords = new float[3*numVertices];
        int counter = 0;

        // With d = 3 the step is pi/8: theta makes 16 steps, one full turn, and phi runs from pi/8
        // to 7pi/8, so the poles are never in a ring.
        float angle = (float)Math.PI/(2.0f + detail*2.0f);
        
        float theta = 0.0f;
        for (int x = 0; x < 4 + detail * 4; x++, theta += angle) {
            float phi = angle;
            for (int y = 0; y < 1 + detail * 2; y++, phi += angle) {
                // Vertex (meridian x, ring y) lands at index x*(1+2d) + y, and produceIndice
                // relies on this order.
                coords[3*counter] = (float)Math.sin(theta)*(float)Math.sin(phi)*radius;
                coords[3*counter + 1] = (float)Math.cos(phi)*radius;
                coords[3*counter + 2] = (float)Math.cos(theta)*(float)Math.sin(phi)*radius;
                counter++;             
            }            
        }
       
        //End points
        coords[3*counter] = 0; 
        // The north pole is always vertex numVertices-2 and the south pole numVertices-1;
        // produceIndice addresses them by these positions.
        coords[3*counter + 1] = radius;
        coords[3*counter + 2] = 0;
        counter++;
        coords[3*counter] = 0;
        coords[3*counter + 1] = -radius;
        coords[3*counter + 2] = 0;
        
        //Move to the position of the sphere
        for (int i=0; i<numVertices; i++) {
            // The poles are offset too, so calculateNormals can subtract _position from every
            // vertex.
            coords[3*i] += _position.x;
            coords[3*i + 1] += _position.y;
            coords[3*i + 2] += _position.z;            
        }
        
        return(coords);
    }
    

    /**
     * Creates index string to produce a sphere
     *
     * @param numVertices Number of vertices of the sphere.
     * @param detail Detail value of a sphere.
     * @return Contains the indice that are produced.
     */    
    private int[] produceIndice(int numVertices, int detail) {
        //Number of quads = (4 + detail*4)*(1 + detail*2);
        //Each quadstrip has 4 elements of array indices
        int indiceLength = (4 + detail*4)*4*(1 + (1 + detail*2));
          
        // Each meridian takes 2 north-pole entries, 4 per ring and 2 south-pole entries, so 32 for
        // d = 3 and 512 in all. Read in fours they form (N,N,a0,b0), (b0,a0,a1,b1) ...
        // (b6,a6,S,S), so the pole caps are quads with a repeated vertex.
        int[] indice = new int[indiceLength];
        int vertexLength = 4 + detail*4;
        int coordsLength = 1 + detail*2;
        for (int i=0, k=0; i<vertexLength; i++) {

            indice[k++] = numVertices - 2;
            indice[k++] = numVertices - 2;
                    
            for (int j=0; j<coordsLength; j++) {
                indice[k++] = i*coordsLength + j;
                // The last meridian pairs with meridian 0, which closes the seam.
                if (i+1 < vertexLength) {
                    indice[k++] = (i + 1)*coordsLength + j;
                }
                else {
                    indice[k++] = 0*coordsLength + j;                    
                }
                if (i+1 < vertexLength) {
                    indice[k++] = (i + 1)*coordsLength + j;
                }
                else {
                    indice[k++] = 0*coordsLength + j;                    
                }                
                indice[k++] = i*coordsLength + j;
            }            
            //Close along phi
            indice[k++] = numVertices - 1;            
            indice[k++] = numVertices - 1;            
        }
        
        return(indice);    
    }
       
    /**
     * Every point's normal is a vector going from center to the point, 
     * normalized.
     */    
    @Override
    protected void calculateNormals() {  
        // One normal per vertex, in the same xyz layout as _objCoords.
        _normals = new float[_objCoords.length];
        
        Vector3f normalTmp = new Vector3f();
        int length = _objCoords.length/3;
        for (int i=0; i<length; i++) {          
            normalTmp.set(_objCoords[i*3]-_position.x,
                          _objCoords[i*3+1]-_position.y,
                          _objCoords[i*3+2]-_position.z);
            normalTmp.normalize();            
            _normals[i*3] = normalTmp.x;
            _normals[i*3+1] = normalTmp.y;
            _normals[i*3+2] = normalTmp.z;
        }                  

    }
    

    /**
     * Sets the position of the sphere.
     *
     * @param position Position of the sphere.
     */    
    @Override
    public void setPosition( final Point3f position ) {
        // The caller's Point3f is kept, not copied, and it must be assigned before
        // produceCoordinates reads it. A shift leaves every centre-to-vertex direction unchanged,
        // so the normals are not rebuilt.
        _position = position;
        
        setCoordRefFloat(produceCoordinates(_radius, _detail));
        updateOutline();
    }    
    
    /**
     * Returns detail value of the sphere.
     *
     * @return Detail value of the sphere.
     */
    public int getDetail() {
        return(_detail);
    }
    
    /**
     * Sets detail value of the sphere.
     *
     * @param detail Detail value of the sphere.
     */    
    public void setDetail(final int detail) {
        // A new detail changes the vertex count, so indices and normals are rebuilt as well. Both
        // Switch children are replaced in place: 0 is the base shape, 1 is the outline. The new
        // base shape takes the sphere's attribute and colours, as the old one had them.
        _detail = detail;

        _objCoords = null;
        _objCoords = produceCoordinates(_radius, _detail);
        _colorIndex = produceIndice(_objCoords.length/3, _detail);

        calculateNormals();
        
        try {
            Shape3D baseShape = v3dQuadProducer.createBaseShape(this, _colorIndex, _normals);
            Shape3D outLine = v3dQuadProducer.createOutline(this, _colorIndex);  
            
            Object[] info = (Object[])_info;
            Switch switchs = (Switch)info[0];
            switchs.setChild(baseShape, 0);
            switchs.setChild(outLine, 1);
            if (getAttribute() != null) {
                baseShape.setAppearance((Appearance)getAttribute().getInfo());
                updateColors(getAttribute());
            }
        } catch(ArrayIndexOutOfBoundsException exc) {
          throw new IllegalArgumentException("Index Array is not correct.");
        }           
    }

    /**
     * Returns sphere's radius.
     *
     * @return Radius of the sphere.
     */    
    public float getRadius() {
        return(_radius);
    }
    
    /**
     * Sets the sphere's radius.
     *
     * @param radius Radius of the sphere.
     */       
    public void setRadius(final float radius) {
        // Scaling keeps the directions and the vertex count, so the normals and indices stay
        // valid.
        _radius = radius;
        
        setCoordRefFloat(produceCoordinates(_radius, _detail));
        updateOutline();
    }
        
    protected void createTexture() {
        
        int count = 0;
        float u = 0.0f;
        float v = 0.0f;
        float deltaU = (1.0f/(2*(_detail + 1)));
        float deltaV = (1.0f/(2*(_detail + 1)));
        
        float[] textureCoord = new float[2*(_objCoords.length/3)];
        
        for (int j=0; j<1 + (_detail*2); j++) {
            for (int i=0; i<4*(1 + _detail); i++) {
                textureCoord[count++] = u;
                textureCoord[count++] = v;                
                v += deltaV;
            }
            u += deltaU;
        }        
        // The last two vertices are the poles, which get (0.5, 0) and (0.5, 1).
        textureCoord[textureCoord.length - 4] = 0.5f;
        textureCoord[textureCoord.length - 3] = 0.0f;
        textureCoord[textureCoord.length - 2] = 0.5f;
        textureCoord[textureCoord.length - 1] = 1.0f;        
             
    }

    /**
     * The outline is child 1 of the Switch stored in info[0]. It is pointed at the current
     * _objCoords.
     */
    private void updateOutline() {
        Object[] info = (Object[])getInfo();
        Switch swch = (Switch)info[0];
        Shape3D outline = (Shape3D)swch.getChild(1);
        GeometryArray array = (GeometryArray)outline.getGeometry();
        array.setCoordRefFloat(_objCoords);
    }
}
