package com.torvatec.velmodmodelbuilder;

import static org.junit.Assert.assertEquals;

import com.quavilio.jcarnac2d.model.interfaces.cgShape;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Tomo Model Builder ▸ Tracking Pick Line on a common-offset gather of six traces with a dipping
 * reflector (0.2 s + 0.02 s a trace): a click on the first trace and one on the last, both on the
 * traces' left halves and then both on their right halves, track every trace, and each finished
 * line runs through traces 1 to 6 at the reflector's times. The mouse over either half of a trace
 * shows that trace's number and amplitude in the status bar.
 */
public class TrackingPickLineTest {
	@Rule
	public ClusterRun run = new ClusterRun();
	private static final int NT = 6, NS = 200;

	@Before
	public void setUp() throws Exception {
		System.loadLibrary("TomoPlusLibC"); // as ModelBuilderFrame.main
	}

	private static float reflector(int trace) {
		return 0.2f + 0.02f * (trace - 1);
	}

	/** The gather opened in the Model Builder. */
	private ModelBuilderApp open() throws Exception {
		File sgy = new File(run.getRoot(), "proj_cog.sgy");
		DataOutputStream o = new DataOutputStream(new FileOutputStream(sgy));
		ByteBuffer b = ByteBuffer.allocate(3600).putShort(3212, (short) NT).putShort(3216, (short) 2000);
		o.write(b.putShort(3220, (short) NS).putShort(3224, (short) 5).putShort(3232, (short) 1).putInt(3264, 250).array());
		for (int r = 1; r <= NT; r++) {
			ByteBuffer h = ByteBuffer.allocate(240 + 4 * NS).putInt(0, r).putInt(4, r).putInt(8, 1).putInt(12, r);
			h.putShort(114, (short) NS).putShort(116, (short) 2000);
			for (int k = 0; k < NS; k++) {
				double a = Math.PI * 30 * (k * 0.002 - reflector(r));
				h.putFloat(240 + 4 * k, (float) ((1 - 2 * a * a) * Math.exp(-a * a)));
			}
			o.write(h.array());
		}
		o.close();
		ModelBuilderFrame[] frame = new ModelBuilderFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = ModelBuilderFrame.createApp(null));
		ModelBuilderApp app = (ModelBuilderApp) frame[0].getApp();
		app.openNewSegy(sgy.getPath(), 1);
		for (int i = 0; i < 100 && (app.view.splot == null || app.view.splot._view.getPipeline() == null); i++)
			Thread.sleep(100);
		Thread.sleep(500);
		return app;
	}

	@Test
	public void firstToLastTraceIsTracked() throws Exception {
		ModelBuilderApp app = open();
		SwingUtilities.invokeAndWait(() -> app.view.tracker()); // toolbar: Tracking Pick Line

		for (double d : new double[] {-0.25, 0.25}) { // left halves, then right halves
			mouse(app, MouseEvent.MOUSE_PRESSED, 1 + d, reflector(1), InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
			mouse(app, MouseEvent.MOUSE_PRESSED, NT + d, reflector(NT), InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
			tracked(app);
			mouse(app, MouseEvent.MOUSE_PRESSED, NT + d, reflector(NT), InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3); // finish

			assertEquals(d < 0 ? 1 : 2, app.view.layerDoc.lineSet.size());
			Line line = (Line) app.view.layerDoc.lineSet.get(app.view.layerDoc.lineSet.size() - 1);
			assertEquals(NT, line.getViewPointCount());
			for (int i = 0; i < NT; i++) {
				assertEquals(i + 1, line.getViewPoint(i).x, 0f);
				assertEquals(reflector(i + 1), line.getViewPoint(i).y, 0.003f);
			}
		}
	}

	/**
	 * Smooth Line with the widest window the six points allow (Line Smooth Points 7, half width 3)
	 * keeps the tracked straight line where it is.
	 */
	@Test
	public void evenLineSmoothsWithTheWidestWindow() throws Exception {
		ModelBuilderApp app = open();
		SwingUtilities.invokeAndWait(() -> app.view.tracker());
		mouse(app, MouseEvent.MOUSE_PRESSED, 1, reflector(1), InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		mouse(app, MouseEvent.MOUSE_PRESSED, NT, reflector(NT), InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		tracked(app);
		mouse(app, MouseEvent.MOUSE_PRESSED, NT, reflector(NT), InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);

		app.view.parms.lineSmoothPoints = 7;
		SwingUtilities.invokeAndWait(() -> app.view.smoothLayer()); // toolbar: Smooth Line
		mouse(app, MouseEvent.MOUSE_PRESSED, 3, reflector(3), InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);

		Line line = (Line) app.view.layerDoc.lineSet.get(0);
		assertEquals(NT, line.getViewPointCount());
		for (int i = 0; i < NT; i++)
			assertEquals(reflector(i + 1), line.getViewPoint(i).y, 0.003f);
	}

	/** The status bar names the trace under the mouse and reads its amplitude, on either half of it. */
	@Test
	public void statusBarReadsTheTraceUnderTheMouse() throws Exception {
		ModelBuilderApp app = open();
		JLabel text = (JLabel) app.view.statusBar.getComponent(0);
		for (int k : new int[] {1, 4, NT})
			for (double d : new double[] {-0.25, 0.25}) {
				mouse(app, MouseEvent.MOUSE_MOVED, k + d, reflector(k), 0, MouseEvent.NOBUTTON);
				String[] s = text.getText().trim().split("\\s+"); // Trace# k Depth t Amplitude a
				assertEquals(text.getText(), "" + k, s[1]);
				assertEquals(text.getText(), 1f, Float.parseFloat(s[5]), 0.2f); // trace k's peak; k-1 and k+1 read -0.17
			}
	}

	/** Waits for the tracker thread to leave its line alone in the temp layer, read as one snapshot. */
	private static void tracked(ModelBuilderApp app) throws Exception {
		for (int i = 0; i < 50; i++) {
			List<cgShape> s = app.view.pickView.tempLayer.getShapeList();
			if (s.size() == 1 && s.get(0) instanceof cgPolyline)
				return;
			Thread.sleep(100);
		}
	}

	/** A mouse event on the gather at model position (x, time); trace k is centred on x = k. */
	private static void mouse(ModelBuilderApp app, int id, double x, float time, int mask, int button) throws Exception {
		ModelBuilderSegyPlot plot = app.view.splot;
		Point2D p = plot._view.getTransformation().transform(new Point2D.Double(x, time), null);
		java.awt.Point v = plot._view.getViewPosition();
		SwingUtilities.invokeAndWait(() -> plot._view.dispatchEvent(new MouseEvent(plot._view, id,
				System.currentTimeMillis(), mask, (int) p.getX() - v.x, (int) p.getY() - v.y, 1, false, button)));
	}
}
