package com.quavilio.v3d.model;

import javax.media.j3d.Material;
import javax.vecmath.Color3f;

/**
 * A class encapsulate material.
 */
public final class v3dMaterial {

    private Material _mat = null;

    /**
     * constructor of class
     */
    public v3dMaterial() {
        // Default material: ambient 0.5 gray, emissive black, diffuse white, specular 0.2 gray,
        // shininess 64.
        _mat = new Material(new Color3f(0.5f, 0.5f, 0.5f), new Color3f(0.0f, 0.0f, 0.0f),
                new Color3f(1.0f, 1.0f, 1.0f), new Color3f(0.2f, 0.2f, 0.2f), 64.0f);
        setCap();
    }

    /**
     * Shared by both constructors. It must run after _mat is assigned, because it dereferences it.
     */
    private void setCap() {
        _mat.setCapability(Material.ALLOW_COMPONENT_READ);
        _mat.setCapability(Material.ALLOW_COMPONENT_WRITE);
        _mat.setCapabilityIsFrequent(Material.ALLOW_COMPONENT_READ);
        _mat.setCapabilityIsFrequent(Material.ALLOW_COMPONENT_WRITE);
        _mat.setColorTarget(Material.DIFFUSE);
    }

    /**
     * constructor of class
     */
    public v3dMaterial(Color3f a_color, Color3f e_color, Color3f d_color, Color3f spe_color, float shininess) {
        // Shininess is clamped to 1..128 before the Material is built; 200 becomes 128 and 0
        // becomes 1.
        if (shininess < 1.0f) {
            shininess = 1.0f;
        } else if (shininess > 128f) {
            shininess = 128f;
        }
        _mat = new Material(a_color, e_color, d_color, spe_color, shininess);
        setCap();
    }

    /**
     * Gets the ambient color component 
     * of the material property.
     */
    public Color3f getAmbientColor() {
        // Returns a new Color3f on each call, so changing the result does not change the material.
        Color3f color = new Color3f();
        _mat.getAmbientColor(color);
        return color;
    }

    /**
     * Sets the ambient(RGB) color component 
     * of the material property.
     * @param c the new ambient color component 
     */
    public final void setAmbientColor(Color3f c) {
        _mat.setAmbientColor(c);
    }

    /**
     * Gets the emissive color component 
     * of the material property.
     */
    public final Color3f getEmissiveColor() {
        Color3f color = new Color3f();
        _mat.getEmissiveColor(color);
        return color;
    }

    /**
     * Sets the emissive(RGB) color component 
     * of the material property.
     * @param c the new emissive color component
     */
    public final void setEmissiveColor(Color3f c) {
        _mat.setEmissiveColor(c);
    }

    /**
     * Gets the diffuse color component 
     * of the material property.
     */
    public final Color3f getDiffuseColor() {
        Color3f color = new Color3f();
        _mat.getDiffuseColor(color);
        return color;
    }

    /**
     * Sets the diffuse(RGB) color component of 
     * the material property.
     * @param c the new diffuse color component
     */
    public final void setDiffuseColor(Color3f c) {
        _mat.setDiffuseColor(c);
    }

    /**
     * Sets the diffuse(RGB) color of the 
     * material property.
     * @param r the new red component of the color
     * @param g the new green component of the color
     * @param b the new blue component of the color
     */
    public final void setDiffuseColor(float r, float g, float b) {
        _mat.setDiffuseColor(r, g, b);
    }

    /**
     * Gets the specular color component 
     * of the material property.
     */
    public final Color3f getSpecularColor() {
        Color3f color = new Color3f();
        _mat.getSpecularColor(color);
        return color;
    }

    /**
     * Sets the specular(RGB) color component of 
     * the material property.
     * @param c the new specular color component
     */
    public final void setSpecularColor(Color3f c) {
        _mat.setSpecularColor(c);
    }

    /**
     * Sets the specular(RGB) color of the 
     * material property.
     * @param r the new red component of the color
     * @param g the new green component of the color
     * @param b the new blue component of the color
     */
    public final void setSpecularColor(float r, float g, float b) {
        _mat.setSpecularColor(r, g, b);
    }

    /**
     * Gets the material shininess of the
     * material property.
     */
    public final float getShininess() {
        return _mat.getShininess();
    }

    /**
     * Sets the material shininess of the material property.
     * @param shininess the new material shininess
     */
    public final void setShininess(float shininess) {
        // No clamping happens here; the value goes straight to the Material.
        _mat.setShininess(shininess);
    }

    /**
     * Get the Material core instance.
     */
    public Object getInfo() {
        // Returns the wrapped Material itself, typed as Object, so callers must cast it.
        return _mat;
    }
}
