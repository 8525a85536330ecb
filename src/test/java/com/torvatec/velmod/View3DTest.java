package com.torvatec.velmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torvatec.FileNameManager;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.util.BackgroundPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * VELMOD ▸ Display 3D Image and Model on a depth model and a velocity-scan cube of 5 panels
 * (2000–2800 m/s) that keeps its panel velocities and trace x in the trace headers, as SegyDoc
 * reads them: the viewer places the cube on VELMOD's velocity axis. Before a model is open, the
 * start screen's picture, shrunk with the frame, leaves the panel around it cleared. The depth
 * plot scrolls while the gather's plot is still being built.
 */
public class View3DTest {

    @Test
    public void cubeIsShownOnTheScanVelocities() throws Exception {
        VelmodView view = openWithCube(Files.createTempDirectory("velmod3d").toFile());
        SwingUtilities.invokeAndWait(view::view3d);

        ColorBarPlot bar = null;
        for (int i = 0; i < 200 && (bar == null || bar.getMinV() == 0f); i++) {
            Thread.sleep(100);
            for (Frame k : Frame.getFrames())
                if (k.isShowing() && "Viewer".equals(k.getTitle())) bar = find(k);
        }
        try {
            assertNotNull(bar);
            assertEquals(2000f, bar.getMinV(), 0.01f);
            assertEquals(2800f, bar.getMaxV(), 0.01f);
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                for (Frame k : Frame.getFrames()) k.dispose();
            });
        }
    }

    @Test
    public void startScreenIsClearedAroundTheShrunkPicture() throws Exception {
        BufferedImage img = new BufferedImage(1016, 580, BufferedImage.TYPE_INT_RGB);
        Color[] bg = new Color[1];
        SwingUtilities.invokeAndWait(() -> {
            VelmodFrame f = new VelmodFrame(new VelmodApp(), false);
            BackgroundPanel bk = f.app.view.bkpanel;
            bk.setSize(1016, 580);
            bk.resizePaint(300, 300);
            Graphics g = img.getGraphics();
            g.setColor(Color.RED);   // what the screen held before
            g.fillRect(0, 0, 1016, 580);
            bk.paint(g);
            bg[0] = bk.getBackground();
            f.dispose();
        });
        assertEquals(bg[0].getRGB(), img.getRGB(5, 5));
    }

    /** The depth plot scrolled while a gather's plot is built, before its model is set. */
    @Test
    public void depthPlotScrollsWhileTheGatherPlotIsBuilt() throws Exception {
        VelmodView view = openWithCube(Files.createTempDirectory("velmodscroll").toFile());
        try {
            SwingUtilities.invokeAndWait(() -> {
                view.plotV = new VelmodPlot(view, 3, 200, 200);
                for (AdjustmentListener l : view.plot.vScrollBar.getAdjustmentListeners())
                    l.adjustmentValueChanged(new AdjustmentEvent(view.plot.vScrollBar,
                            AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 10));
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                for (Frame k : Frame.getFrames()) k.dispose();
            });
        }
    }

    /** VELMOD as the launcher opens it, on the depth model mdl, with its settings beside mdl. */
    static VelmodView open(File mdl) throws Exception {
        VelmodFrame[] f = new VelmodFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            f[0] = new VelmodFrame(new VelmodApp(), false);
            new FileNameManager(f[0], mdl.getParent() + "/");
        });
        f[0].app.view.openVelocityModel(mdl.getPath(), 2);
        return f[0].app.view;
    }

    /**
     * VELMOD in dir with a model of 6 columns 25 m apart from x = 1000, 2100 to 2600 m/s, and the
     * cube loaded: 5 panels (2000–2800 m/s, 200 apart) of 6 traces and 20 samples, where sample i
     * of panel p holds 1000*p + i.
     */
    static VelmodView openWithCube(File dir) throws Exception {
        int nr = 6, ns = 20;
        ByteBuffer h = ByteBuffer.allocate(3600);
        h.putShort(3212, (short) nr).putShort(3216, (short) 10000).putShort(3220, (short) ns);
        h.putShort(3224, (short) 5).putShort(3232, (short) 5).putShort(3254, (short) 1);
        File cube = new File(dir, "l_vdcube.sgy");
        DataOutputStream sgy = new DataOutputStream(new FileOutputStream(cube));
        sgy.write(h.array());
        for (int p = 0; p < 5; p++)
            for (int r = 0; r < nr; r++) {
                ByteBuffer t = ByteBuffer.allocate(240 + 4 * ns);
                t.putInt(36, 2000 + 200 * p).putShort(70, (short) 1).putInt(80, 1000 + 25 * r);
                for (int i = 0; i < ns; i++) t.putFloat(240 + 4 * i, 1000 * p + i);
                sgy.write(t.array());
            }
        sgy.close();
        File mdl = new File(dir, "l_velmod.mdl");
        PrintWriter w = new PrintWriter(mdl);
        w.println(nr + " " + ns + " 25 10 1000 0 1");
        for (int i = 0; i < ns; i++) w.println("2100 2200 2300 2400 2500 2600");
        w.close();
        VelmodView view = open(mdl);
        view.runLoadSegy(cube.getPath(), false);
        return view;
    }

    private static ColorBarPlot find(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof ColorBarPlot && "Velocity color bar".equals(((ColorBarPlot) k).getToolTipText()))
                return (ColorBarPlot) k;
            if (k instanceof Container) {
                ColorBarPlot b = find((Container) k);
                if (b != null) return b;
            }
        }
        return null;
    }
}
