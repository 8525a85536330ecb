package com.quavilio.v3d.model;

import com.quavilio.v3d.event.v3dAttributeEvent;
import com.quavilio.v3d.event.v3dAttributeListener;

import java.util.ArrayList;

import javax.media.j3d.Texture;
import javax.media.j3d.TextureAttributes;

/**
 * Base class for texturing.
 */
public abstract class v3dTextureMap {
    /** @see javax.media.j3d.TextureAttributes */
    public static final int DECAL = 3;
    /** @see javax.media.j3d.TextureAttributes */
    public static final int MODULATE = 2;
    /** @see javax.media.j3d.TextureAttributes */
    public static final int BLEND = 4;
    /** @see javax.media.j3d.TextureAttributes */
    public static final int REPLACE = 5;
    /** @see javax.media.j3d.TextureAttributes */
    public static final int COMBINE = 6;

    /**
     * These are this package's own format codes. Subclasses map them to TextureLoader format
     * names.
     */
    public static final int FORMAT_LUMINANCE = 0;
    public static final int FORMAT_LUMINANCE_ALPHA = 1;
    public static final int FORMAT_INTENSITY = 2;
    public static final int FORMAT_ALPHA = 3;
    public static final int FORMAT_RGB = 4;
    public static final int FORMAT_RGBA = 5;

    /** @see javax.media.j3d.Texture */
    public static final int FASTEST = 0;
    /** @see javax.media.j3d.Texture */
    public static final int NICEST = 1;

    /** @see javax.media.j3d.Texture */
    private Texture _texture = null;
    /** @see javax.media.j3d.TextureAttributes */
    private TextureAttributes		_tatt = null;
    /** to store all the texture listeners */
    private ArrayList _listenerList = null;

    /**
     * Constructor of this class, sets the defaults of texture attributes.
     */
    protected v3dTextureMap() {
	// Java 3D only allows read or write after the scene is live if the capability was set
	// beforehand. These let the blend mode change at any time.
	_tatt = new TextureAttributes();
	_tatt.setCapability(TextureAttributes.ALLOW_MODE_READ);
	_tatt.setCapability(TextureAttributes.ALLOW_MODE_WRITE);
	// Textures replace the object color unless setBlendMode changes it.
	_tatt.setTextureMode(TextureAttributes.REPLACE);
    }

    /**
     * Gets whether texturing is enabled
     */
    public boolean getEnabled() {
	// _texture stays null until a subclass calls setTexture. All texture getters and setters need
	// that call first.
	return _texture.getEnable();
    }

    /**
     * Sets whether texturing is enabled
     */
    public void setEnabled(boolean flag) {
	_texture.setEnable(flag);
    }

    /**
     * Gets the magnification filter
     */
    public int getMagFilter() {
	return _texture.getMagFilter();
    }

    /**
     * Sets the magnification filter
     */
    public void setMagFilter(int filter) {
	_texture.setMagFilter(filter);
    }

    /**
     * Gets The minification filter
     */
    public int getMinFilter() {
	return _texture.getMinFilter();
    }

    /**
     * Sets the minification filter
     */
    public void setMinFilter(int filter) {
	_texture.setMinFilter(filter);
    }

    /**
     * Gets the current texture mode
     */
    public int getBlendMode( ) {
	return _tatt.getTextureMode();
    }

    /**
     * Sets the texture mode
     */
    public void setBlendMode(int mode) {
	_tatt.setTextureMode(mode);
    }

    /**
     * Gets information about the current texturing
     */
    public Object getInfo() {
	// The result is a two-element array: attributes at index 0, texture at index 1. The texture
	// may be null.
	Object ret[] = {_tatt, _texture};
	return ret;
    }

    /**
     * Add a texture attribute listener to the texture.
     */
    protected void addTextureListener(v3dAttributeListener l) {
        // A null listener is ignored. The list is created on first use, and a listener already
        // present is not added twice.
        if (l == null) return ;

        if (_listenerList == null) {
            _listenerList = new ArrayList();
        }
        if (!_listenerList.contains(l)) {
            _listenerList.add(l);
        }
    }

    /**
     * Removes a texture attribute listener from the texture.
     */
    protected void removeTextureListener(v3dAttributeListener l) {
        if (l == null) return ;
        if ( _listenerList == null) return ;

        _listenerList.remove(l);
    }

    /**
     * Notifies model listeners about some change in the model.
     *
     * @param vmce the model change event
     */
    protected void notifyTextureListeners( v3dAttributeEvent vmce ) {
        if ( vmce == null || _listenerList == null) return ;

        // Listeners are called in the order they were added.
        for ( int i = 0; i < _listenerList.size(); i++ ) {
            ((v3dAttributeListener)_listenerList.get(i)).updateAttribute( vmce );
        }
    }

    /**
     * Sets Texture
     */
    protected void setTexture(Texture texture) {
	_texture = texture;
	// Every replacement of the texture notifies listeners, including replacement with null.
	notifyTextureListeners(new v3dAttributeEvent(this,null,v3dAttributeEvent.TEXTURE));
    }

    protected Texture getTexture() {
	return _texture;
    }

}
