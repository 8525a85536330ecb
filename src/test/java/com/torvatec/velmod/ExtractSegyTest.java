package com.torvatec.velmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.Frame;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * VELMOD ▸ Extract SEGY Image on a depth model and a velocity-scan cube of 5 panels (2000–2800
 * m/s, 200 apart): each output sample is the cube interpolated at the model velocity.
 */
public class ExtractSegyTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Frame k : Frame.getFrames()) k.dispose();
        });
    }

    @Test
    public void velocityInsideTheFirstPanelStepIsInterpolated() throws Exception {
        VelmodView view = open();
        SwingUtilities.invokeAndWait(view::extractSegy);
        JDialog d = (JDialog) ClusterRun.shown(ExtractSegyDialog.class, 5);
        File extract = new File(tmp.getRoot(), "l_velmod_extract.sgy");
        SwingUtilities.invokeAndWait(() -> {
            ClusterRun.find(d, FilePanel.class).setFileName(extract.getPath());
            ClusterRun.find(d, JCheckBox.class).setSelected(false); // Open SEGY Image
            ClusterRun.button(d, "Apply").doClick();
        });
        assertEquals("Extract SEGY Image has been completed.", ClusterRun.message(10));

        RandomAccessFile out = new RandomAccessFile(extract, "r");
        try {
            // receiver 0 lies on the 2100 m/s column: half of panel 0 and half of panel 1
            for (int i = 0; i < NS; i++) {
                out.seek(3600 + 240 + 4 * i);
                assertEquals(500f + i, out.readFloat(), 0.01f);
            }
        } finally {
            out.close();
        }
    }

    @Test
    public void applyWithoutAnOutputFileCanBePressedAgain() throws Exception {
        VelmodView view = open();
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

    private static final int NR = 6, NS = 20;

    /**
     * VELMOD with a model of 6 columns 25 m apart from x = 1000, 2100 to 2600 m/s, and the cube
     * loaded: sample i of panel p holds 1000*p + i.
     */
    private VelmodView open() throws Exception {
        File dir = tmp.getRoot();
        ByteBuffer h = ByteBuffer.allocate(3600);
        h.putShort(3212, (short) NR).putShort(3216, (short) 10000).putShort(3220, (short) NS);
        h.putShort(3224, (short) 5).putShort(3232, (short) 5).putShort(3254, (short) 1);
        File cube = new File(dir, "l_vdcube.sgy");
        DataOutputStream sgy = new DataOutputStream(new FileOutputStream(cube));
        sgy.write(h.array());
        for (int p = 0; p < 5; p++)
            for (int r = 0; r < NR; r++) {
                ByteBuffer t = ByteBuffer.allocate(240 + 4 * NS);
                t.putInt(36, 2000 + 200 * p).putShort(70, (short) 1).putInt(80, 1000 + 25 * r);
                for (int i = 0; i < NS; i++) t.putFloat(240 + 4 * i, 1000 * p + i);
                sgy.write(t.array());
            }
        sgy.close();
        File mdl = new File(dir, "l_velmod.mdl");
        PrintWriter w = new PrintWriter(mdl);
        w.println(NR + " " + NS + " 25 10 1000 0 1");
        for (int i = 0; i < NS; i++) w.println("2100 2200 2300 2400 2500 2600");
        w.close();

        VelmodFrame[] f = new VelmodFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            f[0] = new VelmodFrame(new VelmodApp(), false);
            new FileNameManager(f[0], dir.getPath() + "/");
        });
        VelmodView view = f[0].app.view;
        view.openVelocityModel(mdl.getPath(), 2);
        view.runLoadSegy(cube.getPath(), false);
        return view;
    }
}
