package com.torvatec.velmod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * VELMOD ▸ Build Layer from a contour velocity: the traced line, extended flat to the model edges,
 * is added to the layers. Layer Phantom's run keeps its File menu off and gives the dialog back
 * on the event thread.
 */
public class BuildLayerFromVelocityTest {

    @Rule
    public ClusterRun run = new ClusterRun();

    @Test
    public void lineStartingRightOfTheEdgeKeepsItsEdgePoint() throws Exception {
        // 6 columns 25 m apart from x = 1000; the 2000 m/s contour is at row 2 of columns 2 to 5 only
        String row = "3000 3000 3000 3000 3000 3000\n";
        File mdl = run.write("l_velmod.mdl", "6 4 25 10 1000 0 1\n" + row + row + "3000 3000 2000 2000 2000 2000\n" + row);

        VelmodView view = View3DTest.open(mdl);
        List<Object> before = new ArrayList<>(view.layerdoc.lineSet);
        SwingUtilities.invokeAndWait(view::extractLine);
        BuildLayerFromVelocityDialog d =
                (BuildLayerFromVelocityDialog) ClusterRun.shown(BuildLayerFromVelocityDialog.class, 5);
        SwingUtilities.invokeAndWait(() -> {
            d.setVelocity(2000f);
            ClusterRun.button(d, "Apply").doClick();
        });

        List<Object> added = new ArrayList<>(view.layerdoc.lineSet);
        added.removeAll(before);
        assertEquals(1, added.size());
        Line line = (Line) added.get(0);
        assertEquals(1000f, line.getFirstMasterPoint().x, 0.01f);
        assertEquals(20f, line.getFirstMasterPoint().y, 0.01f);
        assertEquals(1050f, line.getMasterPoint(1).x, 0.01f);
    }

    /** Layer Phantom filling a constant velocity: File is off while the run goes on, and Apply is given back on the event thread. */
    @Test
    public void layerPhantomRunEndsOnTheEventThread() throws Exception {
        String row = "3000 3000 3000 3000 3000 3000\n";
        VelmodView view = View3DTest.open(run.write("l_velmod.mdl", "6 4 25 10 1000 0 1\n" + row + row + row + row));
        int[] n = new int[2];
        boolean[] fileOn = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            LayerPhantomDialog d = new LayerPhantomDialog(null, view, -1, -1);
            ClusterRun.button(d.getContentPane(), "Constant Velocity").doClick();
            // the eleventh row of the form is Fill In Velocity
            ClusterRun.find((Container) d.getContentPane().getComponent(10), JTextField.class).setText("2500");
            AbstractButton apply = ClusterRun.button(d.getContentPane(), "Apply");
            apply.addPropertyChangeListener("enabled", e -> n[SwingUtilities.isEventDispatchThread() ? 0 : 1]++);
            apply.doClick();
            fileOn[0] = d.getJMenuBar().getMenu(0).isEnabled();
        });
        for (int i = 0; i < 100 && n[0] + n[1] < 2; i++)
            Thread.sleep(100);
        assertFalse(fileOn[0]);
        assertArrayEquals(new int[] {2, 0}, n);
        assertEquals(2500f, view.doc.phantomVelocity[5][3], 0f);
    }
}
