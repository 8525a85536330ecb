package com.torvatec.velmod;

import static org.junit.Assert.assertEquals;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * VELMOD ▸ Resize Model, and Model Math on two models, resample a model onto a new grid: points
 * before the model's start take its first column and row; Merge of two models of the same size
 * and origin covers both, whatever their spacing, and Add takes the second at the first's nodes.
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

    @Test
    public void mergeOfModelsOfTheSameSizeAndOriginCoversBoth() throws Exception {
        ModelReader m = math(3, "3  3  10.0  10.0  0.0  0.0  1", "3  3  20.0  10.0  0.0  0.0  1");
        assertEquals(6, m.nx); // x 0 to 60, by the first model's 10 m
        assertEquals(2200f, m.initVelocity[3][0], 0.01f);
        assertEquals(3200f, m.initVelocity[4][0], 0.01f);
        // the same grid twice, from x = 1000.3, where xMin + nx * dx rounds past the third cell
        m = math(3, "3  3  12.5  10.0  1000.3  0.0  1", "3  3  12.5  10.0  1000.3  0.0  1");
        assertEquals(3, m.nx);
        assertEquals(2200f, m.initVelocity[2][0], 0.01f);
    }

    @Test
    public void addOfAModelOfTheSameSizeAndOriginButCoarserTakesItAtTheFirstsNodes() throws Exception {
        ModelReader m = math(1, "3  3  10.0  10.0  0.0  0.0  1", "3  3  20.0  10.0  0.0  0.0  1");
        assertEquals(3, m.nx);
        assertEquals(2200f + 3100f, m.initVelocity[2][0], 0.01f); // x = 20 is the second's node 1
    }

    /**
     * Model Math's button addsub (1 Add, 2 Subtract, 3 Merge) on a model of head1 and rows 2000
     * 2100 2200 and one of head2 and rows 3000 3100 3200.
     */
    private ModelReader math(int addsub, String head1, String head2) throws Exception {
        AddSubtractModels d = new AddSubtractModels(null, null);
        set(d, "first", model(head1, 2000).getPath());
        set(d, "second", model(head2, 3000).getPath());
        File out = tmp.newFile();
        Field f = AddSubtractModels.class.getDeclaredField("fileName");
        f.setAccessible(true);
        f.set(d, out.getPath());
        f = AddSubtractModels.class.getDeclaredField("type");
        f.setAccessible(true);
        f.set(d, 2);
        Method run = addsub == 3 ? AddSubtractModels.class.getDeclaredMethod("mergeModel")
                : AddSubtractModels.class.getDeclaredMethod("buildModel", int.class);
        run.setAccessible(true);
        assertEquals(true, addsub == 3 ? run.invoke(d) : run.invoke(d, addsub));
        d.dispose();
        return new ModelReader(out.getPath(), 2, new StatusBar());
    }

    private static void set(AddSubtractModels d, String panel, String path) throws Exception {
        Field f = AddSubtractModels.class.getDeclaredField(panel);
        f.setAccessible(true);
        ((FilePanel) f.get(d)).textField.setText(path);
    }

    private File model(String head, int v) throws Exception {
        File mdl = tmp.newFile();
        PrintWriter w = new PrintWriter(mdl);
        w.println(head);
        for (int iz = 0; iz < 3; iz++)
            w.println(v + "  " + (v + 100) + "  " + (v + 200));
        w.close();
        return mdl;
    }
}
