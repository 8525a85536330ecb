package com.quavilio.v3d.internal.axes;

import com.quavilio.v3d.internal.JView3D;

import java.awt.Font;

import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedLineArray;
import javax.media.j3d.Shape3D;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Builds the tick segments and labels for one axis line. Labels are offset along the given normal.
 */
class AxisTickMark
{
  private static final Vector3f _TEXT_ALIGNMENT_AXIS = new Vector3f(0,1,0);

  /**
   * Label positions are divided by this factor: 1/0.04 = 25, so a coordinate of 0.5 becomes 12.5.
   */
  static final double _TEMP_TEXT_SCALE_FACTOR = 0.04;
  // temporary font setting for tick marks
  public Font3D _temp_font = new Font3D(new Font("Courier New", Font.PLAIN, 1),
   new FontExtrusion());
  // tick mark size setting
  private static final float _TEMP_TICK_LENGTH = 0.05f;
  private static final float _TEMP_TICK_TEXT_DELTA = 0.01f;
  private static final float _TEMP_TITLE_TEXT_DELTA = 0.15f;
  
  // temporary vertex format setting
  private int _VERT_FORMAT =
    (GeometryArray.COORDINATES | GeometryArray.BY_REFERENCE);

  private AxisTextProxy[] _my_tickmark_text; // tick text labels
  private Axis _my_setting = null; // used to control this tick mark
  private Vector3f _my_normal = null; // unit normal horizontal outgoing vector
  /**
   * Set by createLine and read by createTitleShape. Called before any createLine, the title is
   * centred at the origin.
   */
  private Point3f _midp = null; // temporary midpoint of two axis points

  /**
   * Create a tick mark set
   */
  public AxisTickMark( Axis parent, Vector3f unit_normal )
  {
    this._my_setting = parent;
    this._my_normal = unit_normal;
    this._midp = new Point3f();
  }

  /**
   * Create a tickmark line, using current settings
   * according to the line's start point and end point.
   */
  public IndexedLineArray createLine( Point3f start_p, Point3f end_p )
  {
    // Two vertices per tick, each pair forming one segment. For example, 5 ticks give 10 vertices
    // with indices 0 to 9.
    int _num_mark = this._my_setting.getNumGrid();
    int vertex_count =  _num_mark * 2;
    
    // create vertex and index array for tick marks
    IndexedLineArray line_set = null;
    Point3f referenceCoordinates[] = null;
    int referenceCoordinatesIndices[] = null;

    this._midp.add(start_p, end_p);
    this._midp.scale( 0.5f );
    
    line_set = new IndexedLineArray(vertex_count, _VERT_FORMAT, vertex_count);
    line_set.setCapability(GeometryArray.ALLOW_REF_DATA_WRITE);
    line_set.setCapability(GeometryArray.ALLOW_REF_DATA_READ);

    referenceCoordinates = new Point3f[vertex_count];
    referenceCoordinatesIndices = new int[vertex_count];
    // create marks
    AxisTextProxy temp_text = null; // temporary text holder for current mark
    
    int tick_count = 0;
    int tick_base = 0;
    
    // get pre-configured tickmark defs
    if (_my_setting.isTickmarkTextShown())
    {
      // When tick text is hidden, no new array is made and the previous array, or null, is kept.
      _my_tickmark_text = new AxisTextProxy[_num_mark];
    }
    
    // calculate and create line
    float start_value = _my_setting.getStart();
    float diff = _my_setting.getEnd() - start_value;
    
    float r = 0.0f;
    // Both arrays must hold at least getNumGrid entries.
    float[] tick_distance = _my_setting.getTickmarkPositions();
    String[] tick_value = _my_setting.getTickmarkValues();
    
    for (int i = 0; i < _num_mark; i++)
    {
      // calc current relative tick position
      r = (tick_distance[i] - start_value) / diff;
      
      // create tick mark, which involves tick line, text label, ...
      // the text is located a little far from the tickmark
      // current text position is filled to temporary shared variable
      temp_text = make_tickmark(r, tick_value[i], referenceCoordinates, 
          tick_base, start_p, end_p);
      
      if (_my_setting.isTickmarkTextShown())
      {
        _my_tickmark_text[tick_count] = temp_text;
      }
      
      referenceCoordinatesIndices[tick_base] = tick_base;
      referenceCoordinatesIndices[tick_base + 1] = tick_base + 1;
      tick_count++;
      tick_base += 2;
    }
    // The format is BY_REFERENCE, so coordinates are handed over as a float array rather than set
    // vertex by vertex.
    line_set.setCoordRefFloat(JView3D.copyToFloat(referenceCoordinates));
    line_set.setCoordinateIndices(0, referenceCoordinatesIndices);
    return line_set;
  }
  
  /**
   * Create a tickmark line with corresponding text label.
   */
  private AxisTextProxy make_tickmark( float proportion, String txt, 
                                       Point3f[] arr, int base_n,
                                       Point3f start_p,
                                       Point3f end_p)
  {
    // create current vertex
    Point3f end_proj = new Point3f();
    // calculate end point and text position
    end_proj.interpolate(start_p, end_p, proportion);
    
    Point3f p1 = new Point3f(this._my_normal);
    // The tick runs 0.05 out along the normal and its label sits 0.01 beyond that. With normal
    // (0,0,1) and a tick at (0.5,0.5,0.5), p1 has z 0.55 and the label z 0.56, which scales by 25
    // to (12.5,12.5,14).
    p1.scaleAdd(_TEMP_TICK_LENGTH, end_proj);
    
    Point3f txt_p = new Point3f(this._my_normal);

    txt_p.scaleAdd(_TEMP_TICK_TEXT_DELTA, p1);
    txt_p.scale((float)(1/_TEMP_TEXT_SCALE_FACTOR));
    
    // record two points in given array
    arr[base_n] = end_proj;
    arr[base_n + 1] = p1;
    return new AxisTextProxy(this._temp_font, txt, _TEXT_ALIGNMENT_AXIS, txt_p);
  }

  public AxisTextProxy[] getTickTexts()
  {
    return this._my_tickmark_text;
  }
  /**
   * Create the title label placed beside the middle of the line.
   * @param txt String
   * @return Shape3D
   */
  public Shape3D createTitleShape(String txt)
  {
    Point3f p1 = new Point3f(this._my_normal);
    // The title sits 0.15 out along the normal from the line's midpoint, then is scaled by 25.
    p1.scale(_TEMP_TITLE_TEXT_DELTA);
    
    p1.add(this._midp);
    p1.scale((float)(1/_TEMP_TEXT_SCALE_FACTOR));
    return new AxisTextProxy(_temp_font,
                                           txt,
                                           _TEXT_ALIGNMENT_AXIS,
                                           p1).getTextShape();
  }
}
