/*
 * Draws one string as a texture on a Text2D inside a TransformGroup, with a rectangular outline,
 * and puts both in a switch. createCoordinates sizes the rectangle from font metrics and applies
 * scale, rotation and translation to the group and to the outline corners. setText, setFont and
 * setColor replace the texture in the existing appearance. A colour given to setColor is reused by
 * later text and font changes.
 */
package com.quavilio.v3d.model;

import com.quavilio.v3d.internal.JView3D;
import com.quavilio.v3d.internal.v3dText2DProducer;
import com.sun.j3d.utils.geometry.Text2D;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Color3f;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

/**
 * Draws a single string of text as a textured 2D shape in 3D,
 * with a rectangular outline around it.
 */
public class v3dText2D extends v3dTextBase {
	
    /**
     * Scratch transform shared by every instance; createCoordinates resets it to identity before
     * each use, so nothing carries over between calls or objects.
     */
    private static Transform3D tf = new Transform3D();
	
	/**
	 * Constructor.
	 *
	 * @param str String for new text.
	 */		
	public v3dText2D(final String str) {
		this(new Point3f(), new Font("Courier", Font.PLAIN, 10), str);
	}
	
	/**
	 * Constructor.
	 *
	 * @param corner Corner position of new text.
	 * @param font Font of new text.
	 * @param str String for new text.
	 */	
	public v3dText2D(final Point3f corner, final Font font, 
					 final String str) {
		super(corner, font, str);
		tg = v3dText2DProducer.createBaseShape(this);
		sh = v3dText2DProducer.createOutline(this);
		createSwitch(tg, sh);
	}
	
    @Override
    protected void createCoordinates() {
        
        // Size is font pixels times 0.00390625; e.g. a string 100 pixels wide whose ascent plus
        // descent is 16 gives a 0.390625 by 0.0625 rectangle.
        Vector2f size = getSize(getFont(), getText(), 0.00390625f);

        tf.setIdentity();
        tf.setScale( getScale() );
        tf.setRotation( new AxisAngle4f(getRotationVector(), getRotationAngle()) );
        tf.setTranslation( new Vector3f(getPosition()) );
        // The null checks let this run before tg and sh are stored; the group transform and
        // outline are updated only once they exist.
        if ( tg != null ) {
            tg.setTransform( tf );
        }
        
        // Corners are reset from the untransformed size on every call, so tf is never applied on
        // top of an earlier transform.
        if ( vert == null ) {
            vert = new Point3f[4+1];
            
            vert[0] = new Point3f(0.0f, 0.0f, 0.0f);
            vert[1] = new Point3f(size.x, 0.0f, 0.0f);
            vert[2] = new Point3f(size.x, size.y, 0.0f);
            vert[3] = new Point3f(0.0f, size.y, 0.0f);
        } else {
            vert[0].set(0.0f, 0.0f, 0.0f);
            vert[1].set(size.x, 0.0f, 0.0f);
            vert[2].set(size.x, size.y, 0.0f);
            vert[3].set(0.0f, size.y, 0.0f);            
        }
        /**
         * Close the strip
         */
        vert[4] = vert[0];
        
        // Only four points are transformed because the fifth slot is the same object as the first;
        // including it would transform that corner twice.
        for (int i=0; i<4; i++) {
            tf.transform(vert[i]);            
        }
        setCoordRefFloat(JView3D.copyToFloat(vert));
        if ( sh != null ) {
            ((GeometryArray)sh.getGeometry()).setCoordRefFloat(getCoordRefFloat());
        }
    }

    public static Vector2f getSize( final Font font, 
    							    final String string, 
    							    final float rez ) {
        // A throwaway Container supplies FontMetrics; height uses the font's maximum ascent and
        // descent, not the glyphs of this string.
        FontMetrics fm = (new Container()).getFontMetrics(font);
        int w = fm.stringWidth(string);
        int d = fm.getMaxDescent();
        int a = fm.getMaxAscent();
        
        //resolution
        float fr = rez;
        return( new Vector2f( fr*w, fr*(d + a) ));
    }
    
    /**
     * Sets the string of text.
     *
     * @param text New string.
     */	  
    @Override
    public void setText(final String text) {
        // Only the texture of a temporary Text2D is taken, so the existing appearance keeps its
        // other settings; a colour from setColor overrides the stored one.
        Text2D text2D = (Text2D)tg.getChild(0);
        
        Color3f clr = new Color3f();
        text2D.getAppearance().getColoringAttributes().getColor(clr);
        if ( textColor != null ) {
            clr.set(textColor);
        }
        
        Text2D tmp = new Text2D(text, clr, getFont().getFontName(), 
        								   getFont().getSize(), 
        								   getFont().getStyle() );
        
        Texture texture = tmp.getAppearance().getTexture();
        text2D.getAppearance().setTexture(texture);
		
        super.setText(text);
    }      
	
    /**
	 * Sets the font of a text
	 *
	 * @param font New font.
	 */			  
	@Override
	public void setFont(final Font font) {		
		// Same texture swap as setText, using the current text with the new font, before the font
		// is handed to the superclass.
		Text2D text2D = (Text2D)tg.getChild(0);
	    
		Color3f clr = new Color3f();
		text2D.getAppearance().getColoringAttributes().getColor(clr);
		if ( textColor != null ) {
			clr.set(textColor);
		}
	    
		Text2D tmp = new Text2D(getText(), clr, font.getFontName(), font.getSize(), font.getStyle());
	    
		Texture texture = tmp.getAppearance().getTexture();
		text2D.getAppearance().setTexture(texture);
		
		super.setFont(font);
	}        
    
    @Override
    public void setColor(final Color4f clr) {
       Appearance app = ((Text2D)tg.getChild(0)).getAppearance();
       // The redrawn image keeps the current texture size rather than fitting the string.
       ImageComponent2D imgTmp = (ImageComponent2D)app.getTexture().getImage(0);
       int width = imgTmp.getWidth();
       int height = imgTmp.getHeight();
       imgTmp = new ImageComponent2D(ImageComponent2D.FORMAT_RGBA, 
   									 setupImage(getText(), width, height, 
   									 			clr, getFont().getFontName(), 
   										        getFont().getSize(), 
   										        getFont().getStyle()));
      
      imgTmp.setCapability(ImageComponent2D.ALLOW_SIZE_READ);
      app.getTexture().setImage(0, imgTmp);
      // Alpha is dropped here; later setText and setFont calls draw with this RGB colour.
      textColor = new Color3f(clr.x, clr.y, clr.z);
    }
   
    private BufferedImage setupImage(String tstr, int w, int h, Color4f clr, String fontName, int fontSize, int fontStyle) {

       Font tmpFont = new Font(fontName, fontStyle, fontSize);
       BufferedImage bimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
       Graphics g = bimg.createGraphics();
       // Cleared to transparent so only glyphs carry colour; the baseline is at h*22/25 by integer
       // division, e.g. h = 64 gives y = 56.
       g.setColor(new Color(0.0f, 0.0f, 0.0f, 0.0f));
       g.fillRect(0, 0, w, h);
       g.setFont(tmpFont);
       g.setColor(new Color(clr.x, clr.y, clr.z, clr.w));
       g.drawString(tstr, 0, (h * 22)/25);
       g.dispose();
       
       return(bimg);    
    }    
    
   
	private TransformGroup tg = null;
	private Shape3D sh = null;
	private Color3f textColor = null;
}
