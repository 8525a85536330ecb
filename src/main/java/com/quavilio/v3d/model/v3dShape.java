package com.quavilio.v3d.model;

import com.quavilio.v3d.event.v3dAttributeEvent;
import com.quavilio.v3d.event.v3dAttributeListener;
import com.quavilio.v3d.event.v3dShapeEvent;
import com.quavilio.v3d.event.v3dShapeListener;
import com.quavilio.v3d.internal.JView3D;

import java.util.ArrayList;
import java.util.BitSet;

import javax.media.j3d.Appearance;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.IndexedGeometryArray;
import javax.media.j3d.IndexedLineStripArray;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.swing.JOptionPane;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;

/**
 * _info is {Switch}. Switch child 0 is the drawn shape, either a Shape3D or a Group holding it at
 * index 0. Child 1 is a second shape that starts masked off.
 */
public abstract class v3dShape extends v3dNode implements v3dAttributeListener
{
  /** Appearance of the shape. */
  protected v3dAttribute _objAttr = null;

  /** Color indices of the vertices. */
  protected int[] _colorIndex = null;

  /** Vertex coordinates, three floats per vertex. */
  protected float[] _objCoords = null;

  /** Additional dimension data represented in color, one value per vertex. */
  private float[] _data4d = null;

  /** The listener of the object's visual representation. */
  private transient ArrayList _objListeners = null;

  /** If the object is selected. */
  private boolean _blnSelected = false;

  /** Default constructor, create a dummy shape. */
  protected v3dShape() { } // end of Constructor

  /**
   * Keeps the array by reference. No boundary exists until createSwitch or setCoordRefFloat runs.
   */
  protected v3dShape(float[] _coords)
  {
    _objCoords = _coords;
  } // end of Constructor

  /**
   * v3d.event.v3dAttributeListener, update the appearance of the shape.
   * @param _ae The attribute event.
   */
  public void updateAttribute(v3dAttributeEvent _ae)
  {
    // Any non-null event recolors from the current attribute.
    if (_ae == null) return;
    updateColors(_objAttr);
  } // end of updateAttribute

  public void dispose()
  {
    // Must run before the listener list is cleared, because remove walks that list to detach from
    // containers.
    remove();

    if (_objListeners != null)
    {
      _objListeners.clear();
      _objListeners = null;
    }

    _objCoords = null;

    _data4d = null;

    super.dispose();
  } // end of dispose

  /**
   * @return The appearance of the surface area.
   */
  public v3dAttribute getAttribute()
  {
    return _objAttr;
  } // end of getAttribute

  /**
   * Set the appearance of the grouped shape.
   * @param _attr The appearance of the grouped shape.
   */
  public void setAttribute(v3dAttribute _attr)
  {
    // A null attribute, or the one already set, changes nothing and does not touch the listener
    // registration.
    if ( (_attr == null) || (_attr == _objAttr)) return;

    Shape3D _shape = null;
    // When child 0 is a Group, the Shape3D is that group's child 0.
    if (((Switch)((Object[])getInfo())[0]).getChild(0) instanceof Group)
    {
      _shape = (Shape3D)((Group)((Switch)((Object[])getInfo())[0]).getChild(0)).getChild(0);
    }
    else
    {
      _shape = (Shape3D)((Switch)((Object[])getInfo())[0]).getChild(0);
    }

    // Unregister from the old attribute first, so its later changes no longer recolor this shape.
    if (_objAttr != null) _objAttr.removeAttributeListener(this);

    if (_attr == null) _shape.setAppearance(null);
    else _shape.setAppearance((Appearance)_attr.getInfo());

    _objAttr = _attr;
    // Colors are rebuilt from the new attribute before this shape starts listening to it.
    updateColors(_objAttr);

    if (_objAttr != null) _objAttr.addAttributeListener(this);
  } // end of setAttribute

  public void addShapeListener(v3dShapeListener _sl)
  {
    if (_sl == null) return;
    if (_objListeners == null) _objListeners = new ArrayList();
    // Null and duplicate listeners are ignored.
    if (!_objListeners.contains(_sl)) _objListeners.add(_sl);
  } // end of addShapeListener

  public void removeShapeListener(v3dShapeListener _sl)
  {
    if ( (_sl == null) || (_objListeners == null)) return;
    _objListeners.remove(_sl);
    _objListeners.trimToSize();
  } // end of removeShapeListener

  /**
   * Set the visibility of the shape.
   * @param _b The visibility of the shape.
   */
  public void setVisible(boolean _b)
  {
    // Returns early when unchanged, so the switch is written only on a real change.
    if (isVisible() == _b) return;

    super.setVisible(_b);
    Switch _sw = (Switch)((Object[])getInfo())[0];
    if (_b) _sw.setWhichChild(Switch.CHILD_MASK);
    else _sw.setWhichChild(Switch.CHILD_NONE);
  } // end of setVisible


  public void setSelected(boolean _boolean)
  {
    _blnSelected = _boolean;
    // SELECTED is the event notifyShapeListeners always delivers, even with auto update off.
    notifyShapeListeners(new v3dShapeEvent(this, v3dShapeEvent.SELECTED));
  } // end of setSelected

  public boolean isSelected()
  {
    return _blnSelected;
  } // end of isSelected

  public Point3f[] getCoordinates()
  {
    // Three floats per vertex; a leftover 1 or 2 floats is ignored. Nine floats give 3 new points.
    Point3f[] _points = new Point3f[_objCoords.length / 3];
    for (int i=0; i<_points.length; i++)
    {
      _points[i] = new Point3f(_objCoords[i*3], _objCoords[i*3+1], _objCoords[i*3+2]);
    }
    return _points;
  } // end of getCoordinates

  public void setCoordinates(Point3f[] _points)
  {
    if ( (_points == null) || (_objCoords == null)) return;
    // The point count must match the vertex count exactly, or nothing happens. Values are written
    // into the existing array in place.
    if (_points.length * 3 != _objCoords.length) return;

    for (int i=0; i<_points.length; i++)
    {
      _objCoords[i*3] = _points[i].x;
      _objCoords[i*3+1] = _points[i].y;
      _objCoords[i*3+2] = _points[i].z;
    }

    setCoordRefFloat(_objCoords);
  } // end of setCoordiantes

  public void setCoordRefFloat(float[] _coords)
  {
    _objCoords = _coords;
    // The box is updated even when no scene graph exists yet. Fewer than 3 floats makes this
    // throw.
    updateBoundary();

    if (_info == null) return;

    Switch _sw = (Switch)((Object[])_info)[0];

    // Both shapes get the same array. When child 0 is a Group, only the stored reference changes.
    if (_sw.getChild(0) instanceof Shape3D)
    {
      ((IndexedGeometryArray)((Shape3D)_sw.getChild(0)).getGeometry()).setCoordRefFloat(_objCoords);
      ((GeometryArray)((Shape3D)_sw.getChild(1)).getGeometry()).setCoordRefFloat(_objCoords);
    }

    // Only v3dScaleColor attributes recolor here, and only when the orientation is not SCALE_ORIENTATION_4D.
    if (_objAttr instanceof v3dScaleColor)
      if (((v3dScaleColor)_objAttr).getOrientation() != v3dScaleColor.SCALE_ORIENTATION_4D)
        updateColors(_objAttr);
    // UPDATE_GEOMETRY reaches listeners only while bound auto update is on.
    notifyShapeListeners(new v3dShapeEvent(this, v3dShapeEvent.UPDATE_GEOMETRY));
  } // end of setCoordRefFloat

  public float[] getCoordRefFloat()
  {
    return _objCoords;
  } // end of getCoordRefFloat

  public void remove()
  {
    if (isSelected())   setSelected(false);
    if (getAttribute() != null)   getAttribute().removeAttributeListener(this);
    if (_objListeners == null)     return;
    // Iterates a snapshot, so the loop is unaffected if removeChild edits the list.
    Object[] _obs = _objListeners.toArray();
    for (int i=0; i<_obs.length; i++)
    {
      // Only containers are detached; other listeners stay registered.
      if (_obs[i] instanceof v3dContainer)
      {
        ((v3dContainer)_obs[i]).removeChild(this);
      }
    }
  } // end of remove

  /**
   * Only switch child 0's pick flag is set.
   */
  public void setSelectable(boolean _b)
  {
    ((Switch)((Object[])_info)[0]).getChild(0).setPickable(_b);
  } // end of setSelectable

  public boolean isSelectable()
  {
    return ((Switch)((Object[])_info)[0]).getChild(0).getPickable();
  } // end of isSelectable

  protected static float[] copyToFloat(Tuple3f[] _array)
  {
    // Packs x, y, z per tuple: 2 tuples give 6 floats.
    float[] _f = new float[_array.length * 3];
    int j=0;
    for (int i=0; i<_f.length; i+=3)
    {
      _f[i] = _array[j].x;
      _f[i+1] = _array[j].y;
      _f[i+2] = _array[j].z;
      j++;
    }
    return _f;
  } // end of copyToFloat

  protected void updateColors(v3dAttribute _attr)
  {
    Node _node = ((Switch)((Object[])getInfo())[0]).getChild(0);
    if (_node instanceof Group) _node = ((Group)_node).getChild(0);
    Shape3D _shape = (Shape3D)_node;
    // Like setAttribute, child 0 may be a Group holding the Shape3D. Non-indexed geometry is
    // left uncolored.
    if (! (_shape.getGeometry() instanceof IndexedGeometryArray)) return;

    // Pass the object
    Object[] _obs = new Object[] { _shape, _objCoords, _data4d };
    // The attribute receives {shape, coordinates, 4D data}; the 4D data may be null.
    _attr.updateColors(_obs);
  } // end of updateColors

  protected void notifyShapeListeners(v3dShapeEvent _se)
  {
    if ( (_objListeners == null) || (_objListeners.size() == 0)) return;
    // Selection events always go out, others only with auto update on
    if (_se.getID() == v3dShapeEvent.SELECTED)
    {
      for (int i=0; i<_objListeners.size(); i++)
      {
        ( (v3dShapeListener)_objListeners.get(i)).updateShape(_se);
      }
    }
    else
    {
      // Non-selection events are dropped, not queued, while auto update is off.
      if (getBoundAutoUpdate())
      {
        for (int i=0; i<_objListeners.size(); i++)
        {
          ( (v3dShapeListener)_objListeners.get(i)).updateShape(_se);
        }
      }
    }
  } // end of notifyShapeListeners

  /**
   * Set the Switch node for the shape.
   * @param _node1 Node1.
   * @param _node2 Node2.
   */
  protected void createSwitch(Node _node1, Node _node2)
  {
    // Setup the switch
    Switch _sw = new Switch(Switch.CHILD_MASK);
    _sw.setCapability(Switch.ALLOW_BOUNDS_READ);
    _sw.setCapability(Switch.ALLOW_SWITCH_READ);
    _sw.setCapability(Switch.ALLOW_SWITCH_WRITE);
    _sw.setCapability(Switch.ENABLE_PICK_REPORTING);
    _sw.setCapability(Switch.ALLOW_CHILDREN_EXTEND);
    _sw.setCapability(Switch.ALLOW_CHILDREN_READ);
    _sw.setCapability(Switch.ALLOW_CHILDREN_WRITE);
    _sw.setPickable(true);

    // The switch's user data is this shape. v3dNode's setUserData writes to child 0 instead.
    _sw.setUserData(this);

    // Setup the switch
    BitSet _bitSet = new BitSet();
    // Bit 0 set and bit 1 clear: child 0 is the shown shape, and child 1 starts masked.
    _sw.addChild(_node1);
    _sw.addChild(_node2);
    _bitSet.set(0);
    _bitSet.clear(1);
    _sw.setChildMask(_bitSet);
    // _info must be set before updateBoundary. _objCoords must hold at least one vertex.
    _info = new Object[] { _sw };

    // Update the boundary
    updateBoundary();
  } // end of createSwitch

  /**
   * Update the boundary information.
   */
  private void updateBoundary()
  {
    // Set the proper values
    _lowerBound.set(_objCoords[0], _objCoords[1], _objCoords[2]);
    _upperBound.set(_objCoords[0], _objCoords[1], _objCoords[2]);

    // else-if is enough because min ≤ max on each axis. For example, (0,0,0), (2,-1,5), (-3,4,1)
    // give lower (-3,-1,0) and upper (2,4,5).
    for (int i=3, _length=_objCoords.length; i<_length; )
    {
      if (_lowerBound.x > _objCoords[i]) _lowerBound.x = _objCoords[i];
      else if (_upperBound.x < _objCoords[i]) _upperBound.x = _objCoords[i];

      if (_lowerBound.y > _objCoords[i + 1]) _lowerBound.y = _objCoords[i + 1];
      else if (_upperBound.y < _objCoords[i + 1]) _upperBound.y = _objCoords[i + 1];

      if (_lowerBound.z > _objCoords[i + 2]) _lowerBound.z = _objCoords[i + 2];
      else if (_upperBound.z < _objCoords[i + 2]) _upperBound.z = _objCoords[i + 2];

      i += 3;
    }
  } // end of updateBoundary

  /**
   * Overrides the computed box until the next updateBoundary, from createSwitch or
   * setCoordRefFloat.
   */
  protected void setBoundary(Point3d _lower, Point3d _upper)
  {
    _lowerBound.set(_lower);
    _upperBound.set(_upper);
  } // end of setBoundary

  /**
   * Specify the data in 4th dimension for each vertex.
   * @param _data The additional 4th data field, each element corresponds to one vertex.
   */
  public void setData4D(float[] _data)
  {
    // Needs one value per vertex: 12 coordinate floats take 4 values. On a mismatch, a dialog is
    // shown and the old data is kept.
    if (_objCoords.length != _data.length * 3)
    {
      JOptionPane.showMessageDialog(null, "The length of the array should match the number of vertices!");
      return;
    }
    _data4d = _data;

    // The data is stored even when the attribute cannot use it, so a later updateColors still
    // passes it.
    if (_objAttr == null || !_objAttr.checkData4dSupport()) return;
    Shape3D _shape = (Shape3D)((Switch)((Object[])getInfo())[0]).getChild(0);
    if (! (_shape.getGeometry() instanceof IndexedGeometryArray)) return;

    // Pass the object
    Object[] _obs = new Object[] { _shape, null, _data4d };
    // The coordinate slot is null on this path; only the 4D values change.
    _objAttr.updateColors(_obs);
  } // end of setData4D


  public float[] getData4D()
  {
    return _data4d;
  } // end of getData4D

  /**
   * Built once and cached. Its user data holds the geometry it replaces, so that geometry can be
   * restored.
   */
  private Geometry _outline;

  /**
   * Display the outline of the imported image.
   * @param _b Display outline or not.
   */
  public void displayOutline(boolean _b)
  {
    Switch _sw = (Switch)((Object[])_info)[0];

    if (_b)
    {
      if (_outline == null)
      {
        _outline = createOutline();
      }
      ((Shape3D)_sw.getChild(0)).setGeometry(_outline);
    }
    else if (_outline != null)
    {
      ((Shape3D)_sw.getChild(0)).setGeometry( (Geometry)_outline.getUserData());
    }

    // Recolors in both branches, including when hiding with no outline built yet.
    updateColors(_objAttr);
  } // end of displayOutline


  /**
   * Create the outline geometry
   * @return Outline geometry.
   */
  private Geometry createOutline()
  {
    Switch _sw = (Switch)((Object[])_info)[0];
    Shape3D _shape3d = ((Shape3D)_sw.getChild(0));

    Geometry _outlineGeometry = ((Shape3D)_sw.getChild(1)).getGeometry();

    // Only a line-strip child 1 yields a new geometry. It shares child 0's coordinate and color
    // arrays by reference.
    if (_outlineGeometry instanceof IndexedLineStripArray)
    {
      float[] _coords = ( (GeometryArray)_shape3d.getGeometry()).getCoordRefFloat();

      int _indices[] = new int[ ( (IndexedLineStripArray)_outlineGeometry).getIndexCount()];
      ( (IndexedLineStripArray)_outlineGeometry).getCoordinateIndices(0, _indices);

      int _strips[] = new int[ ( (IndexedLineStripArray)_outlineGeometry).getNumStrips()];
      ( (IndexedLineStripArray)_outlineGeometry).getStripIndexCounts(_strips);

      float[] _colors = ( (GeometryArray)_shape3d.getGeometry()).getColorRefFloat();

      // Create the geometry.
      IndexedLineStripArray _geometry = new IndexedLineStripArray(_coords.length / 3, JView3D.GeoFormat, _indices.length, _strips);
      _geometry.setCoordinateIndices(0, _indices);
      _geometry.setCoordRefFloat(_coords);

      JView3D.setCapability(_geometry, true);
      _geometry.setColorRefFloat(_colors);

      // Keeps child 0's original geometry so displayOutline(false) can put it back.
      _geometry.setUserData(_shape3d.getGeometry());

      return _geometry;
    }
    else
    {
      // Child 1's own geometry is returned, so the same object is then drawn by both shapes.
      _outlineGeometry.setUserData(_shape3d.getGeometry());
      return _outlineGeometry;
    }

  } // end of createOutline



}
