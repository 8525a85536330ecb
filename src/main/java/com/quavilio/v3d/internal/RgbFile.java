/*
 * Decodes an SGI .rgb image held in this stream into an ARGB BufferedImage. getImage reads the
 * stream to the end and closes it, then checks the 512-byte header. It fills one byte plane per
 * channel, copying rows verbatim or expanding run-length rows. Finally it merges the planes into
 * pixels and flips the rows.
 */
package com.quavilio.v3d.internal;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Reads an SGI .rgb image (verbatim or run-length encoded, one byte per channel) into a
 * BufferedImage, for textures.
 */
public class RgbFile extends BufferedInputStream {
    private static final int MAGIC = 474;

    public RgbFile(String path) throws IOException {
        super(new FileInputStream(path));
    }

    public RgbFile(URL url) throws IOException {
        super(url.openStream());
    }

    /**
     * Reads the whole file. One or two channels give a grey image (the second is alpha), three
     * give RGB and four RGBA. The file stores rows bottom to top.
     */
    public BufferedImage getImage() throws IOException {
        DataInputStream in = new DataInputStream(this);
        byte[] all = in.readAllBytes();
        close();
        if (all.length < 512 || (((all[0] & 0xff) << 8) | (all[1] & 0xff)) != MAGIC)
            throw new IOException("not an SGI rgb image");
        // A storage value of 0 means verbatim rows; any other value is decoded as run-length.
        int storage = all[2];
        int bpc = all[3];
        int xsize = u16(all, 6), ysize = u16(all, 8), zsize = u16(all, 10);
        if (bpc != 1)
            throw new IOException("only one byte per channel is supported");
        // A zsize of 0 is read as a single grey channel.
        if (zsize < 1) zsize = 1;
        byte[][] channels = new byte[zsize][xsize * ysize];
        for (int z = 0; z < zsize; z++) {
            for (int y = 0; y < ysize; y++) {
                int row = y * xsize;
                if (storage == 0) {
                    // Verbatim planes follow the header. With xsize 4 and ysize 2, plane 1 row 0
                    // starts at 512 + 2*4 = 520.
                    System.arraycopy(all, 512 + (z * ysize + y) * xsize, channels[z], row, xsize);
                } else {
                    int t = z * ysize + y;
                    // The offset table starts at 512 and holds one 4-byte start per row, ordered
                    // by plane and then row.
                    int p = s32(all, 512 + t * 4);
                    int x = 0;
                    while (x < xsize && p < all.length) {
                        // The low 7 bits give the run length. A zero count ends the row early, and
                        // cells not reached stay 0.
                        int count = all[p++] & 0xff;
                        int n = count & 0x7f;
                        if (n == 0) break;
                        // With the high bit set, n literal bytes follow: 0x83 copies 3 bytes,
                        // while 0x05 repeats the next byte five times.
                        if ((count & 0x80) != 0) {
                            for (int i = 0; i < n && x < xsize; i++) channels[z][row + x++] = all[p++];
                        } else {
                            byte v = all[p++];
                            for (int i = 0; i < n && x < xsize; i++) channels[z][row + x++] = v;
                        }
                    }
                }
            }
        }
        BufferedImage image = new BufferedImage(xsize, ysize, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < ysize; y++) {
            for (int x = 0; x < xsize; x++) {
                int i = y * xsize + x;
                int r = channels[0][i] & 0xff, g = r, b = r, a = 255;
                if (zsize == 2) a = channels[1][i] & 0xff;
                if (zsize >= 3) { g = channels[1][i] & 0xff; b = channels[2][i] & 0xff; }
                if (zsize >= 4) a = channels[3][i] & 0xff;
                // Row y is written to image row ysize-1-y, because the file stores rows bottom to
                // top.
                image.setRGB(x, ysize - 1 - y, (a << 24) | (r << 16) | (g << 8) | b);
            }
        }
        return image;
    }

    private static int u16(byte[] b, int off) {
        return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff);
    }

    private static int s32(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }
}
