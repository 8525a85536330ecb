/*
 * Four JUnit tests, each building its own objects so no state is shared and they run in any order:
 * a sphere that keeps its colour attribute across a detail change, multi-page printing of a tall
 * image, a colour attribute's appearance after a serialization round trip, and a texture loaded
 * from a file URL. Each checks its result through the objects' getInfo, print or getter methods.
 */
package com.quavilio.v3d.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.quavilio.v3d.internal.v3dPrinter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.vecmath.Color3f;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;

import org.junit.Test;

public class v3dSphereTest {

    /** A red sphere stays red, with its attribute's appearance, when its detail is changed. */
    @Test
    public void setDetailKeepsTheAttribute() {
        v3dSphere sphere = new v3dSphere(new Point3f(), 1f, 2, false);
        v3dSingleColor red = new v3dSingleColor(new Color4f(1f, 0f, 0f, 1f));
        sphere.setAttribute(red);

        sphere.setDetail(3);

        // getInfo is expected to be an Object[] whose first element is a Switch with the shape as
        // child 0; a change of that layout fails here with a ClassCastException.
        Shape3D base = (Shape3D) ((Switch) ((Object[]) sphere.getInfo())[0]).getChild(0);
        assertSame(red.getInfo(), base.getAppearance());
        // Colours are read by reference, and only the first four floats are compared, with zero
        // tolerance, so the first vertex must be exactly red with alpha 1.
        float[] colours = ((GeometryArray) base.getGeometry()).getColorRefFloat();
        assertArrayEquals(new float[] {1f, 0f, 0f, 1f}, Arrays.copyOf(colours, 4), 0f);
    }

    /** Multi page, width fit: a red-over-blue image four pages high prints red on page 0, blue on page 3. */
    @Test
    public void multiPagePrintsEachPageItsOwnSlice() {
        BufferedImage img = new BufferedImage(100, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 100, 200);
        g.setColor(Color.blue);
        g.fillRect(0, 200, 100, 200);
        v3dPrinter p = new v3dPrinter(img, null);
        p.setPageMode(v3dPrinter.PRN_MULTI_PAGE);
        p.setFitMode(v3dPrinter.PRN_WIDTHFIT_MODE);
        Paper paper = new Paper();
        // A 100 x 100 page with all of it imageable: width fit scales the 100-wide image by 1, so
        // its 400 rows span four pages of 100 rows each.
        paper.setSize(100, 100);
        paper.setImageableArea(0, 0, 100, 100);
        PageFormat pf = new PageFormat();
        pf.setPaper(paper);
        int[] centre = new int[2];
        for (int page = 0; page < 2; page++) {
            BufferedImage out = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
            // Page indices 0 and 3: page 0 holds rows 0 to 99 (red) and page 3 holds rows 300 to
            // 399 (blue), each sampled at its centre pixel.
            p.print(out.createGraphics(), pf, 3 * page);
            // The mask drops the alpha byte so the value compares with a plain RGB constant.
            centre[page] = out.getRGB(50, 50) & 0xffffff;
        }
        assertArrayEquals(new int[] {0xff0000, 0x0000ff}, centre);
    }

    /** A half-transparent red flat-shaded attribute is written and read back as it was. */
    @Test
    public void attributeIsReadBackWithItsAppearance() throws Exception {
        v3dSingleColor red = new v3dSingleColor(new Color4f(1f, 0f, 0f, 0.5f));
        red.setShadeModel(ColoringAttributes.SHADE_FLAT);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(b);
        out.writeObject(red);
        out.close();
        // The attribute is rebuilt by ObjectInputStream, so its appearance must come back from the
        // serialized fields alone.
        v3dAttribute a = (v3dAttribute) new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
        Appearance app = (Appearance) a.getInfo();
        Color3f c = new Color3f();
        app.getColoringAttributes().getColor(c);
        assertEquals(new Color3f(1f, 0f, 0f), c);
        assertEquals(0.5f, app.getTransparencyAttributes().getTransparency(), 0f);
        assertEquals(ColoringAttributes.SHADE_FLAT, a.getShadeModel());
    }

    /** A 2x1 TGA in a folder whose name has a space opens from its file URL. */
    @Test
    public void tgaTextureOpensFromItsUrl() throws Exception {
        // The space in the folder name is escaped in the file URL, so the loader must turn the URL
        // back into the real path.
        Path dir = Files.createTempDirectory("tex dir");
        Path f = dir.resolve("a.tga");
        Files.write(f, new byte[] {0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 1, 0, 24, 0, 1, 2, 3, 4, 5, 6});
        v3dImageTexture t = new v3dImageTexture(f.toUri().toURL(), null);
        // Both file and folder are deleted before the width is checked, so the texture must have
        // read the image in its constructor.
        Files.delete(f);
        Files.delete(dir);
        assertEquals(2, t.getWidth());
    }
}
