package com.quavilio.v3d.internal.axes;

import javax.vecmath.Vector3f;

/**
 * This class is used to enumerate the planes that can be rendered in 3D.
 * Simply referencing an enum value automatically points to an internal Object
 * representing the plane.
 */


class AxisFacetPlane
  {
  // ------------------------------------------------------------
  // Identification of AxisFacet by the plane it represents
  // ------------------------------------------------------------
  /** Identifies the -Y plane facet */
  static final AxisFacetPlane NegativeY = new AxisFacetPlane(0); //[0]
  /**
   * Each enum index must equal its normal's position in _facet_normals. PositiveX is 2 and
   * NegativeX is 3, unlike their declaration order.
   */
  private static Vector3f _negative_y_normal = new Vector3f(0.f, -1.f, 0.f);

  /** Identifies the +Z plane facet */
  static final AxisFacetPlane PositiveZ = new AxisFacetPlane(1); //[1]
  private static Vector3f _positive_z_normal = new Vector3f(0.f, 0.f, 1.f);

  /** Identifies the -X plane facet */
  static final AxisFacetPlane NegativeX = new AxisFacetPlane(3); //[3]
  private static Vector3f _negative_x_normal = new Vector3f(-1.f, 0.f, 0.f);

  /** Identifies the +X plane facet */
  static final AxisFacetPlane PositiveX = new AxisFacetPlane(2); //[2]
  private static Vector3f _positive_x_normal = new Vector3f(1.f, 0.f, 0.f);

  /** Identifies the -Z plane facet */
  static final AxisFacetPlane NegativeZ = new AxisFacetPlane(4); //[4]
  private static Vector3f _negative_z_normal = new Vector3f(0.f, 0.f, -1.f);

  /** Identifies the +Y plane facet */
  static final AxisFacetPlane PositiveY = new AxisFacetPlane(5); //[5]
  private static Vector3f _positive_y_normal = new Vector3f(0.f, 1.f, 0.f);

  /**
   * The position in this array is the facet index; keep it in step with the constants above.
   */
  private static Vector3f[] _facet_normals = {_negative_y_normal,
                                              _positive_z_normal,
                                              _positive_x_normal,
                                              _negative_x_normal,
                                              _negative_z_normal,
                                              _positive_y_normal
                                             };

  // ------------------------------------------------------------
  //                           fields
  // ------------------------------------------------------------
  private final int _facet_index;

  private AxisFacetPlane(final int facet_index)
  {
    _facet_index = facet_index;
  }


  /**
   * This equals method compares the facet plane enum value (cast to an int)
   * of this object with the passed in object rep (cast to an int).
   *
   * @param obj_rep an Object represting another AxisFacetPlane enum value
   * @return boolean true if the facet plane enum values are the equal
   */
  @Override
  public boolean equals(final Object obj_rep)
  {
    // Equality depends only on the facet index.
    if ( obj_rep instanceof AxisFacetPlane )
    {
      AxisFacetPlane facet_rep = (AxisFacetPlane)obj_rep;
      return (_facet_index == facet_rep._facet_index);
    }

    return false;
  }


  int getAxisEnumValue()
    {
    return _facet_index;
    }


  public Vector3f getAxisFacetNormal()
  {
    // Returns the shared static vector; modifying it changes the normal for every facet with that
    // plane.
    return _facet_normals[_facet_index];
  }

  }// AxisFacetPlane class
