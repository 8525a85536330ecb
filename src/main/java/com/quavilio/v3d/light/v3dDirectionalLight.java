package com.quavilio.v3d.light;

import javax.media.j3d.DirectionalLight;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3f;

/**
 * This class implements a Directional Light.
 *
 */
public class v3dDirectionalLight extends v3dLight
{
  /** Direction of the light. */
  private Vector3f _direction = new Vector3f(0.0f, 0.0f, -1.0f);

  /** GL DirectionalLight object. */
  private DirectionalLight _dlight = null;

  /**
   * Constructor, create a default DirectionalLight.
   */
  public v3dDirectionalLight()
  {
    // This node starts from DirectionalLight's own defaults. _lightColor is the base class's
    // white, and _direction stays (0, 0, -1).
    _dlight = new DirectionalLight();
    create();
  } // end of Constructor

  /**
   * Constructor.
   * @param _color Light color.
   * @param _lightOn If the light is on or off.
   * @param _direction Direction of the light.
   */
  public v3dDirectionalLight(Color3f _color, boolean _lightOn, Vector3f _direction)
  {
    super(_color, _lightOn);
    // Copies the values into the field's vector, so later edits to the caller's vector do not
    // change the stored direction.
    this._direction.set(_direction);
    _dlight = new DirectionalLight(_lightOn, _color, _direction);
    create();
  } // end of Constructor

  /**
   * Constructor, with specified direction.
   * @param _direction Direction of the light.
   */
  public v3dDirectionalLight(Vector3f _direction)
  {
    this._direction.set(_direction);
    _dlight = new DirectionalLight(true, this._lightColor, _direction);
    create();
  } // end of Constructor

  /**
   * Run only after _dlight is assigned: createLight makes it child 0 of _glight, which every
   * base-class setter reads.
   */
  private void create()
  {
    _dlight.setCapability(DirectionalLight.ALLOW_DIRECTION_READ);
    _dlight.setCapability(DirectionalLight.ALLOW_DIRECTION_WRITE);
    _dlight.setCapability(DirectionalLight.ALLOW_COLOR_WRITE);
    _dlight.setCapability(DirectionalLight.ALLOW_INFLUENCING_BOUNDS_WRITE);
    _dlight.setCapability(DirectionalLight.ALLOW_STATE_WRITE);

    // Create DirectionalLight
    createLight(_dlight, null);
  } // end of create

  /**
   * Get the direction of the light.
   * @return The direction of the light.
   */
  public Vector3f getDirection()
  {
    // Returns the live field. Editing it does not move the light; use setDirection.
    return _direction;
  } // end of getDirection

  /**
   * Set the direction of the light.
   * @param _direction Direction of the light.
   */
  public void setDirection(Vector3f _direction)
  {
    this._direction.set(_direction);
    _dlight.setDirection(_direction);
  } // end of setDirection

  public void dispose()
  {
    // After dispose, getDirection returns null and setDirection throws.
    _direction = null;
    super.dispose();
  } // end of dispose

}
