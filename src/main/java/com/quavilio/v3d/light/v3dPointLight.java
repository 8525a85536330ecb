package com.quavilio.v3d.light;

import java.util.BitSet;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.PointArray;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.PointLight;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

/**
 * This class implements a Point Light.
 *
 */
public class v3dPointLight extends v3dLight
{
  /** LightAttributes position. */
  private Point3f _position = new Point3f(0.0f, 0.0f, 0.0f);

  /** LightAttributes attenuation. */
  private Point3f _attenuation = new Point3f(1.0f, 0.0f, 0.0f);

  /** If the light's sphere is shown. */
  private boolean _showSphere = false;

  /** Point light. */
  private PointLight _plight = null;

  /** Light wrapper switch for drawing the light. */
  private Switch _wlight = null;

  /**
   * Constructor, create a default PointLight.
   */
  public v3dPointLight()
  {
    // The node uses PointLight's defaults. create copies (0, 0, 0) into _position and places the
    // marker there.
    _plight = new PointLight();
    create(_position);
  } // end of Constructor

  /**
   * Constructor.
   * @param _color Light color.
   * @param _lightOn If the light is on or off.
   * @param _position Position of the light.
   */
  public v3dPointLight(Color3f _color, boolean _lightOn, Point3f _position)
  {
    super(_color, _lightOn);
    // _attenuation is (1, 0, 0) here because field initializers run after super() and before this
    // body. So constant 1, no linear or quadratic falloff.
    _plight = new PointLight(_lightOn, _color, _position, _attenuation);
    create(_position);
  } // end of Constructor

  /**
   * Constructor, with specified position.
   * @param _position Position of the light.
   */
  public v3dPointLight(Point3f _position)
  {
    // The implicit super() has already set _lightColor to white and _lightOn to true.
    _plight = new PointLight(_lightOn, _lightColor, _position, _attenuation);
    create(_position);
  } // end of Constructor

  /**
   * Create the light.
   * @param _position Position of the light.
   */
  private void create(Point3f _position)
  {
    _plight.setCapability(PointLight.ALLOW_POSITION_WRITE);
    _plight.setCapability(PointLight.ALLOW_ATTENUATION_WRITE);
    _plight.setCapability(PointLight.ALLOW_COLOR_WRITE);
    _plight.setCapability(PointLight.ALLOW_INFLUENCING_BOUNDS_WRITE);
    _plight.setCapability(PointLight.ALLOW_STATE_WRITE);
    // Must come before createSpot, which places the marker vertex at _position.
    this._position.set(_position);

    // Add light's visual sphere
    _wlight = new Switch(Switch.CHILD_MASK);
    _wlight.setCapability(Switch.ALLOW_CHILDREN_READ);
    _wlight.setCapability(Switch.ALLOW_SWITCH_READ);
    _wlight.setCapability(Switch.ALLOW_SWITCH_WRITE);
    // The marker is child 0 of _wlight. setPosition, setColor and setSphereOn all read index 0.
    _wlight.addChild(createSpot());
    // Bit 0 clear mirrors _showSphere = false. setSphereOn flips only this bit.
    BitSet _bsFalse = new BitSet();
    _bsFalse.clear(0);
    _wlight.setChildMask(_bsFalse);

    // Create PointLight
    createLight(_plight, _wlight);
  } // end of create

  /**
   * Get the position of the light.
   * @return The position of the light.
   */
  public Point3f getPosition()
  {
    return _position;
  } // end of getPosition

  /**
   * Set the position of the light.
   * @param _position The position of the light.
   */
  public void setPosition(Point3f _position)
  {
    this._position.set(_position);
    // The light and the marker's single vertex both take the new point, so the marker follows the
    // light.
    _plight.setPosition(this._position);
    ((GeometryArray)((Shape3D)_wlight.getChild(0)).getGeometry()).setCoordinate(0, this._position);
  } // end of setPosition

  /**
   * Get the attenuation attributes of the light.
   * @return The attenuation attribute of the light.
   */
  public Point3f getAttenuation()
  {
    // Live field: x is constant, y linear, z quadratic. Editing it does not change the light; use
    // setAttenuation.
    return _attenuation;
  } // end of getAttenuation

  /**
   * Set the attenuation attributes of the light.
   * @param _constant C[0]
   * @param _linear C[1]
   * @param _quantic C[2]
   */
  public void setAttenuation(float _constant, float _linear, float _quantic)
  {
    _attenuation.set(_constant, _linear, _quantic);
    _plight.setAttenuation(_constant, _linear, _quantic);
  } // end of setAttenuation

  /**
   * If light's sphere is shown in the 3D space.
   * @return If light's sphere is shown in the 3D space.
   */
  public boolean isSphereOn()
  {
    return _showSphere;
  } // end of isSphereOn

  /**
   * Set the color of the light.
   * @param _color The color of the light.
   */
  public void setColor(Color3f _color)
  {
    super.setColor(_color);
    // The base call updates the light node and _lightColor. Then the marker is recolored to match.
    if (_wlight != null)  ((Shape3D)_wlight.getChild(0)).getAppearance().getColoringAttributes().setColor(_color);
  } // end of setColor

  /**
   * Set if light's sphere shown in the 3D space.
   * @param _boolean Sphere shown or not.
   */
  public void setSphereOn(boolean _boolean)
  {
    _showSphere = _boolean;
    // The edited mask only takes effect once passed back through setChildMask.
    BitSet _bs = _wlight.getChildMask();
    if (_showSphere) _bs.set(0);
    else _bs.clear(0);
    _wlight.setChildMask(_bs);
  } // end of setSphereOn

  public void dispose()
  {
    // After dispose, getPosition and getAttenuation return null, and setPosition and
    // setAttenuation throw.
    if (_attenuation != null) _attenuation = null;
    if (_position != null) _position = null;
    super.dispose();
  } // end of dispose

  /**
   * Create the sphere shape of the light.
   * @return The sphere shape of the light returned.
   */
  private Shape3D createSpot()
  {
    Appearance _app = new Appearance();
    _app.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
    _app.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_READ);

    // Create the appearance for balls
    ColoringAttributes _ca = new ColoringAttributes(_lightColor, ColoringAttributes.FASTEST);
    // An 8-pixel antialiased point draws the marker.
    PointAttributes _pa = new PointAttributes(8.0f, true);
    _pa.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
    _ca.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
    _app.setColoringAttributes(_ca);
    _app.setPointAttributes(_pa);

    // Exactly one vertex; setPosition overwrites coordinate 0.
    PointArray _pg = new PointArray(1, PointArray.COORDINATES);
    _pg.setCapability(PointArray.ALLOW_COORDINATE_WRITE);
    _pg.setCoordinate(0, _position);
    Shape3D _shape = new Shape3D(_pg, _app);

    _shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
    _shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
    // Not pickable, so picks pass through the marker.
    _shape.setPickable(false);

    // Maps the marker back to its light.
    _shape.setUserData(this);

    return _shape;
  } // end of createSpot
}
