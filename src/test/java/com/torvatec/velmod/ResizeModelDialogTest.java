package com.torvatec.velmod;

import static org.junit.Assert.assertEquals;

import com.torvatec.gui.framework.StatusBar;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * VELMOD ▸ Resize Model, and Model Math on two models, resample a model onto a new grid: points
 * before the model's start take its first column and row.
 */
public class ResizeModelDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void gridStartingHalfACellBeforeTheModelTakesItsFirstColumnAndRow() throws Exception {
        File mdl = tmp.newFile("l_velmod.mdl");
        PrintWriter w = new PrintWriter(mdl);
        w.println("3  3  10.0  10.0  0.0  0.0  1");
        for (int iz = 0; iz < 3; iz++)
            w.println((2000 + 10 * iz) + "  " + (2100 + 10 * iz) + "  " + (2200 + 10 * iz));
        w.close();

        float[][] v = ResizeModelDialog.resize(mdl.getPath(), -5f, 20f, 10f, -5f, 20f, 10f, new StatusBar());

        assertEquals(2000f, v[0][0], 0.01f);
        assertEquals(2050f, v[1][0], 0.01f);
        assertEquals(2005f, v[0][1], 0.01f);
        assertEquals(2055f, v[1][1], 0.01f);
    }
}
