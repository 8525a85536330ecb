/*
 * Reads a TGA image from a URL or a file into a BufferedImage whose byte raster matches the
 * header's bits per pixel. getImage parses the header, checks the size and then fills the raster.
 * Uncompressed 24-bit data is copied in one pass, and other data goes through a packet loop that,
 * for 24-bit pixels, handles raw and repeated packets. The size fields and the raster write offset
 * are instance state shared by the helpers, so one loader handles one image at a time. I/O errors
 * are swallowed, and the result is then null or a partly filled image.
 */
package com.quavilio.v3d.internal;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class LoadTga {
    int bpp = 0;
    int width = 0;
    int height = 0;
    /**
     * Byte offset of the next pixel in the raster array. It is reset per image and advances by 3
     * for each 24-bit pixel.
     */
    int index = 0;
    DataInputStream dis = null;

    public BufferedImage load(URL aURL) {
        try {
            // A connection failure prints the trace and returns null.
            URLConnection myUC = aURL.openConnection();
            myUC.connect();
            dis = new DataInputStream(myUC.getInputStream());
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        } // end of try-catch

        return getImage(dis);
    }

    public BufferedImage load(String fileName) {
        File aFile = new File(fileName);
        // A missing file returns null before any stream is opened.
        if (!aFile.exists()) {
           System.out.println("nOT fOUND");
           return null;
        }
        try {
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(aFile)
));
        }
        catch (IOException e) {
            e.printStackTrace();
        } // end of try-catch

        return getImage(dis);
    }

    private BufferedImage getImage(DataInputStream dis) {
        BufferedImage bi = null;
        int imageType;

        try {
            // read the header, skipping the fields that are not used
            int idLength = dis.readUnsignedByte();
            dis.read();
            int tgaType = dis.readUnsignedByte();
            dis.skipBytes(5);
            dis.readUnsignedShort();
            dis.readUnsignedShort();
            width = ((dis.readUnsignedByte() + ((dis.readUnsignedByte()) * 256)));
            height = ((dis.readUnsignedByte() + ((dis.readUnsignedByte()) * 256)));
            bpp = (dis.readUnsignedByte());

            // 32, 24 and 8 bits map to byte rasters. Any other depth maps to TYPE_INT_RGB, which
            // is rejected below.
            if (bpp == 32)
                imageType = BufferedImage.TYPE_4BYTE_ABGR;
            else if (bpp == 24)
                imageType = BufferedImage.TYPE_3BYTE_BGR;
            else if (bpp == 8)
                imageType = BufferedImage.TYPE_BYTE_GRAY;
            else
                imageType = BufferedImage.TYPE_INT_RGB;

            // Skips the descriptor byte and then the image id, so the stream is left at the pixel
            // data.
            dis.skipBytes(1);
            dis.skipBytes(idLength);
            // The product is taken as a long so that large sizes cannot overflow. For example,
            // 40000x20000x4 = 3.2e9 is rejected.
            if (width <= 0 || height <= 0
                    || (long) width * height * 4 > Integer.MAX_VALUE)
                throw new IOException("Unsupported image size " + width + "x" + height);
            if (imageType == BufferedImage.TYPE_INT_RGB)
                throw new IOException("Unsupported depth " + bpp);
            bi = new BufferedImage(width, height, imageType);
            index = 0;
            // Type 2 with 24 bits is read as one raw run of width*height pixels. Everything else
            // goes through packet decoding.
            if (tgaType == 2 && bpp == 24)
                getRaw(dis, ((DataBufferByte)bi.getRaster().getDataBuffer()).getData(), width * height);
            else
                grabData(dis, bi);
        }
        catch (IOException e) {}

        try {
            // The stream is closed whether or not decoding succeeded.
            dis.close();
        }
        catch (IOException e) {}
        return bi;

    }

    /**
     * Each packet byte counts 1 to 128 pixels (low 7 bits plus one), with the high bit choosing
     * raw or repeated data. Decoding stops at end of stream or once the raster is full.
     */
    private void grabData(DataInputStream stream, BufferedImage bi) {
        try {
            int b = stream.read();
            boolean isRaw = ((b & 0x80) == 0);
            // The first packet counts the low 7 bits plus one, so 0x85 gives 6 pixels. Its high
            // bit picks raw or run as for later packets.
            int packet = b & 0x7F;
            packet++;
            byte[] array = ((DataBufferByte)bi.getRaster().getDataBuffer()).getData();
            do {
                if (packet <= 0)
                    break;

                if (bpp == 32) getRGBA();
                if (bpp == 24) {
                    if (isRaw) getRaw(stream, array, packet);
                    else getRGB(stream, array, packet);
                }

                if (bpp == 8) getGray();

                // read() returns -1 at end of stream, which ends decoding without an error.
                b = stream.read();
                if (b < 0)
                    break;
                isRaw = ((b & 0x80) == 0);
                packet = b & 0x7F;
                packet++;
            } while (index < array.length);
        }
        catch (IOException e) {}

    }

    private void getRGBA() {}

    private void getRGB(DataInputStream stream, byte[] array, int packet) {
        try {
            byte b = stream.readByte();
            byte g = stream.readByte();
            byte r = stream.readByte();
            int count = pixelsToWrite(array, packet);
            // A run packet reads one triple and repeats it count times. The first file byte lands
            // at offset 0 of each pixel.
            for (int i = 0; i < count * 3; i += 3) {
                array[index + i] = b;
                array[index + i + 1] = g;
                array[index + i + 2] = r;
            }
            // index advances by the pixels actually written, so a packet that overruns the raster
            // is cut short rather than overflowing it.
            index += 3 * count;
        }
        catch (Exception e) {}
    }

    /**
     * Used both for a whole uncompressed image and for single raw packets. An exception partway
     * through leaves index unchanged.
     */
    private void getRaw(DataInputStream stream, byte[] array, int packet) {
        try {
            int count = pixelsToWrite(array, packet);
            for (int i = 0; i < count * 3; i += 3) {
                // Raw bytes land in the same order as in getRGB, with the first file byte at
                // offset 0.
                array[index + i] = stream.readByte();
                array[index + i + 1] = stream.readByte();
                array[index + i + 2] = stream.readByte();
            }
            index += 3 * count;
        }
        catch (Exception e) {}
    }

    private int pixelsToWrite(byte[] array, int packet) {
        // Clamps the packet to the pixels left. For example, with 30 bytes and index 24, 2 pixels
        // remain, so a packet of 5 writes 2. The result is never negative.
        int remaining = (array.length - index) / 3;
        return Math.max(0, Math.min(packet, remaining));
    }

    private void getGray() {}
}
