package com.quavilio.v3d.light;

import com.quavilio.v3d.model.v3dContainer;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Light;
import javax.media.j3d.Switch;
import javax.vecmath.Color3f;

/**
 * This class defines abstract base class for lights.
 *
 */
public abstract class v3dLight
{

	/** Light's color. */
	protected Color3f _lightColor = null;

	/** If the light is on. */
	protected boolean _lightOn = true;

	/** GL node controls the creation of GL Light object. */
	protected BranchGroup _glight = null;

	/** Default constructor, create default light for the whole application.<p>
	 */
	public v3dLight()
	{
		this(new Color3f(1.0f, 1.0f, 1.0f), true);
	} // end of Constructor.


	/**
	 * User specified color, create light for the whole application.<p>
	 * The default light is on.
	 * @param _color user's specified color.
	 */
	public v3dLight(Color3f _color)
	{
		this(_color, true);
	} // end of Constructor.

	/**
	 * User specified color and switch.<p>
	 * @param _color user's specified color.
	 * @param _lightOn Light's state.
	 */
	public v3dLight(Color3f _color, boolean _lightOn)
	{
		// The caller's Color3f is kept by reference. setColor later writes into that same object,
		// so the caller's color changes too. A null color makes setColor throw.
		_lightColor = _color;
		this._lightOn = _lightOn;
	} // end of Constructor.

	/**
	 * Get the light's color.
	 * @return The light's color.
	 */
	public Color3f getColor()
	{
		return _lightColor;
	} // end of getColor

	/**
	 * Set the light's color.
	 * @param _color The light's color.
	 */
	public void setColor(Color3f _color)
	{
		// Requires createLight to have run; child 0 of _glight is always the Light.
		_lightColor.set(_color);
		((Light)_glight.getChild(0)).setColor(_lightColor);
	} // end of setColor

	/** Get the light's state.
	 * @return The light's state, on or off.
	 */
	public boolean getEnable()
	{
		return _lightOn;
	} // end of getEnable

	/** Set the light's state.<p>
	 * light's state, on or off.
	 * @param _lightOn Set the light's state.
	 */
	public void setEnable(boolean _lightOn)
	{
		this._lightOn = _lightOn;
		((Light)_glight.getChild(0)).setEnable(this._lightOn);
	} // end of setEnable

	/**
	 * Get the v3dLight name.
	 * @return The v3dLight name.
	 */
	public String getName()
	{
		// Until setName is called, the user data is this light (see createLight), so the String
		// cast fails.
		return (String) _glight.getUserData();
	} // end of getName

	/**
	 * Set the v3dLight name.
	 * @param _name The v3dLight name.
	 */
	public void setName(String _name)
	{
		_glight.setUserData(_name);
	} // end of setName

	public void dispose()
	{
		_lightColor = null;
		// After dispose, every method that reads _glight throws.
		_glight = null;
	} // end of dispose

	/**
	 * Set the lighting effect scope, only the objects in the scope will be lighted.
	 * @param _container v3dContainer the lighting effect scope.
	 */
	private void setLightingScope(v3dContainer _container)
	{
		Light light = (Light)_glight.getChild(0);
		if (light.numScopes() != 0) light.removeAllScopes();
		// The scope group is element 0 of the container's info array. Old scopes are removed first, so
		// at most one scope is active.
		light.addScope((Group)((Object[])_container.getInfo())[0]);
	} // end of setLightingScope

	/**
	 * Create light node.
	 */
	protected void createLight(Light _light, Switch _sw)
	{
		_glight = new BranchGroup();
		_glight.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		_glight.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		_glight.setCapability(BranchGroup.ALLOW_DETACH);

		// Holds this light until setName replaces it with a String.
		_glight.setUserData(this);

		// The Light must be child 0: setColor, setEnable and setLightingScope read index 0. The
		// optional switch becomes child 1.
		_glight.addChild(_light);
		if (_sw != null) _glight.addChild(_sw);
	} // end of createLight

	public Object getInfo()
	{
		return _glight;
	} // end of getInfo
}
