package com.quavilio.v3d.model;

import com.quavilio.v3d.internal.LoadTga;
import com.quavilio.v3d.internal.RgbFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Texture;
import javax.swing.JOptionPane;

/**
 * This class allows developers to apply their own textures to drawables.
 * The textures can be created from a file, an URL, a BufferedImage, or with
 * arbitrary byte values.
 */
public class v3dImageTexture extends v3dTextureMap {
    /** @see javax.media.j3d.ImageComponent2D */
    private BufferedImage _image = null;
    /** @see com.sun.j3d.utils.image.TextureLoader */
    private static int loaderFlags = com.sun.j3d.utils.image.TextureLoader.BY_REFERENCE;
    /**
     * The default is RGB. The BufferedImage constructor keeps it for images with three components
     * and any count it does not map.
     */
    private int _format = FORMAT_RGB;

    /**
     * Constructs a texture from arbitrary byte data.
     * @param data The data for texture
     * @param width The width of texture
     * @param height The height of texture
     * @param format The color format of the texture
     */
    public v3dImageTexture(byte[] data, int width, int height, int format){
	_format = format;
	int num = 0;
	if (data != null) {
	    // This is values per pixel. A 64x64 RGB byte array of 12288 values gives 3. A width or
	    // height of 0 throws ArithmeticException.
	    num = ( data.length / (width * height) );
	    checkDataError(num,format);
	}
	// An empty image of the requested format is made first, and the data is copied into its
	// raster.
	_image = createBufferedImage(width, height, format, DataBuffer.TYPE_BYTE);
	if (data != null) assignDataValue(data);
	setTexture(createTexture(_image));
    }

    /**
     * Constructs a texture from arbitrary integer data.
     * @param data The data for texture
     * @param width The width of texture
     * @param height The height of texture
     * @param format The color format of the texture
     */
    public v3dImageTexture(int[] data, int width, int height, int format){
	_format = format;
	if (data != null) {
	    // With int data each value fills one 32-bit component, so RGB still needs 3 ints per
	    // pixel.
	    int num = data.length / (width * height);
	    checkDataError(num,format);
	}
	_image = createBufferedImage(width, height, format, DataBuffer.TYPE_INT);
	if (data != null) assignDataValue(data);
	setTexture(createTexture(_image));
    }

    /**
     * Constructs a texture from a boffered image.
     * @param img a buffered image
     */
    public v3dImageTexture(BufferedImage img){
	_image = img;
	int numComponents = img.getColorModel().getNumComponents();
	// The component count picks the format. Three components keep RGB.
	switch (numComponents) {
	    case 1:
		_format = FORMAT_LUMINANCE;
		break;
	    case 2:
		_format = FORMAT_LUMINANCE_ALPHA;
		break;
	    case 4:
		_format = FORMAT_RGBA;
		break;
	}
	setTexture(createTexture(_image));
    }

    /**
     * Constructs a texture from the image file
     * @param file The file name of the image
     * @param c The component used to load image, e.g, an ImageObserver.
     */
    public v3dImageTexture(String file, Component c){
	Texture texture = null;
	// The suffix test is case-sensitive and has no dot, so "a.RGB" goes to TextureLoader.
	if (file.endsWith("rgb") || file.endsWith("tga")){
	    texture = createTexture(file);
	}
	else{
	    com.sun.j3d.utils.image.TextureLoader loader =
		new com.sun.j3d.utils.image.TextureLoader(file,loaderFlags,c) ;
	    texture = createTexture(loader);
	}
	setTexture(texture);
    }

    /**
     * Constructs a texture from the image file
     * @param file The file URL of the image
     * @param c The component used to load image, e.g, an ImageObserver.
     */
    public v3dImageTexture(URL file, Component c){
	Texture texture = null;
	// For rgb and tga the image is read from the URL itself, as for the other formats.
	String fname = file.getFile();
	if (fname.endsWith("rgb") || fname.endsWith("tga")){
	    try{
		_image = fname.endsWith("rgb") ? new RgbFile(file).getImage() : (new LoadTga()).load(file);
	    }
	    catch (IOException e) {
		System.err.println("Errors happen in Reading image file");
		throw new RuntimeException("Errors happen in Reading image file", e);
	    }
	    texture = createTexture(_image);
	}
	else{
	    com.sun.j3d.utils.image.TextureLoader loader =
		new com.sun.j3d.utils.image.TextureLoader(file,loaderFlags,c);
	    texture = createTexture(loader);
	}
	setTexture(texture);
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
	// _image is replaced by the loader's image, so getBufferedImage returns this, not the image
	// passed in.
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

	// Only mipmap level 0 is prepared for later writes.
	image = (ImageComponent2D)tex.getImage(0);
	image.setCapability(ImageComponent2D.ALLOW_IMAGE_WRITE);
	image.setCapability(ImageComponent2D.ALLOW_SIZE_READ);

	// With CLAMP, coordinates outside 0..1 repeat the edge texels instead of wrapping.
	tex.setBoundaryModeS(Texture.CLAMP);
	tex.setBoundaryModeT(Texture.CLAMP);

	tex.setMagFilter(NICEST);
	return tex ;
    }

    /**
     * Creates a default texture.
     * @param file The name of the image file
     * @see com.sun.j3d.utils.image.TextureLoader
     * @see javax.media.j3d.Texture
     */
    private Texture createTexture(String file) {
	Texture ret = null;
	if (file.endsWith("rgb")){
	    try{
		RgbFile rgb = new RgbFile(file);
		_image = rgb.getImage();
	    }
	    catch (IOException e) {
		// On a read error a message is printed and the error is rethrown unchecked with its cause.
		System.err.println("Errors happen in Reading image file");
		throw new RuntimeException("Errors happen in Reading image file", e);
	    }
	}
	else if (file.endsWith("tga"))
	    _image = (new LoadTga()).load(file);

	ret =  createTexture(_image);
	return ret;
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
	// Format codes become TextureLoader format names. Unknown codes fall back to "RGB".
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
    public BufferedImage getBufferedImage(){
	return _image ;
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
        // size. For a 256x256 texture and a 128x64 image, xtimes is 2 and ytimes is 4.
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

    /**
     * Checks that the number of values per pixel matches the format
     */
    private boolean checkDataError(int numByte,int format){
	// This is the expected components per pixel. Unlisted formats expect 1.
	int num = 1;
	switch (format){
	    case FORMAT_ALPHA:
	    case FORMAT_INTENSITY:
	    case FORMAT_LUMINANCE:
		num = 1;
		break;
	    case FORMAT_RGB:
		num = 3;
		break;
	    case FORMAT_RGBA:
		num = 4;
		break;
	    case FORMAT_LUMINANCE_ALPHA:
		num = 2;
		break;
	}
	if ( num != numByte){
	    JOptionPane.showMessageDialog(null,"Wrong format or Wrong data","Error",JOptionPane.ERROR_MESSAGE);
	    return false;
	}
	return true;
    }

    /**
     * Creates a java.awt.image.BufferedImage instance
     */
    private BufferedImage createBufferedImage(int width, int height, int format, int datatype){
	ColorModel cm = null;
	// determine how many bits are used to represent a pixel.
	int bitSize = 8; //  BYTE
	// These are bits per component. Data types not listed keep 8.
	if (datatype == DataBuffer.TYPE_BYTE) bitSize = 8;
	else if (datatype == DataBuffer.TYPE_INT) bitSize = 32;
	else if (datatype == DataBuffer.TYPE_SHORT) bitSize = 16;

	WritableRaster raster = null;
	switch (format){
	    case FORMAT_LUMINANCE:
	    case FORMAT_INTENSITY:
	    case FORMAT_ALPHA:
		{
                    ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
                    int comp[] = new int[1];
                    Arrays.fill(comp,bitSize);
                    // LUMINANCE, INTENSITY and ALPHA all use one opaque gray component.
                    cm = new ComponentColorModel(cs, comp, false, false, Transparency.OPAQUE,datatype) ;
                    break;
		}
	    case FORMAT_LUMINANCE_ALPHA:
		{
                    ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
                    int comp[] = new int[2];
                    Arrays.fill(comp,bitSize);
                    cm = new ComponentColorModel(cs, comp,true, false, Transparency.TRANSLUCENT,datatype) ;
                    break;
		}
	    case FORMAT_RGB:
		{
                    ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
                    int comp[] = new int[3];
                    Arrays.fill(comp,bitSize);
                    cm = new ComponentColorModel(cs, comp, false, false, Transparency.OPAQUE,datatype) ;
                    break;
		}
	    case FORMAT_RGBA:
		{
                    ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
                    int comp[] = new int[4];
                    Arrays.fill(comp,bitSize);
                    cm = new ComponentColorModel(cs, comp, true, false, Transparency.TRANSLUCENT,datatype) ;
                    break;
		}
	}

	raster = cm.createCompatibleWritableRaster(width, height);
	BufferedImage bi = new BufferedImage(cm, raster, false, null);
	return bi;
    }

    /**
     * Assigns a data to the raster.
     */
    private void assignDataValue(byte[] data){
	// get data refer of the bufferedImage
	DataBuffer db = _image.getRaster().getDataBuffer();
	if(data.length != db.getSize()){
	    // re-create the raster
	    _image = createBufferedImage(_image.getWidth(),_image.getHeight(),getFormat(),DataBuffer.TYPE_BYTE);
	    db = _image.getRaster().getDataBuffer();
	}
	// The copy starts at index 0 of the raster buffer. For example, a 4x4 RGBA byte image holds 64
	// bytes.
	System.arraycopy(data,0,((DataBufferByte)db).getData(),0,data.length);
    }

    /**
     * Assigns a data to the raster.
     */
    private void assignDataValue(int[] data){
	// get data refer of the bufferedImage
	DataBuffer db = _image.getRaster().getDataBuffer();
	if(data.length != db.getSize()){
	    // re-create the raster
	    _image = createBufferedImage(_image.getWidth(),_image.getHeight(),getFormat(),DataBuffer.TYPE_INT);
	    db = _image.getRaster().getDataBuffer();
	}
	System.arraycopy(data,0,((DataBufferInt)db).getData(),0,data.length);
    }

    /**
     * Create a new texture with current image.
     */
    public void updateTexture(){
	// This builds a new Texture object and notifies listeners, unlike setBufferedImage, which
	// reuses the existing one.
	setTexture(createTexture(_image));
    }

    /**
     * Updates this texture with new byte data and corresponding color map.s
     */
    public void setData(byte data[], Color colorMap[], byte max, byte min, int offset, int rowStride) {
	int width_data = getWidth() ;
	int height_data = getHeight() ;

	int index = offset;
	int len = colorMap.length-1;
	// This maps the range [min, max] onto color map indices. With 256 colors, min 0 and max 100,
	// fct is 2.55 and a value of 50 picks index 127. Bytes are signed, so stored values above 127
	// read as negative.
	final float fct = (float)(len)/(max - min);
	// TYPE_4BYTE_ABGR stores each pixel as the four bytes A, B, G, R, which is why k steps by 4
	// below.
	final BufferedImage bi = new BufferedImage(width_data, height_data, BufferedImage.TYPE_4BYTE_ABGR);
	byte[] pixelBytes = ((DataBufferByte)bi.getRaster().getDataBuffer()).getData();
	int pixel;
	int i,j,k;
	k = 0;
	for(j = 0; j < height_data; j++){
	    for(i = 0; i < width_data; i++){
		pixel = (int)((data[index+i]-min)*fct);
		// The index is clamped so out-of-range data picks the first or last map color.
		if(pixel < 0) pixel = 0;
		else if(pixel > len) pixel = len;
		pixelBytes[k] = (byte)(colorMap[pixel].getAlpha()); k++;
		pixelBytes[k] = (byte)(colorMap[pixel].getBlue()); k++;
		pixelBytes[k] = (byte)(colorMap[pixel].getGreen()); k++;
		pixelBytes[k] = (byte)(colorMap[pixel].getRed()); k++;
	    }
	    // offset is the first source pixel and rowStride the distance between rows, so the source
	    // may be wider than the image.
	    index += rowStride;
	}
	// The new image is made at the current size, so it is only scaled if the texture's size
	// differs.
	setBufferedImage(bi);
    }
}
