package com.quavilio.v3d.internal.axes;

/**
 * This class is used to represent an axis plane in 3D;
 * it consists of four AxisLine (s) that construct the plane.
 */


class AxisFacet
  {
  /** This field is used to identify the plane this AxisFacet object represents */
  private AxisFacetPlane _my_plane;
  
  /** The four lines bounding the plane */
  private AxisLine _axis_line_array[] = new AxisLine[4];
  
  
  /**
   * Lines are kept in the order given. AxisGrid reads them as indices 0-3 and passes their tick
   * positions in that order.
   */
  AxisFacet( final AxisFacetPlane my_plane, 
              final AxisLine line0, 
              final AxisLine line1, 
              final AxisLine line2,
              final AxisLine line3)
  {
    _my_plane = my_plane;

    _axis_line_array[0] = line0;
    _axis_line_array[1] = line1;
    _axis_line_array[2] = line2;
    _axis_line_array[3] = line3;
  }


/**
 * Returns the AxisFacetPlane associated with this AxisFacet object. 
 *
 * @return AxisFacetPlane enum value identifying this object
 */
  public AxisFacetPlane getPlane()
    {
    return _my_plane;
    }


    /**
     * Returns an array of four AxisLine (s) representing a plane in 3D.
     *
     * @return the four lines bounding the plane
     */
  public AxisLine[] getAxisLine()
    {
    // Returns the internal array, so writes to it change this facet.
    return _axis_line_array;
    }

  }// AxisFacet class
