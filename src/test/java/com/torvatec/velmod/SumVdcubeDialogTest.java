package com.torvatec.velmod;

import static org.junit.Assert.assertEquals;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * VELMOD ▸ Merge VDCUBE Files: the panels of the selected cubes are written, sorted by velocity,
 * into one output cube, by default the project's _vdcube_sum.sgy.
 */
public class SumVdcubeDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final int NS = 4, NR = 2;

    /** A cube of two panels of NR traces, at velocities v and v + 100. */
    private void cube(String name, int v) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(3600 + 2 * NR * (240 + 4 * NS));
        b.putShort(3226, (short) v).putShort(3228, (short) (v + 100)).putShort(3230, (short) 100);
        b.putShort(3232, (short) 2);
        for (int t = 0; t < 2 * NR; t++) {
            int p = 3600 + t * (240 + 4 * NS);
            b.putShort(p + 114, (short) NS).putShort(p + 116, (short) 4000);
            for (int i = 0; i < NS; i++) b.putFloat(p + 240 + 4 * i, v + t);
        }
        Files.write(new File(tmp.getRoot(), name).toPath(), b.array());
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Opens the dialog, moves the listed files to the selection and runs Apply to its end. */
    private void merge(String prj, int... files) throws Exception {
        SumVdcubeDialog[] d = new SumVdcubeDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            d[0] = new SumVdcubeDialog(null, prj, 1);
            try {
                ((JList) field(d[0], "listA")).setSelectedIndices(files);
                ((JButton) field(d[0], "selectBtn")).doClick();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        SwingUtilities.invokeAndWait(ClusterRun.button(d[0], "Apply")::doClick);
        ClusterRun.answer((Thread) field(d[0], "task"));
        SwingUtilities.invokeAndWait(d[0]::dispose);
    }

    /** A second merge of fewer panels onto the default output leaves none of the first one's traces. */
    @Test
    public void smallerMergeOntoTheSameOutputKeepsNoOldTraces() throws Exception {
        cube("l_vdcube_a.sgy", 2000);
        cube("l_vdcube_b.sgy", 2200);
        String prj = new File(tmp.getRoot(), "l.prj").getPath();
        File out = new File(tmp.getRoot(), "l_vdcube_sum.sgy");

        merge(prj, 0, 1);
        assertEquals(3600 + 4 * NR * (240 + 4 * NS), out.length());
        merge(prj, 0);
        assertEquals(3600 + 2 * NR * (240 + 4 * NS), out.length());
    }
}
