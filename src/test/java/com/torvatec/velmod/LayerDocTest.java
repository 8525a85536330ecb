package com.torvatec.velmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * VELMOD ▸ build layers, faults and phantom velocities on models of 10 m cells: a fault drawn
 * through the last cell of a layer, smoothing a layer across a model 3 cells wide, and a negative
 * vertical gradient filled in a fault block; the Moving Line dialog, and the velocity gather
 * following a horizon of one pick.
 */
public class LayerDocTest {

    private static LayerDoc model(int nx) {
        return new LayerDoc(0, 10 * nx, 0, 110, 10, 10, nx, 11);
    }

    private static void draw(LayerDoc doc, float x1, float y1, float x2, float y2) {
        doc.points.add(new Point(x1, y1));
        doc.points.add(new Point(x2, y2));
    }

    private static Line piece(LayerDoc doc, int leftFaultID, float y) {
        for (int i = 0; i < doc.getLayerCount(); i++) {
            Line line = doc.getLayer(i);
            if (line.lineType == 2 && line.leftFaultID == leftFaultID && line.getFirstViewPoint().y == y)
                return line;
        }
        return null;
    }

    @Test
    public void faultThroughTheLastCellKeepsTheRightPiece() {
        LayerDoc doc = model(10);
        draw(doc, 0, 50, 100, 50);
        assertTrue(doc.addLayer(null));
        draw(doc, 95, 0, 95, 100);
        assertTrue(doc.addFault(null));

        Line fault = doc.getLayer(doc.faultdoc.findFault(95, 50));
        Line right = piece(doc, fault.id, 50);
        assertEquals(2, right.getViewPointCount());
        assertEquals(95, right.getFirstViewPoint().x, 0.01);
        assertEquals(100, right.getLastViewPoint().x, 0.01);
    }

    @Test
    public void smoothingAShortLayerWithAWideWindow() {
        LayerDoc doc = model(3);
        draw(doc, 0, 40, 30, 70);
        assertTrue(doc.addLayer(null));
        Line line = doc.getLayer(0);
        assertEquals(4, line.getRealPointCount());

        assertTrue(doc.smoothLayer(10, 50, 2));
        for (int i = 0; i < 4; i++)
            assertEquals(40 + 10 * i, line.getRealPoint(i).y, 0.01);
    }

    @Test
    public void negativeGradientInAFaultBlockRisesAboveTheBottomLine() {
        LayerDoc doc = model(10);
        draw(doc, 0, 30, 100, 30);
        assertTrue(doc.addLayer(null));
        draw(doc, 0, 70, 100, 70);
        assertTrue(doc.addLayer(null));
        draw(doc, 45, 0, 45, 100);
        assertTrue(doc.addFault(null));
        Line fault = doc.getLayer(doc.faultdoc.findFault(45, 50));
        Line top = piece(doc, fault.id, 30);
        Line bottom = piece(doc, fault.id, 70);
        for (int i = 0; i < top.getViewPointCount(); i++) top.getViewPoint(i).v = 2000;
        for (int i = 0; i < bottom.getViewPointCount(); i++) bottom.getViewPoint(i).v = 3000;

        VelmodDoc modeldoc = new VelmodDoc(new float[11][11], 11, 11, 0, 0, 10, 10, 1);
        doc.faultdoc.getSegmentPolygon(doc.lineSet.indexOf(top), doc.lineSet.indexOf(bottom));
        doc.phantomdoc.gradientPhantom(top, bottom, -2, 0);
        doc.phantomdoc.gradientPhantom(modeldoc, -2, 0);

        // 20 m above the bottom line, whose velocity is 3000: 3000 + (50 - 70) * -2.
        assertEquals(3040, modeldoc.phantomVelocity[7][5], 0.01);
    }

    /** Moving Line's dialog, applied once, shown again and closed from its title bar, is not accepted. */
    @Test
    public void moveDialogClosedFromTheTitleBarAfterAnApplyIsNotAccepted() throws Exception {
        InputDataDialog d = new InputDataDialog((Frame) null, "Moving Line", "Move : ");
        d.pack();
        show(d, () -> {
            ClusterRun.find(d, JTextField.class).setText("25");
            ClusterRun.button(d, "Apply").doClick();
        });
        assertTrue(d.ok);
        show(d, () -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
        assertFalse(d.ok);
        d.dispose();
    }

    /** Shows the modal dialog d as the layer editor does, runs action on it and waits for it to close. */
    private static void show(InputDataDialog d, Runnable action) throws Exception {
        Thread t = new Thread(() -> d.setVisible(true));
        t.start();
        while (!d.isShowing())
            Thread.sleep(50);
        SwingUtilities.invokeAndWait(action);
        t.join(10000);
    }

    /** A horizon of a single pick moves the velocity gather to the panel of the pick's velocity. */
    @Test
    public void singlePickHorizonSetsTheGatherVelocity() {
        SegyGatherDoc gather = new SegyGatherDoc(null, 0f);
        gather.nv = 5;
        gather.vMin = 2000;
        gather.dv = 200;
        gather.dx = 25;
        ArrayList<Point> picks = new ArrayList<>();
        picks.add(new Point(100, 2400));
        assertTrue(gather.setVelocity(picks));
    }
}
