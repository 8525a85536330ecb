/*
 * Builds the fixed geometry of a unit cube centred on the origin for the axes: eight corners at
 * ±0.5, twelve edges as AxisLine objects each tagged with a line index and a direction ID, six
 * facets of four edges each, and one AxisGrid per facet. Facets and lines share the same corner
 * and AxisLine instances, so state set on a line is seen through every facet that holds it. The
 * constructor then gives each line its two bordering facets with an offset vector, and the getters
 * hand out fresh arrays over these shared objects.
 */
package com.quavilio.v3d.internal.axes;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

class AxisUtility
{
  // facet unit normal set
  private Vector3f _neg_x_normal = new Vector3f( -1,  0,  0 );
  private Vector3f _pos_x_normal = new Vector3f(  1,  0,  0 );
  private Vector3f _neg_z_normal = new Vector3f(  0,  0, -1 );
  private Vector3f _pos_z_normal = new Vector3f(  0,  0,  1 );
  private Vector3f _neg_y_normal = new Vector3f(  0, -1,  0 );
  private Vector3f _pos_y_normal = new Vector3f(  0,  1,  0 );
  /**
   * Corner points in a bounding box,
   * <P>
   * -: smaller end, +: greater end
   */
  private Point3f _p0 = new Point3f( -0.5f, 0.5f, 0.5f );
  private Point3f _p1 = new Point3f( -0.5f, 0.5f, -0.5f );
  private Point3f _p2 = new Point3f( 0.5f, 0.5f, -0.5f );
  private Point3f _p3 = new Point3f( 0.5f, 0.5f, 0.5f );
  /**
   * p4 to p7 repeat p0 to p3 at y = -0.5, so p(i+4) lies directly below p(i).
   */
  private Point3f _p4 = new Point3f( -0.5f, -0.5f, 0.5f );
  private Point3f _p5 = new Point3f( -0.5f, -0.5f, -0.5f );
  private Point3f _p6 = new Point3f( 0.5f, -0.5f, -0.5f );
  private Point3f _p7 = new Point3f( 0.5f, -0.5f, 0.5f );
  /**
   * Axis Lines (line index, direction ID 1: x, 2: y, 3: z)
   */
  private AxisLine _p1p0 = new AxisLine(_p1, _p0, _pos_z_normal,
                                        0, 3);
  /**
   * Every line runs from the lower to the higher coordinate along its direction, e.g. _p1p0 goes
   * from z = -0.5 to z = 0.5 at x = -0.5, y = 0.5, so a proportion of 0 along a line is its start.
   */
  private AxisLine _p2p3 = new AxisLine(_p2, _p3, _neg_z_normal,
                                        1, 3);
  private AxisLine _p1p2 = new AxisLine(_p1, _p2, _neg_x_normal,
                                        2, 1);
  private AxisLine _p0p3 = new AxisLine(_p0, _p3, _pos_x_normal,
                                        3, 1);

  private AxisLine _p5p4 = new AxisLine(_p5, _p4, _pos_z_normal,
                                        10, 3);
  private AxisLine _p6p7 = new AxisLine(_p6, _p7, _neg_z_normal,
                                        11, 3);
  private AxisLine _p5p6 = new AxisLine(_p5, _p6, _neg_x_normal,
                                        8, 1);
  private AxisLine _p4p7 = new AxisLine(_p4, _p7, _pos_x_normal,
                                        9, 1);

  private AxisLine _p5p1 = new AxisLine(_p5, _p1, _neg_x_normal,
                                        4, 2);
  private AxisLine _p4p0 = new AxisLine(_p4, _p0, _pos_x_normal,
                                        5, 2);
  private AxisLine _p6p2 = new AxisLine(_p6, _p2, _neg_x_normal,
                                        6, 2);
  private AxisLine _p7p3 = new AxisLine(_p7, _p3, _pos_x_normal,
                                        7, 2);

  /**
   * Axis Facets
   */
  private AxisFacet _f0 = new AxisFacet(AxisFacetPlane.NegativeY,
                                        this._p5p4, this._p6p7,
                                        this._p5p6, this._p4p7);

  /**
   * Each facet takes four edges lying in its plane, the first two parallel to one axis and the
   * last two to the other, as in _f1, where _p4p0 and _p7p3 run along y and _p4p7 and _p0p3 along
   * x.
   */
  private AxisFacet _f1 = new AxisFacet(AxisFacetPlane.PositiveZ,
                                        this._p4p0, this._p7p3,
                                        this._p4p7, this._p0p3);

  private AxisFacet _f2 = new AxisFacet(AxisFacetPlane.PositiveX,
                                        this._p6p2, this._p7p3,
                                        this._p6p7, this._p2p3);

  private AxisFacet _f3 = new AxisFacet(AxisFacetPlane.NegativeX,
                                        this._p5p1, this._p4p0,
                                        this._p5p4, this._p1p0);

  private AxisFacet _f4 = new AxisFacet(AxisFacetPlane.NegativeZ,
                                        this._p5p1, this._p6p2,
                                        this._p5p6, this._p1p2);

  private AxisFacet _f5 = new AxisFacet(AxisFacetPlane.PositiveY,
                                        this._p1p0, this._p2p3,
                                        this._p1p2, this._p0p3);

  /**
   * Grid lines
   */
  private AxisGrid _g0 = new AxisGrid(this._f0);
  /**
   * Fields initialise in textual order, so corners must come before lines, lines before facets and
   * facets before grids, or null references would be passed.
   */
  private AxisGrid _g1 = new AxisGrid(this._f1);
  private AxisGrid _g2 = new AxisGrid(this._f2);
  private AxisGrid _g3 = new AxisGrid(this._f3);
  private AxisGrid _g4 = new AxisGrid(this._f4);
  private AxisGrid _g5 = new AxisGrid(this._f5);
  
  /**
   * Each int given to setPlains is the position in getFacets of a facet containing the line, and
   * its 0.05 long vector lies in that facet's plane pointing outward; for _p1p0, facet 3 (x =
   * -0.5) gets +y and facet 5 (y = 0.5) gets -x.
   */
  public AxisUtility()
  {
    // set the two planes adjoining each line, with their offset vectors
    _p1p0.setPlains( 3, new Vector3f( 0.0f, 0.05f, 0.0f ),
                     5, new Vector3f( -0.05f, 0.0f, 0.0f ) );
    _p2p3.setPlains( 2, new Vector3f( 0.0f, 0.05f, 0.0f ),
                     5, new Vector3f( 0.05f, 0.0f, 0.0f ) );
    _p1p2.setPlains( 4, new Vector3f( 0.0f, 0.05f, 0.0f ),
                     5, new Vector3f( 0.0f, 0.0f, -0.05f ) );
    _p0p3.setPlains( 1, new Vector3f( 0.0f, 0.05f, 0.0f ),
                     5, new Vector3f( 0.0f, 0.0f, 0.05f ) );
    _p5p1.setPlains( 3, new Vector3f( 0.0f, 0.0f, -0.05f ),
                     4, new Vector3f( -0.05f, 0.0f, 0.0f ) );
    _p4p0.setPlains( 1, new Vector3f( -0.05f, 0.0f, 0.0f ),
                     3, new Vector3f( 0.0f, 0.0f, 0.05f ) );
    _p6p2.setPlains( 2, new Vector3f( 0.0f, 0.0f, -0.05f ),
                     4, new Vector3f( 0.05f, 0.0f, 0.0f ) );
    _p7p3.setPlains( 1, new Vector3f( 0.05f, 0.0f, 0.0f ),
                     2, new Vector3f( 0.0f, 0.0f, 0.05f ) );
    _p5p6.setPlains( 0, new Vector3f( 0.0f, 0.0f, -0.05f ),
                     4, new Vector3f( 0.0f, -0.05f, 0.0f ) );
    _p4p7.setPlains( 0, new Vector3f( 0.0f, 0.0f, 0.05f ),
                     1, new Vector3f( 0.0f, -0.05f, 0.0f ) );
    _p5p4.setPlains( 0, new Vector3f( -0.05f, 0.0f, 0.0f ),
                     3, new Vector3f( 0.0f, -0.05f, 0.0f ) );
    _p6p7.setPlains( 0, new Vector3f( 0.05f, 0.0f, 0.0f ),
                     2, new Vector3f( 0.0f, -0.05f, 0.0f ) );
  }
  /**
   * Array position equals each line's index, 0 to 11; a new array is built per call, but the
   * AxisLine objects are the same each time.
   */
  public AxisLine[] getAxisLines()
  {
    return new AxisLine[]
    {
      _p1p0, _p2p3, _p1p2, _p0p3,
      _p5p1, _p4p0, _p6p2, _p7p3,
      _p5p6, _p4p7, _p5p4, _p6p7,
    };
  }
  /**
   * Grid i belongs to the facet at position i of getFacets; repeated calls yield the same AxisGrid
   * objects, so later updates reach the grids rendered before.
   */
  public AxisGrid[] getAxisGrids()
  {
    return new AxisGrid[] 
    {
      _g0, _g1, _g2, _g3, _g4, _g5,
    };
  }
  /**
   * Facet order matches the facet indices used in the constructor's setPlains calls.
   */
  public AxisFacet[] getFacets()
  {
    return new AxisFacet[] 
    {
      _f0, _f1, _f2, _f3, _f4, _f5,
    };
  }
}
