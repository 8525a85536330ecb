/*
 * Builds TIFF-style image metadata from an AWT image. The constructor casts the image to
 * BufferedImage and reads its size. It then picks a file type from the ImageJ lookup table or the
 * image type, and takes the pixel array from the raster's data buffer. Fields the constructor
 * never sets keep their defaults, such as one image at offset 0 and pixel sizes of 1.0, and stay
 * public for callers to fill in.
 */
package com.quavilio.image;

import ij.LookUpTable;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferDouble;
import java.awt.image.DataBufferFloat;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;

public class TiffImageInfo {
    /**
     * These codes are the values fileType can hold, but the constructor only ever assigns GRAY8,
     * GRAY16_UNSIGNED, COLOR8 or RGB.
     */
    public static final int GRAY8 = 0;
    public static final int GRAY16_SIGNED = 1;
    public static final int GRAY16_UNSIGNED = 2;
    public static final int GRAY32_INT = 3;
    public static final int GRAY32_FLOAT = 4;
    public static final int COLOR8 = 5;
    public static final int RGB = 6;
    public static final int RGB_PLANAR = 7;
    public static final int BITMAP = 8;
    public static final int ARGB = 9;
    public static final int BGR = 10;
    public static final int GRAY32_UNSIGNED = 11;
    public int fileType;
    public int width;
    public int height;
    public int offset = 0;
    public int nImages = 1;
    public int gapBetweenImages;
    public boolean whiteIsZero;
    public boolean intelByteOrder;
    public int lutSize;
    public byte[] reds;
    public byte[] greens;
    public byte[] blues;
    public Object pixels;
    public String info;
    public double pixelWidth = 1.0;
    public double pixelHeight = 1.0;
    public double pixelDepth = 1.0;
    public String unit = null;
    public String valueUnit;
    public double frameInterval;
    public String description;
    public long longOffset;

    /**
     * The image must be a BufferedImage, or the first cast throws ClassCastException. Byte order
     * and white-is-zero are set to false whatever the source holds.
     */
    public TiffImageInfo(Image image) {
        width = ((BufferedImage) image).getWidth();
        height = ((BufferedImage) image).getHeight();
        whiteIsZero = false;
        intelByteOrder = false;

        LookUpTable lookUpTable = new LookUpTable(image);
        // A positive map size means the image has a color map. Its size and three channel arrays
        // are kept, and the type is GRAY8 for a gray map or COLOR8 for any other.
        if (lookUpTable.getMapSize() > 0) {
            if (lookUpTable.isGrayscale()) {
                fileType = GRAY8;
            } else {
                fileType = COLOR8;
            }
            lutSize = lookUpTable.getMapSize();
            reds = lookUpTable.getReds();
            greens = lookUpTable.getGreens();
            blues = lookUpTable.getBlues();
        } else {
            // An image without a map is labelled by its gray type, or RGB otherwise.
            int imageType = ((BufferedImage) image).getType();
            if (imageType == BufferedImage.TYPE_BYTE_GRAY) {
                fileType = GRAY8;
            } else if (imageType == BufferedImage.TYPE_USHORT_GRAY) {
                fileType = GRAY16_UNSIGNED;
            } else {
                // Every remaining type falls through here, so TYPE_INT_ARGB becomes RGB rather
                // than ARGB.
                fileType = RGB;
            }
        }

        // getData returns a copy of the whole raster, so pixels refers to a detached array, not
        // the image's own storage.
        Raster raster = ((BufferedImage) image).getData();
        DataBuffer dataBuffer = raster.getDataBuffer();
        switch (dataBuffer.getDataType()) {
            case DataBuffer.TYPE_BYTE:
                // Only bank zero is taken, and the array type follows the buffer, for example
                // byte[] for 8-bit data or short[] for unsigned 16-bit.
                pixels = ((DataBufferByte) dataBuffer).getData();
                break;
            case DataBuffer.TYPE_USHORT:
                pixels = ((DataBufferUShort) dataBuffer).getData();
                break;
            case DataBuffer.TYPE_SHORT:
                pixels = ((DataBufferShort) dataBuffer).getData();
                break;
            case DataBuffer.TYPE_INT:
                pixels = ((DataBufferInt) dataBuffer).getData();
                break;
            case DataBuffer.TYPE_FLOAT:
                pixels = ((DataBufferFloat) dataBuffer).getData();
                break;
            case DataBuffer.TYPE_DOUBLE:
                pixels = ((DataBufferDouble) dataBuffer).getData();
                break;
            // Any other buffer type leaves pixels null.
            default:
                break;
        }
    }
}
