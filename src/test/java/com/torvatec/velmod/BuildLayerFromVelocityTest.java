package com.torvatec.velmod;

import static org.junit.Assert.assertEquals;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * VELMOD ▸ Build Layer from a contour velocity: the traced line, extended flat to the model edges,
 * is added to the layers.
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
}
