/*
 * Builds a Java 3D marker: a box or sphere at a point, an optional line to a text label, and a
 * selection outline. Each constructor sets the label position and then calls createShape, which
 * sets the scale, picks the appearance, builds the marker group in createBaseShape and passes it
 * with the outline from createOutline to createSwitch. The marker group holds the primitive first,
 * then the line if the label is offset, then the label group; other methods rely on this order.
 * The static transform and vector are scratch objects shared by every marker. viewUpdated re-runs
 * uniform_scale so the marker keeps its world size when the view changes.
 */
package com.quavilio.v3d.model;

import com.quavilio.v3d.event.v3dViewEvent;
import com.quavilio.v3d.event.v3dViewListener;
import com.quavilio.v3d.internal.JView3D;
import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.geometry.Sphere;

import java.awt.Font;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.Group;
import javax.media.j3d.IndexedLineArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * A class that constructs a 3D Marker and it is rendered
 * with a particular label. As the name suggests this is
 * useful for labeling a particular location in a 3D Space.
 */
public class v3dMarker extends v3dTextBase implements v3dViewListener 
{
    private static Point3f origin = new Point3f();
    /**
     * Scratch objects shared by all instances; each method resets or fully reloads them before
     * reading.
     */
    private static Transform3D markform = new Transform3D();
    private static Vector3d factor = new Vector3d();
    private static Vector3f temp = new Vector3f();
    /**
     * Static, so a font set through setMarkerLabelFont is also used by every marker whose label is
     * built afterwards.
     */
    private static Font3D font3d = new Font3D(new Font("Helvetica", Font.PLAIN,1), new FontExtrusion());
    
    /**
     * Box type marker.
     */
    public static final int BOX = 1;
    /**
     * Sphere type marker.
     */
    public static final int BALL = 3;
    
    /**
     * Left text alignment.
     */
   public static final int LEFT = Text3D.ALIGN_FIRST;
    
    /**
     * Center text alignment.
     */
   public static final int CENTER = Text3D.ALIGN_CENTER;
    
    /**
     * Right text alignment.
     */
   public static final int RIGHT = Text3D.ALIGN_LAST;
    
    
    /**
     * Only BOX and BALL are handled when the primitive is built.
     */
    private int _markerType = BOX;
    private float _markerLabelSize=1;
    private int _markerLabelAlignment = CENTER;
    private Point3f _lablePosition = new Point3f();
    
    private TransformGroup mark_group;
    private Text3D label3D;
    private TransformGroup label_group;
    private Appearance app;
    /**
     * When true the label is an OrientedShape3D that faces the viewer at a constant scale; when
     * false it is a plain Shape3D scaled by its TransformGroup.
     */
    private boolean scale_invariant=true;
  
    /**
     * Essentially takes a String as its argument and a position label is set to a location near the position of the marker.
     */
    public v3dMarker(String label)
    {
         // Marker at the origin with its label at (0,0,0.5); the two points differ, so a line to
         // the label is drawn.
         super(new Point3f(), new Font("Helvetica", Font.PLAIN,1), label);
        
        _lablePosition.z += 0.5f;
        createShape(label);
    }
   
    /**
     * Takes the scale invariance of the label, the label text and the type of marker.
     */
    public v3dMarker(boolean is_scale_invariant, String label, int markerType)
    {
        super(new Point3f(), new Font("Helvetica", Font.PLAIN,1), label);
        scale_invariant=is_scale_invariant;
        
        _lablePosition.z += 0.5f;
        _markerType=markerType;
        createShape(label);
        
    }
    
    public v3dMarker(Point3f position, String label, Point3f labelPosition)
    {
        super(position, new Font("Helvetica", Font.PLAIN,1), label);
        
       // The label position is used as given; if it equals position, no line is drawn and the
       // label sits on the marker.
       this._lablePosition.set( labelPosition );
        createShape(label);
    }
    
    
     /**
     * Creates a marker object with an indicative label at a particular position.
     */
    public v3dMarker(Point3f position, String label)
    {
        super(position, new Font("Helvetica", Font.PLAIN,1), label);
        
        _lablePosition.set( position );
        _lablePosition.z += 0.5f;
        createShape(label);
    }
    
   /**
     * Create a new marker with a position, a label and an attribute.
     */
    public v3dMarker(Point3f position, String label, v3dAttribute attr)
    {
        super(position, new Font("Helvetica", Font.PLAIN,1), label);
        
        _lablePosition.set( position );
        _lablePosition.z += 0.5f;
        // Set before createShape so the grey default in createShape is not applied.
        this._objAttr = attr;
        createShape(label);
    }
    
    
    
    private void createShape(String label)
    {
        
        this.setText(label);
        // Must come before createBaseShape, which reads getScale for the primitive size.
        this.setScale(0.1f);
        
        if( _objAttr==null )
        _objAttr = new v3dSingleColor(new Color4f(0.5f, 0.5f, 0.5f, 1.0f));
        
        // This one Appearance is shared by the primitive, the label line and the label text, so
        // setColor changes all three.
        app = (Appearance) _objAttr.getInfo();
        mark_group = createBaseShape(this);
                // createOutline reads mark_group, so it can only run after createBaseShape has
                // stored it.
                createSwitch(mark_group, createOutline());
    }
    
    public Point3f getMarkerPosition()
    {
        return super.getPosition();
    }
    
    public void setMarkerPosition(Point3f position)
    {
        TransformGroup tg_mark = mark_group;
        // Reloading the current transform keeps any scale set by uniform_scale and replaces only
        // the translation. The line and label are children of this group, so they move with it;
        // _lablePosition is left unchanged.
        tg_mark.getTransform(markform);
        temp.set(position);
        markform.setTranslation(temp);
        tg_mark.setTransform(markform);      
        super.setPosition(position);
    }
    public int getMarkerType()
    {
        return this._markerType;
    }
    
    
    
    public float getMarkerSize()
    {
        return getScale();
    }
    public void setMarkerSize( float size )
    {
        // The new scale is stored first, since uniform_scale reads it through getScale.
        this.setScale(size);
        uniform_scale();
    }
    public String getMarkerLabel()
    {
        return getText();
    }
    
    public void setMarkerLabel(String labl)
    {
        this.setText(labl);
        if( label3D!=null )
            label3D.setString(labl);
        
    }
    public Point3f getLabelPosition()
    {
        return this._lablePosition;
    }
    
    public void setMarkerLabelFont(Font font)
    {
        setFont(font);
        font3d=new Font3D(font, new FontExtrusion());
        if( label3D!=null )
            label3D.setFont3D(font3d);
    }
    
    public float getMarkerLabelSize()
    {
         return this._markerLabelSize;
    }
    public void setMarkerLabelSize(float size)
    {
        // Follows the branch that createBaseShape took: the constant-scale shape is resized
        // directly, otherwise the label group's transform scale is set. label_group exists only
        // when a non-blank label was built.
        if( scale_invariant )
        {
            // Uses the label group kept by createBaseShape.
            OrientedShape3D shape3D= ((OrientedShape3D)label_group.getChild(0));
            shape3D.setScale(size);
        }
        else 
        {
            TransformGroup tg_mark = label_group;

            tg_mark.getTransform(markform);
            markform.setScale(size);            
            tg_mark.setTransform(markform);
        }
        this._markerLabelSize = size;

    }
    
    public int getMarkerLabelAlignment()
    {
        return this._markerLabelAlignment;
    }
    
    public void setMarkerLabelAlignment(int align)
    {
        this._markerLabelAlignment = align;
        if( label3D!=null )
            label3D.setAlignment(align);
    }
    
    
    
    
        @Override
    public void viewUpdated(v3dViewEvent evnt)
    {
        // UPDATE_ROTATION events never rescale; every other view event does.
        if( evnt.getID()!=v3dViewEvent.UPDATE_ROTATION )
            uniform_scale();
    }
    
    private void uniform_scale()
    {
        // Guards against a call before createBaseShape has assigned the group.
        if( mark_group==null )
            return;

        try
        {
            // The scale of the local-to-world transform is read per axis and the wanted size is
            // divided by it. Example: world scale 2 with getScale 0.1 gives a local scale of 0.05,
            // so the marker stays 0.1 in world units.
            mark_group.getLocalToVworld(markform);
            Vector3d temp=new Vector3d();
            float uniform_unit_size = getScale();
            
            markform.getScale(temp);
            temp.x=uniform_unit_size/temp.x;
            temp.y=uniform_unit_size/temp.y;
            temp.z=uniform_unit_size/temp.z;

            mark_group.getTransform(markform);
            markform.setScale(temp);            
            mark_group.setTransform(markform);
        }
        catch(javax.media.j3d.RestrictedAccessException e)
        {
            // The scale is left as it was when the local-to-world transform cannot be read.
            return;
        }
    }

        
       @Override
    public void setColor( javax.vecmath.Color4f col )
    {
        // Example: alpha 0.25 gives transparency 0.75.
        app.getColoringAttributes().setColor(col.x, col.y, col.z);
       // alpha is turned into transparency
       app.getTransparencyAttributes().setTransparency( 1-col.w);
            
    }
        
    
    /**
     * Creates a TransformGroup based on the Vectors defining this
     * base Object.
     * @return a TransformGroup to be added to the build object.
     */
    private TransformGroup createBaseShape(v3dMarker marker)
    {
               
        
        // The primitive's size is fixed here from the scale that createShape set. A box with
        // half-extents of 0.05 is 0.1 across, while a sphere of radius 0.1 is 0.2 across.
        float draw_size = marker.getScale();
        
        TransformGroup tg_mark = new TransformGroup();
        tg_mark.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        tg_mark.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        // Needed by uniform_scale, which reads the group's local-to-world transform.
        tg_mark.setCapability(TransformGroup.ALLOW_LOCAL_TO_VWORLD_READ);
        tg_mark.setCapability(tg_mark.ALLOW_CHILDREN_READ);
        tg_mark.setCapability(tg_mark.ALLOW_CHILDREN_EXTEND);
        
        
        // Still the field's initial 1 when called from a constructor.
        float label_size=marker.getMarkerLabelSize();
        temp.set(marker.getMarkerPosition());
        markform.setIdentity();
        // The group is translated to the marker position, so its children are drawn relative to
        // the marker.
        markform.setTranslation(temp);
        tg_mark.setTransform(markform);
        
        Primitive prim_mark = null;
        // Any type other than BOX or BALL leaves prim_mark null, and the next line then throws
        // NullPointerException.
        switch( marker.getMarkerType() )
        {
            case BOX:
                prim_mark = new Box(draw_size/2.f,draw_size/2.f,draw_size/2.f,Primitive.GENERATE_NORMALS|Primitive.ENABLE_GEOMETRY_PICKING|Primitive.ENABLE_APPEARANCE_MODIFY ,app);
                break;
            case BALL:
                prim_mark = new Sphere(draw_size,Primitive.GENERATE_NORMALS|Primitive.ENABLE_GEOMETRY_PICKING|Primitive.ENABLE_APPEARANCE_MODIFY ,10,app);
                break;
        }
        prim_mark.setPickable(true);
        
        Text3D text3D = null;
        TransformGroup tgMarkLabel = null;
       
        LineArray lineArray = null;
        Shape3D lineshape = null;
        
        Point3f pos_marker = marker.getMarkerPosition();
        Point3f pos_label = marker.getLabelPosition();
        Point3f label_pos=new Point3f();
        if( !pos_label.equals(pos_marker))
        {
            // The line runs from the local origin, which is the marker, to the label's offset.
            // Example: marker (1,2,3) and label (1,2,3.5) give the end point (0,0,0.5), and the
            // label text is placed at that offset.
            float[] coord = new float[] {
                0.0f, 0.0f, 0.0f,
                pos_label.x-pos_marker.x, pos_label.y-pos_marker.y, pos_label.z-pos_marker.z
            }; 
            label_pos.set(coord[3], coord[4], coord[5]);
           // drawing the line to the label, its color is the same as the marker's
            lineArray = new LineArray(2, LineArray.COORDINATES|LineArray.BY_REFERENCE);
            lineArray.setCoordRefFloat(coord);
                
           lineArray.setCapability(LineArray.ALLOW_REF_DATA_READ);
           lineArray.setCapability(LineArray.ALLOW_REF_DATA_WRITE);
           lineshape = new Shape3D(lineArray,app);
           lineshape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
                lineshape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
                lineshape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
                lineshape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
                lineshape.setPickable(false);
                // The primitive is added first because createOutline takes its bounds from child
                // 0.
                tg_mark.addChild(prim_mark);
                tg_mark.addChild(lineshape);
        }
        else
        {
            // No label line since point and label are same
            tg_mark.addChild(prim_mark);
        }
        
        // With a null or blank label, label3D and label_group stay null; setMarkerLabel,
        // setMarkerLabelFont and setMarkerLabelAlignment then only record the value.
        if (marker.getMarkerLabel()!=null  && !marker.getMarkerLabel().trim().equals(""))
        {
            label3D = new Text3D(font3d,marker.getMarkerLabel().trim(),label_pos);
            
            label3D.setCapability(Text3D.ALLOW_POSITION_READ);
            label3D.setCapability(Text3D.ALLOW_POSITION_WRITE);
            label3D.setCapability(Text3D.ALLOW_ALIGNMENT_READ);
            label3D.setCapability(Text3D.ALLOW_ALIGNMENT_WRITE);
            label3D.setCapability(Text3D.ALLOW_FONT3D_WRITE);
            label3D.setCapability(Text3D.ALLOW_STRING_WRITE);
            label3D.setAlignment(marker.getMarkerLabelAlignment());
            tgMarkLabel = new TransformGroup();
            label_group = tgMarkLabel;
            tgMarkLabel.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
            tgMarkLabel.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
            tgMarkLabel.setCapability(tgMarkLabel.ALLOW_CHILDREN_READ);     
            {
                Shape3D markSh3D;
                if( this.scale_invariant )
                {
                    // Rotates the text about its own anchor to face the viewer. With constant
                    // scale enabled, label_size sets a fixed on-screen size that does not change
                    // with view distance.
                    markSh3D = new OrientedShape3D(label3D,app,OrientedShape3D.ROTATE_ABOUT_POINT,label_pos);
                    markSh3D.setCapability(OrientedShape3D.ALLOW_SCALE_WRITE);
                    ((OrientedShape3D)markSh3D).setConstantScaleEnable(true);
                    ((OrientedShape3D)markSh3D).setScale(label_size);
                }
                else
                    markSh3D = new Shape3D(label3D,app);

                // link the marker label shape to its transformgroup 
                markSh3D.setPickable(false);
                tgMarkLabel.addChild(markSh3D);
                

                
                // Without an oriented shape, the label's size comes from this group's transform
                // scale, which setMarkerLabelSize later rewrites.
                if( !this.scale_invariant)
                {
                    tgMarkLabel.getTransform(markform);
                    markform.setScale(label_size);            
                    tgMarkLabel.setTransform(markform);
                }
            }
            
            // link the label's transform group to the marker
            tg_mark.addChild(tgMarkLabel);
            
        }
         return tg_mark;
    }
    
    /**
     * Creates the outline box shown for a selected marker,
     * built from the bounds of the first child of the mark_group.
     */
  
    private Shape3D createOutline()
    {
        // Child 0 is the primitive, so the outline fits the box or sphere and leaves out the line
        // and label.
        BoundingBox bb = new BoundingBox(mark_group.getChild(0).getBounds());  

        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        bb.getLower(lower);
        bb.getUpper(upper);
        
        Point3f[] coords = new Point3f[8];
        // Corners 0 to 3 form the face at lower z and corners 4 to 7 the face at upper z, each
        // going round in the same order.
        coords[0]=new Point3f(lower);
        coords[1]=new Point3f((float)upper.x,(float)lower.y,(float)lower.z);
        coords[2]=new Point3f((float)upper.x,(float)upper.y,(float)lower.z);
        coords[3]=new Point3f((float)lower.x,(float)upper.y,(float)lower.z);
        
        coords[4]=new Point3f((float)lower.x,(float)lower.y,(float)upper.z);
        coords[5]=new Point3f((float)upper.x,(float)lower.y,(float)upper.z);
        coords[6]=new Point3f(upper);
        coords[7]=new Point3f((float)lower.x,(float)upper.y,(float)upper.z);  
        
        Transform3D t3d=new Transform3D();
        // The outline is not added under mark_group here, so its corners take mark_group's
        // transform (the marker translation) directly.
        mark_group.getTransform(t3d);
        for(int i=0;i<8;i++)
           t3d.transform(coords[i]);

        // Twelve edges as index pairs: four on the lower face, four on the upper face and four
        // joining matching corners.
        int[] iCoord = {0,1, 1,2, 2,3, 3,0, 
                        4,5, 5,6, 6,7, 7,4,
                        0,4, 1,5, 2,6, 3,7 };
 
        // create IndexedLine outline array                        
        IndexedLineArray lineArray = new IndexedLineArray(
                                            coords.length, 
                                            IndexedLineArray.COORDINATES|IndexedLineArray.BY_REFERENCE, 
                                            iCoord.length);
        lineArray.setCapability(LineArray.ALLOW_FORMAT_READ);
        lineArray.setCapability(LineArray.ALLOW_REF_DATA_READ);
        lineArray.setCapability(LineArray.ALLOW_REF_DATA_WRITE);
          
        // set coordinates and coordinate indices
        lineArray.setCoordRefFloat(JView3D.copyToFloat(coords));
        lineArray.setCoordinateIndices(0, iCoord);
        
        // create line shape associated with coordinate list
        Shape3D shape = new Shape3D( lineArray, JView3D.getOutlineAttribute() );
        shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
        shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        shape.setPickable(false);        
        // The eight transformed corners become the model's coordinates, made by a separate
        // copyToFloat call from the one given to the line array.
        this._objCoords = JView3D.copyToFloat(coords);
        
        return shape;
    }
    

    /**
     * Left empty; this class gets its coordinates in createOutline.
     */
    @Override
    protected void createCoordinates()
    {
    
    }

}
