/*
 * Shows pick marks, connecting lines and a dashed rubber-band rectangle over a view, using a
 * container model with two shape layers. lineLayer holds marks, polylines and the short connector
 * lines added between marks; tempLayer holds the rubber rectangle, which clearTemp and init put
 * back after emptying that layer. addMarks groups multi-point symbols by mode in _pickMarks, and
 * setOverlayFileName reads a ".dcp" file and feeds each mode's points into addMarks. The rubber
 * rectangle follows a press/drag/release sequence: setRubberVisible anchors it,
 * updateRubberVisible stretches it, and getRubberSize hides it and returns its size.
 */
package com.torvatec.prep;

import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.interfaces.cgShape;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgPolysymbol;
import com.quavilio.jcarnac2d.model.shapes.cgRectangle;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.CircleSymbolPainter;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jgeo.seismic.data.cgSeismicReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class WPickingView extends CommonView
{

  /**
   * Owns both layers; every graphic attribute in this class is created against it.
   */
  cgContainerModel model;
  cgShapeListLayer lineLayer;
  cgShapeListLayer tempLayer;
  cgGraphicAttribute attrLine;
  cgGraphicAttribute tempAttr;
  CircleSymbolPainter dpainter;

  /**
   * Polysymbols from addMarks keyed by mode; clearAll empties it together with lineLayer.
   */
  Hashtable< Integer, ArrayList< cgSymbol > > _pickMarks;

  String fileName;

  cgRectangle rubberRect;
  /**
   * Press position in view-content pixels (event position plus view position); dragX/dragY hold
   * the opposite corner.
   */
  private int mouseX;
  private int mouseY;
  private int dragX;
  private int dragY = -1;
  /**
   * Only stored and returned through the setters below; nothing else in this class reads them.
   */
  private float startX, startY, endY, stepX;

  /**
   * Leaves the rubber rectangle as the only shape on tempLayer.
   */
  public void init( )
  {
    tempLayer.removeAllShapes( );
    tempLayer.addShape( rubberRect );
    repaint( );
  }

  public WPickingView( Color lineColor, cgTransformation trans )
  {
    int   _lineThickness = 2;

    model            = new cgContainerModel( );
    lineLayer         = new cgShapeListLayer( );
    tempLayer        = new cgShapeListLayer( );

    setModel( model );
    setTransformation( trans );

    model.addLayer( lineLayer );
    model.addLayer( tempLayer );

    attrLine     = new cgGraphicAttribute( model );

    attrLine.setLineWidth( _lineThickness );

    attrLine.setLineColor( lineColor );
    attrLine.setFillColor( lineColor );

    tempAttr = new cgGraphicAttribute( model );
    tempAttr.setLineColor( lineColor );
    // A fully transparent fill, so only the outline of the rubber rectangle is drawn.
    tempAttr.setFillColor( new Color( 0, 0, 0, 0 ) );
    tempAttr.setLineWidth( 2.0f );
    tempAttr.setLineStyle( 4 );

    rubberRect = new cgRectangle( );
    rubberRect.setVisible( false );
    rubberRect.setAttribute( tempAttr );
    tempLayer.addShape( rubberRect );

    _pickMarks = new Hashtable< Integer, ArrayList< cgSymbol > >( );
    dpainter = new CircleSymbolPainter( );
  }

  /**
   * Marks from addMarks keep their own per-mode colors, and tempAttr's fill stays transparent.
   */
  public void setColor( Color color )
  {
    attrLine.setLineColor( color );
    attrLine.setFillColor( color );
    tempAttr.setLineColor( color );
    repaint( );
  }

  public void setOverlayVisible( boolean vis )
  {
    lineLayer.setVisible( vis );
    repaint( );
  }

  public void clearAll( )
  {
    lineLayer.removeAllShapes( );
    clearTemp( );
    _pickMarks.clear( );
  }

  public void clearTemp( )
  {
    tempLayer.removeAllShapes( );
    tempLayer.addShape( rubberRect );
    repaint( );
  }

  /**
   * After this, any method that reaches model, a layer, tempAttr or dpainter throws
   * NullPointerException.
   */
  public void dispose( )
  {
    model          = null;
    lineLayer    = null;
    tempLayer   = null;
    tempAttr     = null;
    dpainter   = null;
  }

  /**
   * Adds one polysymbol per call and records it under its mode. Color is (255/(mode+1), mode, 0):
   * mode 0 gives (255,0,0), mode 2 gives (85,2,0). A mode of -1 divides by zero, and a mode
   * outside 0..255 makes the Color constructor throw.
   */
  public void addMarks( int mode, double x[], double y[] )
  {
    ArrayList< cgSymbol > picksPmode = _pickMarks.get( mode );
    if ( picksPmode == null )
    {
      // Does not exist for the input mode yet
      picksPmode = new ArrayList< cgSymbol >( );
      _pickMarks.put( mode, picksPmode );
    }

    // The point count is x.length, so y needs at least as many entries.
    cgPolysymbol symbol = new cgPolysymbol( x, y, x.length, 8.0, 8.0, 5, dpainter, false, true );
    cgGraphicAttribute attr = new cgGraphicAttribute( model );
    attr.setLineWidth( 2.0f );
    attr.setLineColor( new Color( 255 / ( mode + 1 ), mode, 0 ) );
    attr.setFillColor( new Color( 255 / ( mode + 1 ), mode, 0 ) );
    symbol.setAttribute( attr );
    lineLayer.addShape( symbol );

    picksPmode.add( symbol );
  }

  /**
   * Adds a mark and, from the second shape on, a connector line from the previous mark. With marks
   * s1, s2, the layer reads [s1, s2, l1]; a third mark finds l1 at total-2 and so connects from s2
   * at total-3. If neither shape is a symbol, the line starts at (0,0).
   */
  public void addMark( double x, double y )
  {
    cgSymbol symbol = new cgSymbol( x, y, 8.0, 8.0, 5, dpainter, false, true );
    symbol.setAttribute( attrLine );
    lineLayer.addShape( symbol );

    // Connect with a temporary line
    int total = lineLayer.getTotalShapes( );
    if ( total > 1 )
    {
      double x0 = 0.0;
      double y0 = 0.0;
      if ( lineLayer.getShape( total - 2 ) instanceof cgSymbol )
      {
        cgSymbol sym = ( cgSymbol ) lineLayer.getShape( total - 2 );
        x0 = sym.getAnchorX( );
        y0 = sym.getAnchorY( );
      }
      else if ( total > 2 && lineLayer.getShape( total - 3 ) instanceof cgSymbol )
      {
        cgSymbol sym = ( cgSymbol ) lineLayer.getShape( total - 3 );
        x0 = sym.getAnchorX( );
        y0 = sym.getAnchorY( );
      }

      cgLine line = new cgLine( x0, y0, x, y );
      line.setAttribute( tempAttr );
      lineLayer.addShape( line );
    }
  }

  /**
   * Removes the last shape and the one before it, which after addMark are a connector and its
   * mark. A lone shape is removed alone. Returns false and removes nothing when the layer is empty
   * or ends in a polyline.
   */
  public boolean removeLastMark( )
  {
    boolean deleted = true;
    int total = lineLayer.getTotalShapes( );
    if ( total == 0 )
    {
      return false;
    }
    cgShape shape = lineLayer.getShape( total - 1 );
    if ( shape instanceof cgPolyline )
    {
      return false;
    }
    if ( total < 2 )
    {
      lineLayer.removeShape( shape );
    }
    else
    {
      cgShape shape2 = lineLayer.getShape( total - 2 );
      lineLayer.removeShape( shape );
      lineLayer.removeShape( shape2 );
    }
    return deleted;
  }

  /**
   * The index counts all shapes in lineLayer, connectors and polylines included; a shape that is
   * not a cgSymbol is left unchanged.
   */
  public void moveMark( int index, double x, double y )
  {
    cgShape shape = lineLayer.getShape( index );
    if ( shape instanceof cgSymbol )
    {
      cgSymbol symbol = ( cgSymbol ) shape;
      symbol.setAnchor( x, y );
    }
  }

  /**
   * Walks backwards so removing a shape does not shift the indexes still to be visited; symbols
   * stay.
   */
  public void removeLine( )
  {
    int num = lineLayer.getTotalShapes( );
    for ( int i = num - 1; i >= 0; i-- )
    {
      cgShape shape = lineLayer.getShape( i );
      if ( shape instanceof cgPolyline || shape instanceof cgLine )
      {
        lineLayer.removeShape( shape );
      }
    }
  }

  public void addLine( double x[], double y[] )
  {
    cgPolyline polyline = new cgPolyline( x.length, x, y );
    polyline.setAttribute( attrLine );
    lineLayer.addShape( polyline );
  }

  /**
   * The reader must be non-null even for a null name, since its metadata is read first. Only names
   * ending in ".dcp" are read, and only the first phase ID's picks are shown, one addMarks call
   * per mode. The local startY hides the field of the same name.
   */
  public void setOverlayFileName( String fileName, cgSeismicReader reader )
  {
    this.fileName = fileName;
    double startY = reader.getMetaData( ).getStartValue( );
    if ( fileName != null && fileName.endsWith( ".dcp" ) )
    {
      WPickingIO wio = new WPickingIO( );
      wio.read( fileName );
      float intx = wio.getXInterval( );
      float startx = wio.getXStart( );
      float numx = wio.getXNumber( );
      float rangex = numx * intx;
      Iterator< Integer > it = wio.getPhaseIDs( );
      if ( it.hasNext( ) )
      {
        Integer phaseId = it.next( );
        Map< Integer, ArrayList< float[] > > picks = wio.getPickByID( phaseId );
        Iterator< Integer > modes = picks.keySet( ).iterator( );
        while ( modes.hasNext( ) )
        {
          Integer mid = modes.next( );
          ArrayList< float[] > points = picks.get( mid );
          double x[] = new double[points.size( )];
          double y[] = new double[points.size( )];
          for ( int k = 0; k < points.size( ); k++ )
          {
            float[] pick = points.get( k );
            // With startx=100, intx=10 and numx=11, rangex is 110, so a pick at 150 maps to
            // 50*11/110 = 5. If intx or numx is 0, the result is NaN or infinite.
            x[k] = ( pick[0] - startx ) * numx / rangex;
            // The second pick value is inverted and offset: 4 gives 1000/4 = 250, minus startY; a
            // value of 0 gives infinity.
            y[k] = 1000f / pick[1] - startY;
          }
          addMarks( mid, x, y );
        }
      }

    }
  }

  /**
   * Starts the rectangle one pixel wide and high at the press point, converted to model
   * coordinates through the inverse transformation.
   */
  public void setRubberVisible( MouseEvent me )
  {
    Point p = getViewPosition( );
    mouseX = me.getX( ) + p.x;
    mouseY = me.getY( ) + p.y;
    dragX = mouseX + 1;
    dragY = mouseY + 1;

    cgRect box = new cgRect( mouseX, mouseY, dragX, dragY );
    box = getTransformation( ).inverseTransform( box );
    rubberRect.setRectangle( box );

    rubberRect.setVisible( true );
    tempLayer.invalidateLayer( );
  }

  /**
   * Top-left corner in view pixels, whichever way the drag went.
   */
  public int[] getStartPosition( )
  {
    int[] startPos = new int[2];
    startPos[0] = Math.min( mouseX, dragX );
    startPos[1] = Math.min( mouseY, dragY );
    return startPos;
  }

  /**
   * Only moves the dragged corner; the press corner stays at mouseX, mouseY.
   */
  public void updateRubberVisible( MouseEvent me )
  {
    Point p = getViewPosition( );
    dragX = me.getX( ) + p.x;
    dragY = me.getY( ) + p.y;

    cgRect box = new cgRect( mouseX, mouseY, dragX, dragY );
    box = getTransformation( ).inverseTransform( box );
    rubberRect.setRectangle( box );
  }

  /**
   * Hides the rectangle and returns its width and height in model coordinates.
   */
  public double[] getRubberSize( )
  {
    rubberRect.setVisible( false );

    cgRect bound = rubberRect.getRectangle( );
    double[] scale = new double[2];
    scale[0] = bound.width;
    scale[1] = bound.height;

    return scale;
  }

  /**
   * View size divided by drag extent in pixels; a zero extent gives infinity, or NaN if the view
   * size is also zero.
   */
  public double[] getRubberScale( )
  {
    Dimension size = this.getSize( );

    double[] scale = new double[2];
    scale[0] = size.getWidth( ) / Math.abs( mouseX - dragX );
    scale[1] = size.getHeight( ) / Math.abs( dragY - mouseY );
    return scale;
  }

  public float getStartX( )
  {
    return startX;
  }

  public void setStartX( float value )
  {
    startX = value;
  }

  public float getStepX( )
  {
    return stepX;
  }

  public void setStepX( float value )
  {
    stepX = value;
  }

  public float getStartY( )
  {
    return startY;
  }

  public float getEndY( )
  {
    return endY;
  }

  public void setStartY( float value )
  {
    startY = value;
  }

  public void setEndY( float value )
  {
    endY = value;
  }

}
