package com.quavilio.v3d.internal.axes;

import com.quavilio.v3d.event.v3dViewEvent;
import com.quavilio.v3d.event.v3dViewListener;
import com.quavilio.v3d.internal.v3dInternalViewHelper;
import com.quavilio.v3d.v3dView;

import java.util.BitSet;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Switch;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

/**
 * Listens to view events and owns three axis settings, the twelve axis lines of a unit box and,
 * optionally, six facet grids. All of them hang under one detachable root, so hiding the set means
 * detaching that root.
 */
public class AxisSet implements v3dViewListener
{
  // for creating tickmarks and gridlines
  private AxisUtility _line_util;
  /**
   * Filled by attachView. The boundary updates that read it arrive only after attachView has
   * registered this listener.
   */
  private AxisLine[] _a_lines;
  // current axis setting, containing properties for displaying each axis
  private Axis _axis_x_setting, _axis_y_setting, _axis_z_setting;
  
  /**
   * A child-mask switch over the twelve axis lines. Its capabilities let the mask and children be
   * read and changed after the graph is live.
   */
  private Switch _axis_shape = null;
  // properties for displaying grid
  private GridSettings grid_setting = null;
  // switch for all six facet grids, for easy orientation changes
  private Switch grid_group = null;
  private boolean _visible = true; // axis visibility
  /**
   * The last rotation received, so updateVisibility() can reapply it without a new event.
   */
  private Matrix4f current_matrix = new Matrix4f();
  private BranchGroup _axis_root = null; // root for axis objects
  private v3dInternalViewHelper view_helper = null;
  private float _fontSize = 1.0f;

  public AxisSet()
  {
    this("X", "Y", "Z");
  }

  /**
   * Create three linear axes with default setting, using given axis titles.
   */
  public AxisSet(String x_title, String y_title, String z_title)
  {
    // Axes are created in x, y, z order with orientations 0, 1, 2. The parent link lets each axis
    // reach this set.
    _axis_x_setting = new LinearAxis(x_title, true);
    _axis_y_setting = new LinearAxis(y_title, true);
    _axis_z_setting = new LinearAxis(z_title, true);
    // set axis orientation
    _axis_x_setting.setOrientation(0);
    _axis_y_setting.setOrientation(1);
    _axis_z_setting.setOrientation(2);

    _axis_x_setting.setParent(this);
    _axis_y_setting.setParent(this);
    _axis_z_setting.setParent(this);
    // set up axis shape
    _axis_shape = new Switch(Switch.CHILD_MASK);
    _axis_shape.setCapability(Switch.ALLOW_SWITCH_WRITE);
    _axis_shape.setCapability(Switch.ALLOW_SWITCH_READ);
    _axis_shape.setCapability(Switch.ALLOW_CHILDREN_WRITE);
    _axis_shape.setCapability(Switch.ALLOW_CHILDREN_READ);

    _line_util = new AxisUtility();
    grid_setting = new GridSettings();
  }
  
  
  
  // allow using a configurable Linear Axis
  public AxisSet(Axis X, Axis Y, Axis Z)
  {
    this(X, Y, Z, true);
  }

  /**
   * Create a set of axis by passing a set of Axis settings.
   */
  public AxisSet(Axis X, Axis Y, Axis Z, boolean grid)
  {
    _axis_x_setting = X;
    _axis_y_setting = Y;
    _axis_z_setting = Z;
    // set axis orientation
    _axis_x_setting.setOrientation(0);
    _axis_y_setting.setOrientation(1);
    _axis_z_setting.setOrientation(2);
    
    _axis_x_setting.setParent(this);
    _axis_y_setting.setParent(this);
    _axis_z_setting.setParent(this);
    // set up axis shape
    _axis_shape = new Switch(Switch.CHILD_MASK);
    _axis_shape.setCapability(Switch.ALLOW_SWITCH_WRITE);
    _axis_shape.setCapability(Switch.ALLOW_SWITCH_READ);
    _axis_shape.setCapability(Switch.ALLOW_CHILDREN_WRITE);
    _axis_shape.setCapability(Switch.ALLOW_CHILDREN_READ);

    _line_util = new AxisUtility();
    if (grid) 
    {
      grid_setting = new GridSettings();
    }
    
  }

  /**
   * Connect the set of axes to a view.
   */
  public void attachView(v3dView view)
  {
    // check if this axis set belongs to a view
    if (this.view_helper != null)
    {
      // do nothing
      return;
    }

    // Only the first view is connected: view_helper is set below, so later calls return at the
    // check above. Capabilities are set before anything goes live, because Java 3D rejects
    // setCapability on live nodes.
    _axis_root = new BranchGroup();
    // Needed so setVisible(false) can detach the root from the live scene.
    _axis_root.setCapability(BranchGroup.ALLOW_DETACH);
    _axis_root.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
    _axis_root.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
    _axis_root.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);

    TransformGroup tg = new TransformGroup();
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
    tg.setCapability(TransformGroup.ALLOW_CHILDREN_READ);

    // all twelve axis lines are shown initially
    BitSet axies_mask = new BitSet();
    // Twelve bits, one per line returned by getAxisLines.
    for (int i = 0; i < 12; i++)
    {
      axies_mask.set(i);
    }
    _axis_shape.setChildMask(axies_mask);

    tg.addChild(_axis_shape);
    _axis_root.addChild(tg);

    // attach the axis lines
    _a_lines = _line_util.getAxisLines();

    for (int i = 0; i < _a_lines.length; i++)
    {
      _a_lines[i].attatch(_axis_shape, this);
    }
    
    // check if this axis set draw grid
    if (grid_setting != null)
    {
      grid_group = new Switch(Switch.CHILD_MASK);
      grid_group.setCapability(Switch.ALLOW_SWITCH_WRITE);
      grid_group.setCapability(Switch.ALLOW_CHILDREN_READ);
      grid_group.setCapability(Switch.ALLOW_SWITCH_READ);
      
      BitSet grid_mask = new BitSet();
      // Six bits, one per grid returned by getAxisGrids.
      for (int i = 0; i < 6; i++)
      {
        grid_mask.set(i);
      }
      grid_group.setChildMask(grid_mask);
      
      tg.addChild(grid_group);
      
      AxisGrid[] a_grids = this._line_util.getAxisGrids();
      for (int i = 0; i < a_grids.length; i++)
      {
        a_grids[i].render(grid_setting, grid_group);
      }
    }
        
    // Assigned only after the graph is built; the early return at the top relies on it.
    this.view_helper = (v3dInternalViewHelper) view.getViewHelper();
    // add axis shape according to current visibility setting
    if (_visible)
    {
      // If hidden, the root is built but not added; setVisible(true) adds it later.
      view_helper.getViewCreator().addAxisBG(_axis_root);
    }
    // Registering before the two updates below lets any event they raise reach viewUpdated.
    view_helper.addViewListener(this);
    // initialize axis view
    view_helper.updateView();
    view_helper.updateRotation();
  }
  /**
   * ViewListener method.
   */
  public void viewUpdated(v3dViewEvent e)
  {
    // UPDATE_ROTATION carries the rotation matrix, UPDATE_BOUNDARY the new boundary
    if (e.getID() == v3dViewEvent.UPDATE_ROTATION)
    {
      updateVisibility((Matrix4f) e.getSource());
    }
    else if (e.getID() == v3dViewEvent.UPDATE_BOUNDARY)
    {
      // Other event IDs are ignored. The boundary array holds the lower and upper corners as
      // Point3d.
      this._update_boundary((Object[]) e.getSource());
    }
  }
  /**
   * Boundary values are narrowed to float. Tick values are reset on every axis, then each line's
   * labels are refreshed from its axis, chosen by direction ID 1 to 3.
   */
  private void _update_boundary(Object[] boundary)
  {
    Point3f lower_bound = new Point3f( (Point3d) boundary[0]);
    Point3f upper_bound = new Point3f( (Point3d) boundary[1]);
    // get preset and calculated axis configurations
    try
    {
      this.getXSetting().setTickValues(lower_bound.x, upper_bound.x);
      this.getYSetting().setTickValues(lower_bound.y, upper_bound.y);
      this.getZSetting().setTickValues(lower_bound.z, upper_bound.z);

      for (int i = 0; i < this._a_lines.length; i++)
      {
        // update tickmark lavel
        _a_lines[i].getLineProxy().updateTickValues(getAxisSetting(_a_lines[i]
                                                           .getDirID()).
                                                           getTickmarkValues());
      }
    }
    catch (Exception e)
    {
      // Any failure is printed and swallowed, so lines after the failing one keep their old
      // labels.
      e.printStackTrace();
      System.err.println("Error occurs when updating annotation");
    }
  }
  /**
   * The matrix is stored even while hidden, so the latest rotation is available later.
   */
  private void updateVisibility(Matrix4f T)
  {
    // save the matrix first, for updating axes
    current_matrix.set(T);
    if (_visible)
    {
      RotationController c = new RotationController();
      c.updateOrientation(T, _axis_shape, grid_group, this._line_util);
    }
  }
  /**
   * update axes only. Used when updating the axes, for instance,
   * when axis style is changed.
   */
  protected void updateVisibility()
  {
    // A null grid group means only the axis lines are reoriented; the grid mask stays as it is.
    RotationController c = new RotationController();
    c.updateOrientation(current_matrix, _axis_shape, null, this._line_util);
  }
  /**
   * Set visibility of current axis.
   */
  public void setVisible(boolean visible)
  {
    // Returns early when nothing changes, so the root is never added twice.
    if (visible == this._visible)
    {
      return;
    }

    _visible = visible;

    // Before attach only the flag changes; attachView reads it.
    if (this.view_helper == null)
    {
      return;
    }

    if (_visible && this.view_helper.getViewCreator() != null)
    {
      view_helper.getViewCreator().addAxisBG(_axis_root);
      view_helper.updateView();
      // Rotation events were not applied while hidden, so the view and rotation are pushed again.
      view_helper.updateRotation();
    }
    else
    {
      _axis_root.detach();
    }
  }

  /**
   * Return the handedness of the axe set. Only valid for Linear Axes.
   * @return boolean <CODE>true</CODE> if the axe set are right -handed,
   *  <CODE>false</CODE> otherwise.
   */
  public boolean isRLH()
  {
    // Handedness is kept on the z axis. The cast throws ClassCastException if z is not a
    // LinearAxis.
    return ( (LinearAxis) _axis_z_setting).getRLH();
  }

  /**
   * Set the axes handedness, only valid for Linear Axes.
   */
  public void setRLH(boolean RLH)
  {
    ( (LinearAxis) _axis_z_setting).setRLH(RLH);
  }

  /**
   * Return axis set visibility.
   */
  public boolean isVisible()
  {
    return _visible;
  }
  
  /**
   * Return current default text font size.
   * @return float
   */
  public float getFontSize()
  {
    return _fontSize;
  }
  /**
   * Set text font size for all axes.
   */
  public void setFontSize(float size)
  {
    // deriveFont(float) keeps each font's family and style and changes only the size.
    _fontSize = size;
    this.getXSetting().setTextFont(this.getXSetting().getTextFont().deriveFont(size));
    this.getYSetting().setTextFont(this.getYSetting().getTextFont().deriveFont(size));
    this.getZSetting().setTextFont(this.getZSetting().getTextFont().deriveFont(size));
  }
  
  /**
   * Get the x axis setting.
   */
  public Axis getXSetting()
  {
    return _axis_x_setting;
  }

  /**
   * Get the y axis setting.
   */
  public Axis getYSetting()
  {
    return _axis_y_setting;
  }

  /**
   * Get the z axis setting.
   */
  public Axis getZSetting()
  {
    return _axis_z_setting;
  }

  /**
   * Get an axis from current axes setting according to the provided
   * directional ID (1: x, 2: y, 3: z). If an invalid
   * ID is provided, null will be returned.
   */
  public Axis getAxisSetting(int axis_id)
  {
    // IDs are 1-based and match the direction IDs given to AxisLine in AxisUtility.
    Axis target = null;
    if (axis_id == 1)
    {
      target = getXSetting();
    }
    else if (axis_id == 2)
    {
      target = getYSetting();
    }
    else if (axis_id == 3)
    {
      target = getZSetting();
    }
    return target;
  }

  /**
   * Get grid setting of current axis set.
   */
  public GridSettings getGridSetting()
  {
    return this.grid_setting;
  }

  /**
   * Update grid settings.
   */
  public void updateGrid()
  {
    if (grid_setting != null)
    {
      AxisGrid[] a_grids = this._line_util.getAxisGrids();
      for (int i = 0; i < a_grids.length; i++)
      {
        a_grids[i].update();
      }
    }
  }
}
