package com.quavilio.v3d.internal.axes;

import javax.media.j3d.Font3D;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Pairs a Text3D with an OrientedShape3D that turns about its location, so the label stays facing
 * the viewer as the scene rotates.
 */
class AxisTextProxy 
{
  private OrientedShape3D _my_text_shape; // shape of text label
  private Text3D _my_text; // text geometry
  
  AxisTextProxy(Font3D font3d, String text, Vector3f align_axis, Point3f location )
  {
    _my_text = new Text3D(font3d, text, location);
    _my_text.setCapability(Text3D.ALLOW_POSITION_WRITE);
    _my_text.setCapability(Text3D.ALLOW_STRING_WRITE);
    _my_text.setCapability(Text3D.ALLOW_ALIGNMENT_WRITE);
    _my_text.setCapability(Text3D.ALLOW_FONT3D_WRITE);
    
    _my_text_shape = new OrientedShape3D();
    _my_text_shape.setCapability(OrientedShape3D.ALLOW_GEOMETRY_READ);
    _my_text_shape.setAlignmentAxis(align_axis);
    
    // The pivot is the text position, so the label turns in place.
    _my_text_shape.setRotationPoint(location);
    _my_text_shape.setAlignmentMode(OrientedShape3D.ROTATE_ABOUT_POINT);
    
    _my_text_shape.setGeometry(_my_text);
  }
  public Text3D getText()
  {
    return _my_text;
  }
  public Shape3D getTextShape()
  {
    return _my_text_shape;
  }
}
