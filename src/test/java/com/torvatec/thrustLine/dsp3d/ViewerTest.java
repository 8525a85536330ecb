/*
 * Exercises the Viewer 3-D window on a tiny cube. open writes the same header and zero body to
 * c.vx, c.vy and c.vz in a new temp folder, then builds the Viewer on the Event Dispatch Thread
 * from a cubeName argument. Each test then inspects or drives the frame's Swing controls and the
 * 3-D scene graph through the viewer's root container, and disposes the frame on the EDT in
 * finally.
 */
package com.torvatec.thrustLine.dsp3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavilio.v3d.model.v3dNode;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dContainer;
import com.torvatec.FileNameManager;
import com.torvatec.gui.plot.ColorBarPlot;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.Switch;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The 3-D velocity cube display as RMSVEL opens it: a cube written as .vx/.vy/.vz files is read,
 * shown as a volume and its colour bar is labelled with the cube's velocity range.
 */
public class ViewerTest {

    @Test
    public void cubeIsShownAsAVolume() throws Exception {
        // open returns a one-element array so that the viewer made inside the EDT lambda can be
        // handed out.
        final Viewer[] viewer = open();
        try {
            assertTrue(viewer[0].getFrame().isShowing());
            // Exactly one object sits in the root list: the volume built from the cube.
            assertEquals(1, viewer[0].getRoot().getObjectList().size());
            // Takes the first ColorBarPlot found depth-first in the frame.
            ColorBarPlot bar = (ColorBarPlot) find(viewer[0].getFrame(), k -> k instanceof ColorBarPlot);
            assertEquals(1500f, bar.getMinV(), 0.01f);
            assertEquals(1900f, bar.getMaxV(), 0.01f);
            // Nothing is selected, so no shape of the volume draws its selection outline (child 1).
            assertFalse(outlineShown(viewer[0].getRoot()));
        } finally {
            SwingUtilities.invokeAndWait(() -> ((JFrame) viewer[0].getFrame()).dispose());
        }
    }

    /**
     * The V slider moves the first V face: index 2 of the 1500..1900 range in 100 steps is shown
     * as 1700. Collapsing the faces hides the volume; the reset button shows it again.
     */
    @Test
    public void sliceSliderShowsPositionAndResetShowsVolume() throws Exception {
        final Viewer[] viewer = open();
        try {
            final String[] text = new String[1];
            final boolean[] shown = new boolean[2];
            // Everything runs in one EDT task, so the slider listeners have run before each read.
            SwingUtilities.invokeAndWait(() -> {
                Container frame = viewer[0].getFrame();
                JSlider slider = (JSlider) find(frame, k -> k instanceof JSlider);
                // Slider index 2 gives 1500 + 2·100 = 1700 in the Position Value field. Index 4
                // below is the last of the five values 1500 to 1900, which collapses the faces.
                slider.setValue(2);
                text[0] = ((JTextField) find(frame, k -> k instanceof JTextField
                        && "Position Value".equals(((JTextField) k).getToolTipText()))).getText();
                slider.setValue(4);
                v3dNode volume = (v3dNode) viewer[0].getRoot().getObjectList().get(0);
                shown[0] = volume.isVisible();
                ((JButton) find(frame, k -> k instanceof JButton
                        && "rst".equals(((JButton) k).getActionCommand()))).doClick();
                // Read after the reset button's action has run in the same task.
                shown[1] = volume.isVisible();
            });
            assertEquals(1700f, Float.parseFloat(text[0]), 0.01f);
            assertFalse(shown[0]);
            assertTrue(shown[1]);
        } finally {
            SwingUtilities.invokeAndWait(() -> ((JFrame) viewer[0].getFrame()).dispose());
        }
    }

    /** A double right click on empty space selects nothing and is ignored. */
    @Test
    public void doubleClickOnEmptySpaceIsIgnored() throws Exception {
        final Viewer[] viewer = open();
        try {
            SwingUtilities.invokeAndWait(() -> {
                Canvas3D canvas = viewer[0].getView().getCanvas3D();
                // On the EDT, dispatchEvent delivers a right-button press with click count 2 at
                // (2, 2) to the canvas listeners synchronously, so the selection can be checked
                // right after.
                canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0,
                        InputEvent.BUTTON3_DOWN_MASK, 2, 2, 2, false, MouseEvent.BUTTON3));
            });
            assertNull(viewer[0].getSelectionTool().getSelectedShape());
        } finally {
            SwingUtilities.invokeAndWait(() -> ((JFrame) viewer[0].getFrame()).dispose());
        }
    }

    private static Viewer[] open() throws Exception {
        File dir = Files.createTempDirectory("cube").toFile();
        // A cube of 6 × 5 × 8 cells. The body written after the header has one byte per cell, 240
        // bytes in all.
        int nx = 6, ny = 5, nz = 8;
        for (String axis : new String[] {"vx", "vy", "vz"}) {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "c." + axis)));
            // The header written here fills 60 bytes: six ints, eight floats and a final int. The
            // write below pads it to 64 bytes before the cell bytes.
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
            // The FileNameManager under the user's home .torvatec/thrustline folder has its
            // parameters initialised before the Viewer is built.
            new FileNameManager(new JFrame(), System.getProperty("user.home") + "/.torvatec/thrustline/").initParameters();
            viewer[0] = new Viewer(new String[] {"cubeName=" + new File(dir, "c.vx").getPath()});
        });
        return viewer;
    }

    /**
     * Walks the container tree depth-first. Each visible v3dShape carries a Switch as the first
     * entry of its info array, and its outline counts as shown when the switch shows all children
     * or has child 1 set in its mask. Hidden shapes and non-shapes are skipped.
     */
    private static boolean outlineShown(v3dContainer h) {
        for (Object o : h.getObjectList()) {
            if (o instanceof v3dContainer && outlineShown((v3dContainer) o)) return true;
            if (!(o instanceof v3dShape) || !((v3dShape) o).isVisible()) continue;
            Switch sw = (Switch) ((Object[]) ((v3dShape) o).getInfo())[0];
            if (sw.getWhichChild() == Switch.CHILD_ALL || sw.getChildMask().get(1)) return true;
        }
        return false;
    }

    /**
     * Depth-first search that returns the first component the predicate accepts. A matching
     * container is returned before its children are searched.
     */
    private static Component find(Container c, Predicate<Component> wanted) {
        for (Component k : c.getComponents()) {
            if (wanted.test(k)) return k;
            if (k instanceof Container) {
                Component b = find((Container) k, wanted);
                if (b != null) return b;
            }
        }
        return null;
    }
}
