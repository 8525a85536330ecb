/*
 * Builds pickable Java 3D Text3D labels and their bounding-box outlines. createBaseShape turns the
 * input's font, tolerance and string into Text3D geometry at the origin. It wraps that in a plain
 * or viewer-facing shape with a lit, gray, opaque appearance, and puts the input's rotation, scale
 * and position on a parent TransformGroup. createOutline draws the twelve edges of an eight-corner
 * box over the input's coordinate array.
 */
package com.quavilio.v3d.internal;

import com.quavilio.v3d.model.v3dText3D;

import java.awt.geom.Line2D;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedLineArray;
import javax.media.j3d.Material;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class v3dText3DProducer {
    /**
     * The extrusion path and the origin point are static and shared by every text built here. The
     * path runs from (0,0) to (0,0), so its length is zero.
     */
    private static Line2D.Float extrusionPath=new Line2D.Float(0,0,0,0);
    private static FontExtrusion fontExtrusion=new FontExtrusion(extrusionPath);
    private static Point3f zeroPoint=new Point3f();
    private v3dText3DProducer(){

    }
    public static TransformGroup createBaseShape(v3dText3D txt){
        // A new Font3D is made per call from the font, its tessellation tolerance and the shared
        // extrusion.
        Font3D display=new Font3D(txt.getFont(),txt.getTolerance(),fontExtrusion);
        Text3D fonText=new Text3D(display,txt.getText(),zeroPoint);
        fonText.setCapability(Text3D.ALLOW_POSITION_READ);
        fonText.setCapability(Text3D.ALLOW_POSITION_WRITE);
        fonText.setCapability(Text3D.ALLOW_PATH_READ);
        fonText.setCapability(Text3D.ALLOW_PATH_WRITE);
        fonText.setCapability(Text3D.ALLOW_ALIGNMENT_READ);
        fonText.setCapability(Text3D.ALLOW_ALIGNMENT_WRITE);
        fonText.setCapability(Text3D.ALLOW_BOUNDING_BOX_READ);
        fonText.setCapability(Text3D.ALLOW_STRING_WRITE);
        fonText.setCapability(Text3D.ALLOW_STRING_READ);
        fonText.setCapability(Text3D.ALLOW_INTERSECT);
        fonText.setCapability(Text3D.ALLOW_FONT3D_WRITE);
        // Alignment comes from the input, while the position stays at zeroPoint, so all placement
        // comes from the transform group.
        fonText.setAlignment(txt.getAlignment());
        Appearance fap = new Appearance();
        fap.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
        fap.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE);

        ColoringAttributes cramt=new ColoringAttributes();
        // The same gray goes to the coloring attributes and to the material's diffuse color.
        Color3f color3f=new Color3f(0.5f,0.5f,0.5f);
        cramt.setColor(color3f);
        cramt.setShadeModel(ColoringAttributes.SHADE_GOURAUD);
        cramt.setCapability(ColoringAttributes.ALLOW_COLOR_READ);
        cramt.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
        fap.setColoringAttributes(cramt);

        Material mt=new Material();
        mt.setLightingEnable(true);
        mt.setDiffuseColor(color3f);

        fap.setMaterial(mt);

        // Transparency starts at 0, fully opaque. Only the value is writable later, not the mode.
        TransparencyAttributes t_attr = new TransparencyAttributes();
        t_attr.setCapability(TransparencyAttributes.ALLOW_VALUE_WRITE);
        t_attr.setTransparencyMode(TransparencyAttributes.FASTEST);
        t_attr.setTransparency(0);
        fap.setTransparencyAttributes(t_attr);

        RenderingAttributes re_attr = new RenderingAttributes();
        re_attr.setCapability(RenderingAttributes.ALLOW_DEPTH_ENABLE_READ);
        re_attr.setDepthBufferEnable(true);
        fap.setRenderingAttributes(re_attr);

        Shape3D fshape=null;

        // With a fixed orientation, the shape turns about zeroPoint to keep facing the viewer.
        // Otherwise it turns only with the transform group.
        if(txt.isOrientationFix()){
            fshape= new OrientedShape3D(fonText,fap,OrientedShape3D.ROTATE_ABOUT_POINT,zeroPoint);
        }else{
            fshape= new Shape3D(fonText,fap);
        }

        fshape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
        fshape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        fshape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        fshape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        fshape.setCapability(Shape3D.ALLOW_PICKABLE_READ);
        fshape.setCapability(Shape3D.ALLOW_PICKABLE_WRITE);
        fshape.setCapability(Shape3D.ENABLE_PICK_REPORTING);
        fshape.setPickable(true);

        TransformGroup tgs = new TransformGroup();
        tgs.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        tgs.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        tgs.setCapability(TransformGroup.ENABLE_PICK_REPORTING);
        tgs.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
        tgs.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);

        Transform3D iniTProc = new Transform3D();
        // Each Transform3D setter changes only its own part of the matrix, so setting rotation,
        // then scale, then translation gives the same result in any order.
        iniTProc.setRotation(new AxisAngle4f(txt.getRotationVector(), txt.getRotationAngle()));
        iniTProc.setScale(txt.getScale());
        iniTProc.setTranslation(new Vector3f(txt.getPosition()));
        tgs.setTransform(iniTProc);

        tgs.addChild(fshape);
        tgs.setPickable(true);
        return tgs;
    }

    public static Shape3D createOutline(v3dText3D inp){
        // Lists the twelve box edges as index pairs: loop 0-1-2-3, loop 4-5-6-7, then four joins
        // from each i to i+4. The eight corners need 24 floats from getCoordRefFloat.
        int[] ll={0, 1, 1, 2, 2, 3, 3, 0,
                4,5,5,6,6,7,7,4,
                0,4,1,5,2,6,3,7};
        IndexedLineArray l = new IndexedLineArray(8,GeometryArray.COORDINATES|GeometryArray.BY_REFERENCE,ll.length);
        JView3D.setCapability(l,true);
        l.setCoordRefFloat(inp.getCoordRefFloat());
        l.setCoordinateIndices(0,ll);

        Shape3D bbox = new Shape3D(l,JView3D.getOutlineAttribute());
        bbox.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
        bbox.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        bbox.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        bbox.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        bbox.setCapability(Shape3D.ENABLE_PICK_REPORTING);

        // This box outline stays pickable and reports picks.
        bbox.setPickable(true);
        return bbox;
    }

    
}
