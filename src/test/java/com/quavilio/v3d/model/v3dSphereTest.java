package com.quavilio.v3d.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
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

        Shape3D base = (Shape3D) ((Switch) ((Object[]) sphere.getInfo())[0]).getChild(0);
        assertSame(red.getInfo(), base.getAppearance());
        float[] colours = ((GeometryArray) base.getGeometry()).getColorRefFloat();
        assertArrayEquals(new float[] {1f, 0f, 0f, 1f}, Arrays.copyOf(colours, 4), 0f);
    }
}
