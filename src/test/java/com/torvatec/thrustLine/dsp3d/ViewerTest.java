package com.torvatec.thrustLine.dsp3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavilio.v3d.model.Grdpa;
import com.quavilio.v3d.model.v3dHorde;
import com.torvatec.FileNameManager;
import com.torvatec.gui.plot.ColorBarPlot;

import java.awt.Component;
import java.awt.Container;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.media.j3d.Switch;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The 3-D velocity cube display as RMSVEL opens it: a cube written as .vx/.vy/.vz files is read,
 * shown as a volume and its colour bar is labelled with the cube's velocity range.
 */
public class ViewerTest {

    @Test
    public void cubeIsShownAsAVolume() throws Exception {
        File dir = Files.createTempDirectory("cube").toFile();
        int nx = 6, ny = 5, nz = 8;
        for (String axis : new String[] {"vx", "vy", "vz"}) {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "c." + axis)));
            out.writeInt(64);
            out.writeInt(0);
            out.writeInt(1);
            out.writeInt(nx); out.writeInt(ny); out.writeInt(nz);
            out.writeFloat(0f); out.writeFloat(1500f); out.writeFloat(0f);
            out.writeFloat(25f); out.writeFloat(100f); out.writeFloat(0.004f);
            out.writeFloat(-1f); out.writeFloat(1f);
            out.writeInt(1);
            out.write(new byte[64 - 60 + nx * ny * nz]);
            out.close();
        }
        final Viewer[] viewer = new Viewer[1];
        SwingUtilities.invokeAndWait(() -> {
            new FileNameManager(new JFrame(), System.getProperty("user.home") + "/.torvatec/thrustline/").initParameters();
            viewer[0] = new Viewer(new String[] {"cubeName=" + new File(dir, "c.vx").getPath()});
        });
        try {
            assertTrue(viewer[0].getFrame().isShowing());
            assertEquals(1, viewer[0].getRoot().getObjectList().size());
            ColorBarPlot bar = find(viewer[0].getFrame());
            assertEquals(1500f, bar.getMinV(), 0.01f);
            assertEquals(1900f, bar.getMaxV(), 0.01f);
            // Nothing is selected, so no shape of the volume draws its selection outline (child 1).
            assertFalse(outlineShown(viewer[0].getRoot()));
        } finally {
            SwingUtilities.invokeAndWait(() -> ((JFrame) viewer[0].getFrame()).dispose());
        }
    }

    private static boolean outlineShown(v3dHorde h) {
        for (Object o : h.getObjectList()) {
            if (o instanceof v3dHorde && outlineShown((v3dHorde) o)) return true;
            if (!(o instanceof Grdpa) || !((Grdpa) o).isVisible()) continue;
            Switch sw = (Switch) ((Object[]) ((Grdpa) o).getInfo())[0];
            if (sw.getWhichChild() == Switch.CHILD_ALL || sw.getChildMask().get(1)) return true;
        }
        return false;
    }

    private static ColorBarPlot find(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof ColorBarPlot) return (ColorBarPlot) k;
            if (k instanceof Container) {
                ColorBarPlot b = find((Container) k);
                if (b != null) return b;
            }
        }
        return null;
    }
}
