/*
 * Checks that a geometry file whose second shot has a non-numeric depth gets an error report and
 * leaves the model's layer count unchanged. A small depth model is written and opened, the load
 * runs on its own thread while the test reads the message, and every frame is disposed afterward.
 */
package com.torvatec.velmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.Frame;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * VELMOD ▸ Load Geometry File on a depth model: a geometry file that fails to parse partway is
 * reported and adds no surface line.
 */
public class ImportLineDocTest {

    @Test
    public void geometryFileCutByABadRecordIsReportedAndAddsNoLine() throws Exception {
        File dir = Files.createTempDirectory("velmodgeom").toFile();
        File mdl = new File(dir, "l_velmod.mdl");
        PrintWriter w = new PrintWriter(mdl);
        w.println("6 20 25 10 1000 0 1");
        for (int i = 0; i < 20; i++) w.println("2100 2200 2300 2400 2500 2600");
        w.close();
        File tt = new File(dir, "l.tt");
        w = new PrintWriter(tt);
        w.print("2\n1 1\n1000 50\n1 1025 50\n2 1\n1050 5O\n1 1075 50\n"); // shot 2's z is "5O"
        w.close();
        VelmodView view = View3DTest.open(mdl);
        // Baseline count: any line the partial load added would raise it.
        int n = view.layerdoc.getLayerCount();
        try {
            // Off the test thread, so the test stays free to read the error message while the load
            // runs.
            Thread t = new Thread(() -> new ImportLineDoc(view).loadGeometry(tt.getPath()));
            t.start();
            assertTrue(ClusterRun.message(10).startsWith("Error"));
            t.join(10000);
            assertEquals(n, view.layerdoc.getLayerCount());
        } finally {
            // Runs even when an assertion fails, so the opened VELMOD window never outlives the
            // test.
            SwingUtilities.invokeAndWait(() -> {
                for (Frame k : Frame.getFrames()) k.dispose();
            });
        }
    }
}
