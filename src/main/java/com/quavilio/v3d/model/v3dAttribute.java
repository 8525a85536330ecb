package com.quavilio.v3d.model;

import com.quavilio.v3d.event.v3dAttributeEvent;
import com.quavilio.v3d.event.v3dAttributeListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.util.ArrayList;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.Texture;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TransparencyAttributes;
import javax.swing.JComponent;
import javax.vecmath.Color3f;
import javax.vecmath.Color4f;

/** The abstract base class for primitives in a javax.media.j3d.Appearance.
 *
 *  It provides an encapsulation of the basic attributes of an appearance for
 *  subclass representations of a specific appearance interface.  The two basic
 *  appearance attributes are material and texture.
 */
public abstract class v3dAttribute implements Serializable {    
    
    /**
     * These constants alias the Java3D values, so they pass straight into setPolygonMode and
     * setShadeModel.
     */
    public static final int V3D_DRAW_POINT = PolygonAttributes.POLYGON_POINT;
    public static final int V3D_DRAW_LINE = PolygonAttributes.POLYGON_LINE;
    public static final int V3D_DRAW_FILL = PolygonAttributes.POLYGON_FILL;
    
    public static final int V3D_FLAT = ColoringAttributes.SHADE_FLAT;
    public static final int V3D_SMOOTH = ColoringAttributes.SHADE_GOURAUD;
    
    /** primitive object color  array.
     */
    protected Color4f[] _objColors=null;
    
    /**
     * The listener list for all listeners on this
     * v3dAttributeEvent.
     */
    protected transient ArrayList _listenerList = null;
    
    // The material used in this appearance component.
    private v3dMaterial _objMtl = null;
    
    // The texture map used for the component.
    private v3dTextureMap _objTexture = null;
    
    /** lighting state.
     */
    private boolean _blnLit=true;
    
    /** drawing mode.
     */
    private int _drawing_mode = V3D_DRAW_FILL;
    
    /** The default color list.
     */
    private static Color4f[] _defaultColors = {new Color4f(0.5f,0.5f,0.5f,1f)};
    
    /** The v3dAttribute's Appearance object.
     */
    private transient Appearance _app;
    
    /**
     * Keeps _app's texture in step with the texture map: on a TEXTURE event it re-reads element 1 of
     * the map's info array. It is attached and detached only in setTextureMap.
     */
    private transient v3dAttributeListener _textureListener;
    
    protected v3dAttribute(Color4f[] colors) {
        // initial must run first because setColor writes into the Appearance attributes it
        // creates.
        initial();
        setColor(colors);
    }
    
    protected v3dAttribute(Color4f color) {
        // Stores the caller's Color4f itself, so setColor(int, Color4f) later changes that same
        // object.
        _objColors = new Color4f[1];
        _objColors[0] = color;
        initial();
        setColor(_objColors);
    }
    
    protected v3dAttribute(String fn) {
        initial();
        setColor((Color4f[]) null);
        setColor(fn);
    }
    
    protected v3dAttribute() {
        initial();
        // Shares the static default array with every instance using defaults. setColor(int,
        // Color4f) changes elements in place, so all of those instances see the change.
        _objColors = _defaultColors;
        _app.getColoringAttributes().setColor(_objColors[0].x, _objColors[0].y, _objColors[0].z);
    }
    
    /**
     * Capabilities must be set before the Appearance is live or compiled. After that, Java3D
     * allows only the attribute reads and writes these capabilities permit. The Appearance and the
     * texture listener are not serializable, so readObject builds them here again.
     */
    private void initial() {
        _textureListener = new v3dAttributeListener() {
            public void updateAttribute(v3dAttributeEvent e)  {
                if (e.getID() == v3dAttributeEvent.TEXTURE) {
                    Object[] o = (Object[])_objTexture.getInfo();
                    _app.setTexture((Texture) o[1]);
                }
            }
        };
        _app = new Appearance();
        _app.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);
        _app.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_WRITE);
        _app.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_READ);
        _app.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_WRITE);
        _app.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_READ);
        _app.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_WRITE);
        _app.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
        _app.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE);
        _app.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_READ);
        _app.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
        _app.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
        _app.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_WRITE);
        _app.setCapability(Appearance.ALLOW_MATERIAL_READ);
        _app.setCapability(Appearance.ALLOW_MATERIAL_WRITE);
        _app.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_READ);
        _app.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_WRITE);
        _app.setCapability(Appearance.ALLOW_TEXTURE_READ);
        _app.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
        
        ColoringAttributes coloringAttributes = new ColoringAttributes();
        coloringAttributes.setCapability(ColoringAttributes.ALLOW_COLOR_READ);
        coloringAttributes.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
        coloringAttributes.setCapability(ColoringAttributes.ALLOW_SHADE_MODEL_READ);
        coloringAttributes.setCapability(ColoringAttributes.ALLOW_SHADE_MODEL_WRITE);
        coloringAttributes.setShadeModel(ColoringAttributes.SHADE_GOURAUD);
        _app.setColoringAttributes(coloringAttributes);
        
        TransparencyAttributes transparencyAttributes = new TransparencyAttributes();
        transparencyAttributes.setCapability(TransparencyAttributes.ALLOW_MODE_READ);
        transparencyAttributes.setCapability(TransparencyAttributes.ALLOW_MODE_WRITE);
        transparencyAttributes.setCapability(TransparencyAttributes.ALLOW_VALUE_READ);
        transparencyAttributes.setCapability(TransparencyAttributes.ALLOW_VALUE_WRITE);
        // Starts blended at 0.5. setColor then sets mode and amount from the colors' alpha.
        transparencyAttributes.setTransparencyMode(TransparencyAttributes.BLENDED);
        transparencyAttributes.setSrcBlendFunction(TransparencyAttributes.BLEND_ONE_MINUS_SRC_ALPHA);
        transparencyAttributes.setDstBlendFunction(TransparencyAttributes.BLEND_SRC_ALPHA);
        
        transparencyAttributes.setTransparency(0.5f);
        _app.setTransparencyAttributes(transparencyAttributes);
        
        RenderingAttributes renderingAttributes = new RenderingAttributes();
        renderingAttributes.setCapability(RenderingAttributes.ALLOW_DEPTH_ENABLE_WRITE);
        renderingAttributes.setCapability(RenderingAttributes.ALLOW_VISIBLE_WRITE);
        renderingAttributes.setDepthBufferEnable(true);
        renderingAttributes.setDepthBufferWriteEnable(true);
        _app.setRenderingAttributes(renderingAttributes);
    }
    
    /**
     * _listenerList is transient, so only listeners that are Serializable are written, copied
     * under the lock. A null marker always ends the written listeners. The Appearance is not
     * serializable: the colour, shade model and transparency it holds are written after the
     * fields.
     */
    private void writeObject(java.io.ObjectOutputStream s) throws java.io.IOException {
        s.defaultWriteObject();
        Color3f color = new Color3f();
        _app.getColoringAttributes().getColor(color);
        s.writeObject(color);
        s.writeInt(getShadeModel());
        s.writeInt(_app.getTransparencyAttributes().getTransparencyMode());
        s.writeFloat(_app.getTransparencyAttributes().getTransparency());
        ArrayList list = null;
        synchronized(this) {
            if (_listenerList != null)
                list = (ArrayList) _listenerList.clone();
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                v3dAttributeListener l = (v3dAttributeListener) list.get(i);
                if (l instanceof Serializable) {
                    s.writeObject(l);
                }
            }
        }
        s.writeObject(null);
    }
    
    /**
     * Builds the Appearance again with the colour, shade model and transparency read, then reads
     * listeners until a null entry. A ClassNotFoundException becomes an IOException with no
     * message or cause.
     */
    private void readObject(java.io.ObjectInputStream s) throws java.io.IOException {
        try {
            s.defaultReadObject();
            initial();
            _app.getColoringAttributes().setColor((Color3f) s.readObject());
            setShadeModel(s.readInt());
            _app.getTransparencyAttributes().setTransparencyMode(s.readInt());
            _app.getTransparencyAttributes().setTransparency(s.readFloat());
            Object e = null;
            while( null != (e = s.readObject()) ) {
                addAttributeListener((v3dAttributeListener) e);
            }
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.io.IOException();
        }
    }

    /** Returns the material in this appearance component.
     *  @return the Material object associated with this v3dAttribute
     */
    public v3dMaterial getMaterial() { return _objMtl; }
    
    /** Sets material in this appearance component.
     *  @param m The Material object to associated this v3dAttribute
     */
    public void setMaterial(v3dMaterial m) {
        // null to null is a no-op. A new Material gets the current lighting flag, so an earlier
        // setLightingEnable call is kept.
        if (_objMtl == null && m == null)
            return;
        _objMtl = m;
        if (_objMtl == null)
            _app.setMaterial(null);
        else {
            Material material = (Material) _objMtl.getInfo();
            material.setLightingEnable(_blnLit);
            _app.setMaterial(material);
        }
    }
    
    /** Gets the drawing mode.
     *  @return the drawing_mode
     */
    public int getDrawingMode() { return _drawing_mode; }
    
    /** Sets the drawing mode.
     *  @param dm the drawing_mode to set
     */
    public void setDrawingMode(int dm) {
        _drawing_mode = dm;
        // initial creates no PolygonAttributes, so unless one is set elsewhere the mode is only
        // remembered here.
        PolygonAttributes pa = _app.getPolygonAttributes();
        if (pa != null)
            pa.setPolygonMode(_drawing_mode);
    }
    
    public int getShadeModel() {
        ColoringAttributes ca = _app.getColoringAttributes();
        return ca.getShadeModel();
    }
    
    public void setShadeModel(int sm) {
        ColoringAttributes ca = _app.getColoringAttributes();
        ca.setShadeModel(sm);
    }
    
    /** Get color array of primitive
     */
    public Color4f[] getColor() { return _objColors;}
    
    /** set one color in color array.
     *
     */
    public void setColor(int n, Color4f color) {
        // A null color or n past the end is ignored; a negative n throws. The element is changed
        // in place, then the whole array is reapplied so transparency and listeners refresh.
        if (color == null || n >= _objColors.length)
            return;
        _objColors[n].set(color);
        setColor(_objColors);
    }
    
    /** Set color array to primitive.
     *
     */
    public void setColor(Color4f[] clr) {
        // null falls back to the shared default colors.
        if (clr != null)
            _objColors = clr;
        else
            _objColors = _defaultColors;
        clr = _objColors;
        // With several colors, the ColoringAttributes color is untouched. If any alpha is below 1,
        // the amount comes from clr[0].w; for example, 0.8 gives 0.2.
        if(clr.length != 1) {
            int i = 0;
            for(i = 0; i < clr.length; i++)
                if(clr[i].w < 1.0f) {
                    _app.getTransparencyAttributes().setTransparencyMode(TransparencyAttributes.BLENDED);
                    _app.getTransparencyAttributes().setTransparency(1.0f - clr[0].w);
                    break;
                }
            // The loop ran to the end without a break, so every color is opaque.
            if(i == clr.length)
                _app.getTransparencyAttributes().setTransparencyMode(TransparencyAttributes.NONE);
        } else {
            // A single color goes into ColoringAttributes, and transparency is always set to 1 -
            // alpha, even when the mode is NONE.
            _app.getColoringAttributes().setColor(clr[0].x, clr[0].y, clr[0].z);
            if(clr[0].w == 1.0f)
                _app.getTransparencyAttributes().setTransparencyMode(TransparencyAttributes.NONE);
            else
                _app.getTransparencyAttributes().setTransparencyMode(TransparencyAttributes.BLENDED);
            _app.getTransparencyAttributes().setTransparency(1.0f - clr[0].w);
        }
        // A COLOR4 event is sent after every color change.
        notifyAttributeListeners(new v3dAttributeEvent(this, null, v3dAttributeEvent.COLOR4));
    }
    
    /** set color from color file,
     *  the format of color is ASCII code ( RGBA ).
     */
    public void setColor(String fileName) {
        // Only names ending in ".cmp" are read; others return silently, with no event.
        if (!fileName.endsWith(".cmp"))
            return;
        String line = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new File(fileName).toURL().openStream()
            ));
            StreamTokenizer st = new StreamTokenizer(br);
            // The first three tokens are consumed, and the numeric value of the third is the color
            // count. Each color is four numbers from 0 to 255, e.g. 255 128 0 255 gives (1, 0.502,
            // 0, 1).
            st.nextToken(); st.nextToken(); st.nextToken();
            // get number of color.
            Color4f[] colors = new Color4f[(int) st.nval];
            for (int i = 0; i < colors.length; i++) {
                float here[] = new float[4];
                for (int j = 0; j < 4; j++) {
                    if (st.nextToken() == StreamTokenizer.TT_EOF)
                        throw new IOException();
                    here[j] = (float) st.nval/255.0f;
                }
                colors[i] = new Color4f(here[0],here[1],here[2],here[3]);
            }
            setColor(colors);
        } catch (FileNotFoundException e) {
            System.err.println("File is not found in " + e.getMessage());
        } catch (IOException e) {
            System.err.println("Error in reading file");
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /** set color from Input Stream,
     *  the format of color is ASCII code ( RGBA ).
     */
    public void setColor(InputStream inst) {
        String line = null;
        try {
            // Same format as the .cmp file.
            BufferedReader br = new BufferedReader(new InputStreamReader(inst));
            StreamTokenizer st = new StreamTokenizer(br);
            st.nextToken(); st.nextToken(); st.nextToken();
            // get number of color.
            Color4f[] colors = new Color4f[(int) st.nval];
            for (int i = 0; i < colors.length; i++) {
                float here[] = new float[4];
                for (int j = 0; j < 4; j++) {
                    st.nextToken();
                    here[j] = (float) st.nval/255.0f;
                }
                colors[i] = new Color4f(here[0],here[1],here[2],here[3]);
            }
            setColor(colors);
        } catch (FileNotFoundException e) {
            System.err.println("FileNotFoundException " + e);
        } catch (IOException e) {
            System.err.println("Error in reading file");
        }
    }
    
    /** Adds a attribute listener to see the changes on this
     * primitives in a javax.media.j3d.Appearance
     * @param listener v3dAttributelistener object
     */
    public void addAttributeListener(v3dAttributeListener listener) {
        // null is ignored, the list is created on first use, and a listener already present is not
        // added twice.
        if (listener == null)
            return;
        if (_listenerList == null)
            _listenerList = new ArrayList();
        if (!_listenerList.contains(listener))
            _listenerList.add(listener);
    }
    
    /** Removes a attribute listener.
     * @param listener v3dAttributelistener object
     */
    public void removeAttributeListener(v3dAttributeListener listener) {
        if (listener == null)
            return;
        if (_listenerList == null)
            return;
        _listenerList.remove(listener);
        _listenerList.trimToSize();
    }
    
    protected void notifyAttributeListeners(v3dAttributeEvent evt) {
        // Listeners run in registration order, on the calling thread.
        if (evt == null || _listenerList == null)
            return;
        ArrayList targets = null;
        for (int i = 0; i < _listenerList.size(); i++)
            ((v3dAttributeListener) _listenerList.get(i)).updateAttribute(evt);
    }
    
    public boolean isLightingEnable() { return _blnLit; }
    
    public void setLightingEnable(boolean f) {
        // The flag is also applied to any material set later through setMaterial.
        _blnLit=f;
        if (_app.getMaterial() != null)
            _app.getMaterial().setLightingEnable(f);
    }
    
    public v3dTextureMap getTextureMap() {
        return _objTexture;
    }
    
    public void setTextureMap(v3dTextureMap t) {
        if (_objTexture == null && t == null)
            return;
        // Passing null clears both texture and texture attributes and detaches the listener.
        if (t == null) {
            _app.setTexture(null);
            _app.setTextureAttributes(null);
            _objTexture.removeTextureListener(_textureListener);
            _objTexture = null;
            return;
        }
        // The old map is detached first, so its later events no longer change _app. getInfo must
        // return {TextureAttributes, Texture}.
        if (_objTexture != null)
            _objTexture.removeTextureListener(_textureListener);
        _objTexture = t;
        Object[] o = (Object[])_objTexture.getInfo();
        _app.setTextureAttributes((TextureAttributes)o[0]);
        _app.setTexture((Texture) o[1]);
        _objTexture.addTextureListener(_textureListener);
    }
    
    public Object getInfo() { return _app; }
    
    /** create a editor panel for geometry itself or Appearance of it.
     */
    public abstract JComponent createEditingPanel();
    
    /**  update colors of v3dAttribute object by colors array.
     */
    public abstract void updateColors(Object[] colors);
    
    /**
     * Defaults to false; subclasses may override.
     */
    public boolean checkData4dSupport() { return false; }
    
    /**
     * Sets mode NONE and amount 0. A later setColor recomputes both from the alpha.
     */
    public void turnOffTransparency() {
        _app.getTransparencyAttributes().setTransparencyMode(TransparencyAttributes.NONE);
        _app.getTransparencyAttributes().setTransparency(0.0f);
    }
}
