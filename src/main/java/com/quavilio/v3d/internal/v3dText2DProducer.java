/*
 * Builds a pickable Java 3D text label and its outline. createBaseShape lets the Text2D utility
 * render the input's text and font into a textured shape. It opens the shape's geometry,
 * appearance, texture and coloring for later reads and writes, and places it under a
 * TransformGroup carrying the input's rotation, scale and position. createOutline makes a
 * separate, non-pickable line strip over the input's coordinate array with the outline appearance.
 */
package com.quavilio.v3d.internal;

import com.quavilio.v3d.model.v3dText2D;
import com.sun.j3d.utils.geometry.Text2D;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3f;

public class v3dText2DProducer {

    public static TransformGroup createBaseShape(v3dText2D inp){

        // The text is always built green here. The same color goes into the coloring attributes so
        // it can be read back and changed later.
        Color3f fontColor=new Color3f(0.0f,1.0f,0.0f);
        Text2D fonText = new Text2D(inp.getText(),fontColor,
                inp.getFont().getFontName(),inp.getFont().getSize(),inp.getFont().getStyle());

        fonText.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        fonText.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        fonText.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
        fonText.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        fonText.setCapability(Shape3D.ALLOW_COLLISION_BOUNDS_READ);
        fonText.setCapability(Shape3D.ALLOW_BOUNDS_READ);
        fonText.setCapability(Shape3D.ALLOW_PICKABLE_READ);
        fonText.setCapability(Shape3D.ALLOW_PICKABLE_WRITE);
        fonText.getGeometry().setCapability(GeometryArray.ALLOW_INTERSECT);
        fonText.getGeometry().setCapability(GeometryArray.ALLOW_COUNT_READ);
        fonText.getGeometry().setCapability(GeometryArray.ALLOW_FORMAT_READ);
        fonText.getGeometry().setCapability(GeometryArray.ALLOW_COORDINATE_READ);
        fonText.getGeometry().setCapability(GeometryArray.ALLOW_COORDINATE_WRITE);

        fonText.setCapability(Shape3D.ENABLE_PICK_REPORTING);
        fonText.setPickable(true);

        Appearance fap= fonText.getAppearance();
        fap.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
        fap.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE);
        fap.setCapability(Appearance.ALLOW_TEXTURE_READ);
        fap.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
        ColoringAttributes cramt = new ColoringAttributes();
        cramt.setColor(fontColor);
        cramt.setShadeModel(ColoringAttributes.SHADE_GOURAUD);
        cramt.setCapability(ColoringAttributes.ALLOW_COLOR_READ);
        cramt.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
        fap.setColoringAttributes(cramt);
        PolygonAttributes pa= fap.getPolygonAttributes();
        // When the appearance has no polygon attributes, one is made. Culling is then turned off
        // so the label also shows from behind.
        if(pa==null){
            pa=new PolygonAttributes();
            fap.setPolygonAttributes(pa);
        }
        pa.setCullFace(PolygonAttributes.CULL_NONE);

        // The appearance's texture holds the rendered text. Image write lets the label image be
        // swapped later, and size read lets its dimensions be queried.
        Texture txt=fap.getTexture();
        txt.setCapability(Texture.ALLOW_IMAGE_WRITE);
        txt.setCapability(Texture.ALLOW_IMAGE_READ);
        ImageComponent2D  img2d=(ImageComponent2D)txt.getImage(0) ;
        img2d.setCapability(ImageComponent2D.ALLOW_SIZE_READ);

        TransformGroup tgs = new TransformGroup();
        tgs.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        tgs.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        tgs.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
        tgs.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);

        // Rotation about getRotationVector by getRotationAngle, the scale and the translation to
        // getPosition all go into one transform. Moving or turning the label later means rewriting
        // this group's transform.
        Transform3D iniTProc = new Transform3D();
        iniTProc.setRotation(new AxisAngle4f(inp.getRotationVector(),
                inp.getRotationAngle()));
        iniTProc.setScale(inp.getScale());
        iniTProc.setTranslation(new Vector3f(inp.getPosition()));
        tgs.setTransform(iniTProc);
        tgs.addChild(fonText);
        tgs.setPickable(true);
        return tgs;
    }

    public static Shape3D createOutline(v3dText2D txt){
        // This array holds strip vertex counts: one strip of 5 vertices, so getCoordRefFloat must
        // supply at least 15 floats.
        int [] indices={5};
        LineStripArray ln=new LineStripArray (5,GeometryArray.COORDINATES|GeometryArray.BY_REFERENCE,indices);
        JView3D.setCapability(ln,false);
        ln.setCoordRefFloat(txt.getCoordRefFloat());
        Shape3D s3d= new Shape3D(ln,JView3D.getOutlineAttribute());
        s3d.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
        s3d.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        s3d.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        s3d.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);

        s3d.setPickable(false);
        return s3d;
    }

    
}
