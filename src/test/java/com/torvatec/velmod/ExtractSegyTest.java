package com.torvatec.velmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.gui.util.FilePanel;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * VELMOD ▸ Extract SEGY Image on a depth model and a velocity-scan cube of 5 panels (2000–2800
 * m/s, 200 apart): each output sample is the cube interpolated at the model velocity.
 */
public class ExtractSegyTest {

    @Rule
    public ClusterRun run = new ClusterRun();

    @Test
    public void velocityInsideTheFirstPanelStepIsInterpolated() throws Exception {
        VelmodView view = View3DTest.openWithCube(run.getRoot());
        SwingUtilities.invokeAndWait(view::extractSegy);
        JDialog d = (JDialog) ClusterRun.shown(ExtractSegyDialog.class, 5);
        File extract = new File(run.getRoot(), "l_velmod_extract.sgy");
        SwingUtilities.invokeAndWait(() -> {
            ClusterRun.find(d, FilePanel.class).setFileName(extract.getPath());
            ClusterRun.find(d, JCheckBox.class).setSelected(false); // Open SEGY Image
            ClusterRun.button(d, "Apply").doClick();
        });
        assertEquals("Extract SEGY Image has been completed.", ClusterRun.message(10));

        RandomAccessFile out = new RandomAccessFile(extract, "r");
        try {
            // receiver 0 lies on the 2100 m/s column: each of its 20 samples is half of panel 0
            // and half of panel 1
            for (int i = 0; i < 20; i++) {
                out.seek(3600 + 240 + 4 * i);
                assertEquals(500f + i, out.readFloat(), 0.01f);
            }
        } finally {
            out.close();
        }
    }

    @Test
    public void applyWithoutAnOutputFileCanBePressedAgain() throws Exception {
        VelmodView view = View3DTest.openWithCube(run.getRoot());
        SwingUtilities.invokeAndWait(view::extractSegy);
        JDialog d = (JDialog) ClusterRun.shown(ExtractSegyDialog.class, 5);
        SwingUtilities.invokeAndWait(() -> ClusterRun.find(d, FilePanel.class).setFileName(""));
        SwingUtilities.invokeLater(() -> ClusterRun.button(d, "Apply").doClick());
        assertEquals("Output SEGY File is not valid.", ClusterRun.message(5));
        // Apply runs on after the message closes
        boolean[] enabled = {false};
        for (int i = 0; i < 50 && !enabled[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> enabled[0] = ClusterRun.button(d, "Apply").isEnabled());
        }
        assertTrue(enabled[0]);
    }
}
