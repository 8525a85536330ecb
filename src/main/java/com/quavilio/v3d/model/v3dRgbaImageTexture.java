package com.quavilio.v3d.model;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Texture;

/**
 * This class allows developers to apply their own textures to drawables.
 * The textures are created from a BufferedImage.
 */
public class v3dRgbaImageTexture extends v3dTextureMap {
    /** @see javax.media.j3d.ImageComponent2D */
    private BufferedImage _image = null;
    /** @see com.sun.j3d.utils.image.TextureLoader */
    private static int loaderFlags = com.sun.j3d.utils.image.TextureLoader.BY_REFERENCE;
    /**
     * The format is fixed to RGBA with no setter, so every image is loaded as RGBA.
     */
    private int _format = FORMAT_RGBA;

    /**
     * Constructs a texture from a buffered image.
     * @param img a buffered image
     */
    public v3dRgbaImageTexture(BufferedImage img){
        // This is replaced by the loader's copy once the texture is built.
        _image = img;
        setTexture(createTexture(_image));
    }

    /**
     * Creates a default texture from a TextureLoader
     * @param tl The TextureLoader that should be already loaded
     * @see com.sun.j3d.utils.image.TextureLoader
     * @see javax.media.j3d.Texture
     */
    private Texture createTexture(com.sun.j3d.utils.image.TextureLoader tl){
        // create a j3d.Texture from loader.
        ImageComponent2D image = null;
        // After this, getBufferedImage returns the loader's image rather than the one given to the
        // constructor.
        _image = tl.getImage().getImage() ;

        int width = _image.getWidth() ;
        int height = _image.getHeight() ;

        // Java 3D capabilities must be set before the texture is live. The image capabilities let
        // setBufferedImage read the size and write pixels later.
        Texture tex = tl.getTexture() ;

        // access flags;
        tex.setCapability(Texture.ALLOW_FILTER_READ);
        tex.setCapability(Texture.ALLOW_ENABLE_READ);
        tex.setCapability(Texture.ALLOW_ENABLE_WRITE);
        tex.setCapability(Texture.ALLOW_FORMAT_READ);
        tex.setCapability(Texture.ALLOW_IMAGE_READ);
        tex.setCapability(Texture.ALLOW_IMAGE_WRITE);

        image = (ImageComponent2D)tex.getImage(0);
        image.setCapability(ImageComponent2D.ALLOW_IMAGE_WRITE);
        image.setCapability(ImageComponent2D.ALLOW_SIZE_READ);

        // With CLAMP, coordinates outside 0..1 repeat the edge texels.
        tex.setBoundaryModeS(Texture.CLAMP);
        tex.setBoundaryModeT(Texture.CLAMP);

        tex.setMagFilter(NICEST);
        return tex ;
    }

    /**
     * Gets the format of this texture.
     * @return The current format of this texture.
     * @see FORMAT_LUMINANCE
     * @see FORMAT_LUMINANCE_ALPHA
     * @see FORMAT_INTENSITY
     * @see FORMAT_ALPHA
     * @see FORMAT_RGB
     * @see FORMAT_RGBA
     */
    public int getFormat(){
        return _format;
    }

    /**
     * Gets the height of this texture
     */
    public int getHeight(){
        return _image.getHeight();
    }

    /**
     * Gets the width of this texture
     */
    public int getWidth(){
        return _image.getWidth();
    }

    /**
     * Creates a texture from a java.awt.image.BufferedImage instance
     * @see javax.media.j3d.Texture
     */
    private Texture createTexture(BufferedImage img){
        String format = null;
        Texture texture = null;
        switch (getFormat()){
            case FORMAT_ALPHA:
                format = "ALPHA";
                break;
            case FORMAT_INTENSITY:
                format = "INTENSITY";
                break;
            case FORMAT_LUMINANCE:
                format = "LUMINANCE";
                break;
            case FORMAT_LUMINANCE_ALPHA:
                format = "LUMINANCE_ALPHA";
                break;
            case FORMAT_RGB:
                format = "RGB";
                break;
            case FORMAT_RGBA:
                format = "RGBA";
                break;
            default:
                format = "RGB";
        }
        texture = createTexture(new com.sun.j3d.utils.image.TextureLoader(img,format, loaderFlags));
        return texture;
    }

    /**
     * Gets the bufferedImage of this texture
     */
    public BufferedImage getBufferedImage() {
        return _image;
    }

    public void setBufferedImage(BufferedImage image) {
        ImageComponent2D images[] = new ImageComponent2D[1];
        Texture t = getTexture();
        images[0] = (ImageComponent2D)t.getImage(0);
        int iwidth = images[0].getWidth();
        int iheight = images[0].getHeight();

        int width = image.getWidth();
        int height = image.getHeight();

        // An image of the texture's size is used as is. Otherwise it is scaled bilinearly to that
        // size. A 64x64 image on a 256x256 texture scales by 4 in both directions.
        if ((iwidth == width) && (iheight == height))
            _image = image;
        else {
            float xtimes = (float)iwidth/width;
            float ytimes = (float)iheight/height;
            AffineTransform atf = AffineTransform.getScaleInstance(xtimes, ytimes);
            AffineTransformOp atfOp = new AffineTransformOp(atf, AffineTransformOp.TYPE_BILINEAR);
            _image = atfOp.filter(image, null);
        }

        // This writes into the existing level-0 image, so the Texture object stays the same and
        // listeners are not notified.
        images[0].set(_image);
        t.setImages(images);
    }

    private void assignDataValue(byte[] data){
    }

    /**
     * Create a new texture with current image.
     */
    public void updateTexture(){
        // This builds a new Texture object from the current image and notifies listeners.
        setTexture(createTexture(_image));
    }
}
