/*
 * Builds a tube mesh by placing a ring of _divisions points around each spine point, turned to
 * follow the spine's direction. With Point4f input the w component gives each ring its radius;
 * with Point3f input all rings share one radius. Quad indices link neighbouring rings, and vertex
 * normals average the normals of adjacent faces. The base shape and an outline (lengthwise lines
 * plus both end rings) go into a switch. createTexture later swaps in a textured copy of the base
 * geometry.
 */
package com.quavilio.v3d.model;

import com.quavilio.v3d.internal.JView3D;
import com.quavilio.v3d.internal.v3dQuadProducer;

import java.util.Arrays;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedLineStripArray;
import javax.media.j3d.IndexedQuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix3f;
import javax.vecmath.Point3f;
import javax.vecmath.Point4f;
import javax.vecmath.Vector3f;

/**
 * This class provides creation of a surface swept along a spine.
 */

public class v3dTube extends v3dSurfaceBase {
	
	/**
	 * Points per ring; ring i holds vertices i*_divisions up to i*_divisions+_divisions-1, and the
	 * value must be set before coordinates and indices are built.
	 */
	private int _divisions = 5;
	
	/**
	 * Constructor
	 *
	 */    
	public v3dTube(final Point4f[] input) {
		this(input, 5);		
	}
	
	/**
	 * Order matters: coordinates depend on _divisions, indices on the coordinate count, normals on
	 * both, and create uses all three.
	 */
	public v3dTube(final Point4f[] input, final int division) {
		super(null);
		_divisions = division;
		_objCoords = produceCoordinate(input);
		_colorIndex = produceIndices();
		calculateNormals();
		create();
	}
	
	public v3dTube(final Point3f[] spine, final float radius, final int division,
				   final boolean isExTexture) {
		super(null);
		_divisions = division;
		_objCoords = produceCoordinate(spine, radius);
		_colorIndex = produceIndices();
		// Normals are computed only when isExTexture is true; otherwise _normals reaches
		// createBaseShape as it stands.
		if (isExTexture) {
			/**
			 * Setup normals
			 */    
            calculateNormals();
		}
		create();
	}

	private void create() {
       try {
            Shape3D baseShape = v3dQuadProducer.createBaseShape(this, _colorIndex, _normals);
            Shape3D outLine = createOutline(_objCoords, _divisions);
            createSwitch(baseShape, outLine);
       } catch(ArrayIndexOutOfBoundsException exc) {
           throw new IllegalArgumentException("Index Array is not correct.");
       }			
	}
	
	/**
	 * Returns the number of divisions.
	 *
	 * @return Number of divisions.
	 */
	public int getDivision() {
		return(_divisions);
	}
	   
	private float[] produceCoordinate(Point4f[] input) {
		
		//Total = (column)*(row)
		int total = (_divisions)*input.length;
		int counter = 0;
		// Angle between neighbouring ring points; e.g. 5 divisions give 72 degrees.
		double rangle = 2.0d*Math.PI/_divisions;
		Vector3f prevDirect = new Vector3f(0, 0, 1);
		Vector3f normal = new Vector3f();
		Vector3f direct = new Vector3f();
		Point3f pnt = new Point3f();
		Matrix3f rotate = new Matrix3f();
		Matrix3f rotateTmp = new Matrix3f();
		AxisAngle4f rot = new AxisAngle4f();
		float[] coord = new float[total*3];
		for (int i=0; i<input.length; i++) {
			
			//In order to make the 'spine' vector
			if (i<input.length-1) {
				// Forward difference along the spine, backward at the last point; a single input
				// point reads input[-1] and throws before create's conversion.
				direct.set(input[i+1].x - input[i].x,
						   input[i+1].y - input[i].y,
						   input[i+1].z - input[i].z);
			}
			else {
				direct.set(input[i].x - input[i-1].x,
						   input[i].y - input[i-1].y,
						   input[i].z - input[i-1].z);				
			}
			//In order to move a profile curve to a 3D space.
			normal.cross(prevDirect, direct);
			// The axis and angle describe the turn from the previous segment to this one; for the
			// first point the reference is +z, so the ring drawn in the xy plane turns to face the
			// first segment.
			rot.set(normal, direct.angle(prevDirect));
			
			if (i == 0) { //Initial value for the rotate.
				rotate.set(rot);
			}
			else { //Rotating at each 'spine' position
				rotateTmp.set(rot);
				// Each new turn is premultiplied onto the running rotation, so every ring carries
				// all turns made so far.
				rotateTmp.mul(rotate);
				rotate.set(rotateTmp);	
			}
			
			for (int j=0; j<_divisions; j++) {
				
				//Store an initial position of the point in 3d space
				pnt.set(input[i].w*(float)Math.cos(rangle*j), 
				        input[i].w*(float)Math.sin(rangle*j),
						0);
								
				//Transform the point around the 'spine' based on the profile curve
				rotate.transform(pnt);
								
				coord[counter] = input[i].x + pnt.x;
				coord[counter + 1] = input[i].y + pnt.y;
				coord[counter + 2] = input[i].z + pnt.z;
				counter += 3;
			}
			prevDirect.set(direct);
		}
		
		return(coord);
	}
	
	private float[] produceCoordinate(final Point3f[] spine, 
											   final float radius) {	    
		//Total = (column)*(row)
		int total = (_divisions)*spine.length;
		int counter = 0;
		double rangle = 2.0d*Math.PI/_divisions;
		Vector3f zaxis = new Vector3f(0, 0, 1);
		Vector3f normal = new Vector3f();
		Vector3f direct = new Vector3f();
		Vector3f perpara = new Vector3f();
		Point3f[] pnt = new Point3f[_divisions];
		Matrix3f rotate = new Matrix3f();
		AxisAngle4f rot = new AxisAngle4f();
		float[] coord = new float[total*3];
		
		for (int i=0; i<spine.length; i++) {
			
			//In order to make the 'spine' vector
			if (i<spine.length-1) {
				direct.sub(spine[i+1], spine[i]);			
			}
			else {
				direct.sub(spine[i], spine[i-1]);				
			}

			// The base ring is rotated once to face the first segment and kept in pnt; later rings
			// rotate those same points in place.
			if (i == 0) {
				//In order to move a profile curve to a 3D space.
				perpara.cross(zaxis, direct);
				
			    for (int j=0; j<_divisions; j++) {
				
				    //Rotate a point around spine
				    rot.set(perpara, direct.angle(zaxis));    				
				    rotate.set(rot);
    			
				    //Store an initial position of the point in 3d space
				    pnt[j] = new Point3f(radius*(float)Math.cos(rangle*j), 
								         radius*(float)Math.sin(rangle*j),
							             0);
				    //Transform the point around the 'spine' based on the profile curve
			        rotate.transform(pnt[j]);
			    }
			}
			else {
				// perpara now holds the previous direction, stored at the end of the last pass, so
				// this is the turn between consecutive segments.
				normal.cross(perpara, direct);
				rot.set(normal, direct.angle(perpara));
	            rotate.set(rot);
			}    					           		
			
			for (int j=0; j<_divisions; j++) {
				//Apply the incremental rotation to every point of the profile
				if (i != 0) {
				   rotate.transform(pnt[j]);
				}               
				coord[counter] = pnt[j].x + spine[i].x;
				coord[counter + 1] = pnt[j].y + spine[i].y;
				coord[counter + 2] = pnt[j].z + spine[i].z;
				counter += 3;
			}
			perpara.set(direct);
		}  		
		return(coord);
	}
	
	private int[] produceIndices() {
		int column = _divisions;
		// row counts segments between rings; e.g. 4 rings give 3 quads per column.
		int row = _objCoords.length/3/_divisions - 1;
				
		//Create index on the profile curve - 0, 1, 2, 3....
		int[] indices = new int[row*column*4];
		int counter = 0;
		for (int i=0; i<column; i++) {
			//Connect to the first
			if ( i == _divisions - 1 ) {
				for (int j=0; j<row; j++) {
					indices[counter++] = j*_divisions + i;
					indices[counter++] = j*_divisions + i + _divisions;
					indices[counter++] = j*_divisions + _divisions;
					indices[counter++] = j*_divisions + 0;
				}				
			}
			else {
			    for (int j=0; j<row; j++) {
				    // Each quad runs from point i on ring j to point i on ring j+1, on to point
				    // i+1 on ring j+1 and back to ring j; quads are grouped by column.
				    indices[counter++] = j*_divisions + i;
				    indices[counter++] = j*_divisions + i + _divisions;
				    indices[counter++] = j*_divisions + i + _divisions + 1;
				    indices[counter++] = j*_divisions + (i + 1);
			    }
		    }
		}		
		return(indices);
	}
	
	@Override
	protected void calculateNormals() {
		
		int numVertices = _objCoords.length/3;

		/**
		 * Setup normals
		 */
		int numQuads = _colorIndex.length/4;
		Vector3f normalTmp = null;
		if (_normals == null) {
			_normals = new float[_objCoords.length];
		}
		// Cleared first because face normals are added into the array, and a reused array would
		// keep earlier sums.
		Arrays.fill(_normals, 0.0f);
		Point3f pntA = new Point3f();
		Point3f pntB = new Point3f();
		Point3f pntC = new Point3f();
		for (int i=0; i<numQuads; i++) {		
			pntA.set(_objCoords[_colorIndex[i*4]*3], _objCoords[_colorIndex[i*4]*3+1], _objCoords[_colorIndex[i*4]*3+2]); 
			pntB.set(_objCoords[_colorIndex[i*4+1]*3], _objCoords[_colorIndex[i*4+1]*3+1], _objCoords[_colorIndex[i*4+1]*3+2]); 
			pntC.set(_objCoords[_colorIndex[i*4+2]*3], _objCoords[_colorIndex[i*4+2]*3+1], _objCoords[_colorIndex[i*4+2]*3+2]);
			
			// The normal of the first three corners is added to all four, so each vertex sums the
			// normals of the quads it touches.
			normalTmp = JView3D.geomCalcTriNormals(pntA, pntB, pntC);
			_normals[_colorIndex[i*4]*3]	+= normalTmp.x;
			_normals[_colorIndex[i*4]*3+1]	+= normalTmp.y;
			_normals[_colorIndex[i*4]*3+2]	+= normalTmp.z;
			_normals[_colorIndex[i*4+1]*3]	+= normalTmp.x;
			_normals[_colorIndex[i*4+1]*3+1]	+= normalTmp.y;
			_normals[_colorIndex[i*4+1]*3+2]	+= normalTmp.z;
			_normals[_colorIndex[i*4+2]*3]	+= normalTmp.x;
			_normals[_colorIndex[i*4+2]*3+1]	+= normalTmp.y;
			_normals[_colorIndex[i*4+2]*3+2]	+= normalTmp.z;	
			_normals[_colorIndex[i*4+3]*3]	+= normalTmp.x;
			_normals[_colorIndex[i*4+3]*3+1]	+= normalTmp.y;
			_normals[_colorIndex[i*4+3]*3+2]	+= normalTmp.z;							
		}
		
		// normalTmp, the vector from the last quad, is reused as scratch while each vertex sum is
		// normalized.
		for (int i=0; i<numVertices; i++) {
			normalTmp.set(_normals[i*3],
						  _normals[i*3+1],
						  _normals[i*3+2]);
			normalTmp.normalize();
			
			_normals[i*3] = normalTmp.x;
			_normals[i*3+1] = normalTmp.y;
			_normals[i*3+2] = normalTmp.z;
		}		
	}
    
    private static Shape3D createOutline(float[] coord, int division) {
        int numVertices = coord.length/3;
        int column = division;
        // Here row is the ring count, not the segment count used in produceIndices.
        int row = numVertices/column;
        
        // One strip per division runs lengthwise, plus two end rings of division+1 indices each;
        // e.g. 4 divisions and 3 rings give 12 + 10 = 22 indices.
        int[] coordIndice = new int[(division+1)*2 + row*column];
        int[] stripVertexCount = new int[division+2];

        for (int i=0; i<stripVertexCount.length; i++) {
            if (i < (division)) {
                stripVertexCount[i] = row;
            }
            else {
                stripVertexCount[i] = division + 1;
            }
        }
        
        int counter = 0;
        // Passes below division fill the lengthwise strips; the last pass writes the first and
        // last rings, each repeating its first vertex to close the loop.
        for (int j=0; j<stripVertexCount.length - 1; j++) {        
            if (j < division) {
                for (int i=0; i<row; i++) {
                    coordIndice[counter++] = i*division + j;
                }
            }
            else {
                for (int i=0; i<division + 1; i++) {
                    if (i == division) {
                        coordIndice[counter++] = 0;
                    }
                    else {
                        coordIndice[counter++] = i;
                    }
                }
                for (int i=0; i<division + 1; i++) {
                    if (i == division) {
                        coordIndice[counter++] = numVertices - division;
                    }
                    else {
                        coordIndice[counter++] = numVertices - division + i;
                    }
                }
            }
        }   
        
        IndexedLineStripArray reff = new IndexedLineStripArray(coord.length/3,
                GeometryArray.COORDINATES | GeometryArray.BY_REFERENCE,
                coordIndice.length, stripVertexCount);        
        JView3D.setCapability(reff, true);
        // The coordinates are shared by reference, so later changes to the array show in the
        // outline.
        reff.setCoordRefFloat(coord);
        reff.setCoordinateIndices(0, coordIndice);
            
        Shape3D outline = new Shape3D(reff, JView3D.getOutlineAttribute());
        outline.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        outline.setPickable(false);
            
        return(outline);    
    }

    @Override
    public void dispose() {
    	super.dispose();
    }
    
    @Override
    protected void createTexture() {
        // Rebuilds the base geometry with texture coordinates, carrying over coordinates, normals
        // and current colours; USE_COORD_INDEX_ONLY lets _colorIndex index every attribute.
        IndexedQuadArray baseIQA = new IndexedQuadArray(getCoordRefFloat().length/3, 
        													   GeometryArray.COORDINATES |
                                                               GeometryArray.NORMALS |
                                                               GeometryArray.COLOR_4 | 
                                                               GeometryArray.TEXTURE_COORDINATE_2 | 
                                                               GeometryArray.BY_REFERENCE | 
                                                               GeometryArray.USE_COORD_INDEX_ONLY,
                                                               _colorIndex.length);       
			        
        baseIQA.setCapability(IndexedQuadArray.ALLOW_INTERSECT);
		baseIQA.setCapability(IndexedQuadArray.ALLOW_COUNT_READ);
		baseIQA.setCapability(IndexedQuadArray.ALLOW_FORMAT_READ);
        baseIQA.setCapability(IndexedQuadArray.ALLOW_REF_DATA_READ);
		baseIQA.setCapability(IndexedQuadArray.ALLOW_REF_DATA_WRITE);
		baseIQA.setCapability(IndexedQuadArray.ALLOW_COORDINATE_INDEX_READ);
		baseIQA.setCapability(IndexedQuadArray.ALLOW_COORDINATE_INDEX_WRITE);
        
        baseIQA.setCoordRefFloat(this.getCoordRefFloat());		
		baseIQA.setNormalRefFloat(_normals);   
        
        // The switch is element 0 of _info, and its child 0 is the base shape whose geometry is
        // replaced.
        Object[] info = (Object[])_info;
        Switch swtch = (Switch)info[0];
        Shape3D tmpShape = (Shape3D)swtch.getChild(0);
        GeometryArray geomtmp = (GeometryArray)tmpShape.getGeometry();
        baseIQA.setColorRefFloat(geomtmp.getColorRefFloat());
        
        baseIQA.setCoordinateIndices(0, _colorIndex);
		baseIQA.setTexCoordRefFloat(0, _t_coordinates);
        
        tmpShape.setGeometry(baseIQA, 0);
	}
}
