package com.torvatec.velmod;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * VELMOD ▸ Load Well Velocity File, as a session opens it: each listed well file is read and
 * resampled every dz in depth, and the wells go to VELMOD in an "UpdateWellVelocity" change.
 */
public class ImportWelllogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void wellFileWithOnlyItsHeaderIsPassedWithoutSamples() throws Exception {
        File empty = write("a.txt", "x z v\n");
        File well = write("b.txt", "x z v\n1000 100 2000\n1000 120 2400\n");
        File parm = write("w_velmod_ImportWelllog.parm",
                "2\n" + empty + "\n1 1 2 3\n" + well + "\n1 1 2 3\n");

        ArrayList[] sent = new ArrayList[1];
        ImportWelllogFileDialog d = new ImportWelllogFileDialog();
        d.addPropertyChangeListener("UpdateWellVelocity", e -> sent[0] = (ArrayList) e.getNewValue());
        d.runWelllog(parm.getPath(), 10f);

        assertEquals(2, sent[0].size());
        assertEquals(0, ((WellVelocityData) sent[0].get(0)).points.size());
        ArrayList points = ((WellVelocityData) sent[0].get(1)).points;
        assertEquals(3, points.size());
        assertEquals(2200f, ((Point) points.get(1)).v, 0.01f);
    }

    private File write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        PrintWriter w = new PrintWriter(f);
        w.print(text);
        w.close();
        return f;
    }
}
