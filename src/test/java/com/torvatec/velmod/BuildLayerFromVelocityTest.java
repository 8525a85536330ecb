package com.torvatec.velmod;

import static org.junit.Assert.assertEquals;

import com.torvatec.FileNameManager;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.Frame;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * VELMOD ▸ Build Layer from a contour velocity: the traced line, extended flat to the model edges,
 * is added to the layers.
 */
public class BuildLayerFromVelocityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Frame k : Frame.getFrames()) k.dispose();
        });
    }

    @Test
    public void lineStartingRightOfTheEdgeKeepsItsEdgePoint() throws Exception {
        // 6 columns 25 m apart from x = 1000; the 2000 m/s contour is at row 2 of columns 2 to 5 only
        File mdl = tmp.newFile("l_velmod.mdl");
        PrintWriter w = new PrintWriter(mdl);
        w.println("6 4 25 10 1000 0 1");
        w.println("3000 3000 3000 3000 3000 3000");
        w.println("3000 3000 3000 3000 3000 3000");
        w.println("3000 3000 2000 2000 2000 2000");
        w.println("3000 3000 3000 3000 3000 3000");
        w.close();

        VelmodFrame[] f = new VelmodFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            f[0] = new VelmodFrame(new VelmodApp(), false);
            new FileNameManager(f[0], tmp.getRoot().getPath() + "/");
        });
        VelmodView view = f[0].app.view;
        view.openVelocityModel(mdl.getPath(), 2);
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
