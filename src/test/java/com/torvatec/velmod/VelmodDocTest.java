package com.torvatec.velmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * VELMOD ▸ File ▸ Save Velocity Model writes the edited model on a background thread.
 */
public class VelmodDocTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A save that cannot open its file leaves the model unsaved and under its old name. */
    @Test
    public void failedSaveLeavesTheModelUnsaved() throws Exception {
        VelmodDoc doc = new VelmodDoc(new float[][] { { 2000f, 2100f }, { 2200f, 2300f } },
                2, 2, 0f, 0f, 10f, 10f, 1);
        String name = tmp.newFile("l_velmod.mdl").getPath();
        doc.fileName = name;

        doc.savePhantomVelocity(null, new File(tmp.getRoot(), "gone/l_velmod.mdl").getPath(), 1, 2);
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().equals(VelmodDoc.class.getName() + "$SaveTask")) ClusterRun.answer(t);

        assertTrue(doc.modelDirty);
        assertEquals(name, doc.fileName);
    }
}
