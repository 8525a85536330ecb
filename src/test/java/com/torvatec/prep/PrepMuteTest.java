package com.torvatec.prep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavilio.jgeo.seismic.view.cgSeismicView;
import com.torvatec.thrustLine.pstm.ClusterRun;
import com.torvatec.util.Preferences;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

/**
 * PREP's MuteOutside step with an outside mute picked on the first shot at 0.45 s (the view's
 * time axis is in seconds): the step's preview and the Apply output keep no energy above it.
 * The status bar, mute points and the trace data QC selection take the trace nearest the mouse.
 */
public class PrepMuteTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	private static final int NR = 24, NT = 251, MUTED = 113;   // samples above 0.45 s at 4 ms
	private File out;
	private prepFrame frame;

	@BeforeClass
	public static void load() {
		System.loadLibrary("PrepLibC");
		System.loadLibrary("TomoPlusLibC");
	}

	@Before
	public void pickMute() throws Exception {
		File sgy = run.line("proj_cmp.sgy");
		out = new File(run.getRoot(), "proj_mute.sgy");
		PrintWriter w = new PrintWriter(new File(run.getRoot(), "proj_prep.par"));
		w.println("NUM_FUNCTIONS=1=1\n\n$PREP\n<T>Pre-Processing Sequence</T>");
		w.println("#Input sgy File [B,sgy]\n" + sgy + "\n#Output sgy File [B,sgy]\n" + out);
		w.println("#Output File Flag [I1]\n0\n#Input mute File [B,mute]");
		w.println(new File(run.getRoot(), "proj_cmp_prep.mute"));
		w.println("#Prestack Gather Index (Starting at byte 1: 9=Shot 13=Receiver) [I1]\n9");
		w.println("#Gather Sequence [I3]\n1 0 1\n#Total Processors [I1]\n1\n&PREP\n");
		new AlgPro(null, null, new File(Preferences.PREF_HOME + "prep", "MuteOutside.par"), "").save(w);
		w.close();

		frame = prepFrame.createApp(null);
		SwingUtilities.invokeAndWait(() -> {
			NewProjectDialog d = new NewProjectDialog(frame, frame.app, sgy.getPath());
			for (java.awt.Component c : d.getContentPane().getComponents())
				if (c instanceof JButton && ((JButton) c).getText().equals("Apply")) ((JButton) c).doClick();
		});
		prepView view = frame.app.view;
		JButton next = null;
		for (int i = 0; i < 100 && (view.toolBar == null || !(next = view.toolBar.getNextProcessButton()).isEnabled()); i++)
			Thread.sleep(100);
		final JButton b = next;
		SwingUtilities.invokeAndWait(() -> b.doClick());
		// The step runs on the event thread, which a loaded machine may hold for seconds.
		for (int i = 0; i < 300 && !b.isEnabled(); i++) Thread.sleep(100);
		assertEquals("MuteOutside", view.processType.getProcessName());
		for (int i = 0; i < 300 && view.doc.getMuteData(view.processType) == null; i++) Thread.sleep(100);

		// the picks as the plot sets them, then the view applies the mouse mute
		SwingUtilities.invokeAndWait(() -> {
			java.util.Arrays.fill(view.doc.getMuteData(view.processType).time1, 0.45f);
			view.updateTraceAfterMute(1);
		});
		for (int i = 0; i < 100 && view.processType.getTraces(1) == null; i++) Thread.sleep(100);
	}

	@After
	public void tearDown() {
		frame.dispose();
	}

	/** Whether every trace of the first NR is zero above the mute and not below it. */
	private static void assertMuted(ByteBuffer t, int start) {
		for (int i = 0; i < NR; i++) {
			float above = 0, below = 0;
			for (int k = 0; k < NT; k++) {
				float v = Math.abs(t.getFloat(start + i * (240 + 4 * NT) + 240 + 4 * k));
				if (k < MUTED) above = Math.max(above, v);
				else below = Math.max(below, v);
			}
			assertEquals("trace " + i + " above the mute", 0f, above, 0f);
			assertTrue("trace " + i + " below the mute", below > 0.5f);
		}
	}

	@Test
	public void mouseTakesTheNearestTrace() throws Exception {
		prepView view = frame.app.view;
		SwingUtilities.invokeAndWait(() -> { for (int i = 0; i < 10; i++) view.toolBar.zoomInhButton.doClick(); });
		JLabel text = (JLabel) view.getStatusBar().getComponent(0);
		for (int k : new int[] {1, 12, NR})
			for (double d : new double[] {-0.25, 0.25}) {
				mouse(MouseEvent.MOUSE_MOVED, k + d, 0.5f, 0, MouseEvent.NOBUTTON);
				String[] s = text.getText().trim().split("\\s+"); // Trace k Time t receiverID k ...
				assertEquals(text.getText(), "" + k, s[1]);
				assertEquals(text.getText(), "" + k, s[5]);
			}
		// mute points clicked on the left halves of traces 5 and 15, then a right click
		mouse(MouseEvent.MOUSE_PRESSED, 4.75, 0.3f, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_PRESSED, 14.75, 0.6f, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_PRESSED, 20, 0.8f, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
		float[] time1 = view.doc.getMuteData(view.processType).time1;
		assertEquals(0.3f, time1[4], 0.005f);
		assertEquals(0.6f, time1[14], 0.005f);
		// a QC selection dragged from the left half of trace 3 to the left half of trace 20
		SwingUtilities.invokeAndWait(() -> view.toolBar.selectTraceBtn.doClick());
		mouse(MouseEvent.MOUSE_PRESSED, 2.75, 0.1f, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_DRAGGED, 19.75, 0.8f, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		assertEquals(3f, SelectTraceDataQC.trace1, 0f);
		assertEquals(20f, SelectTraceDataQC.trace2, 0f);
	}

	@Test
	public void qcSelectionDraggedUpward() throws Exception {
		SelectTraceDataQC.trace1 = SelectTraceDataQC.trace2 = -1;
		SwingUtilities.invokeAndWait(() -> frame.app.view.toolBar.selectTraceBtn.doClick());
		mouse(MouseEvent.MOUSE_PRESSED, 3, 0.8f, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_DRAGGED, 20, 0.1f, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, 20, 0.1f, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		assertEquals(0.1f, SelectTraceDataQC.time11, 0.005f);
		assertEquals(0.8f, SelectTraceDataQC.time22, 0.005f);
		assertEquals(0.8f, SelectTraceDataQC.time12, 0.005f);
	}

	/** A mouse event on the gather at model position (x, time); trace k is centred on x = k. */
	private void mouse(int id, double x, float time, int mask, int button) throws Exception {
		cgSeismicView sv = frame.app.view.plot._view;
		Point2D p = sv.getTransformation().transform(new Point2D.Double(x, time), null);
		Point v = sv.getViewPosition();
		SwingUtilities.invokeAndWait(() -> sv.dispatchEvent(new MouseEvent(sv, id, System.currentTimeMillis(), mask,
				(int) p.getX() - v.x, (int) p.getY() - v.y, 1, false, button)));
	}

	@Test
	public void previewIsMuted() throws Exception {
		assertMuted(ByteBuffer.wrap(frame.app.view.processType.getTraces(1)), 0);
	}

	@Test
	public void applyOutputIsMuted() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.app.view.toolBar.getDatumingButton().doClick());
		assertEquals("Processes have been completed.", ClusterRun.message(90));
		byte[] data = new byte[(int) out.length()];
		RandomAccessFile f = new RandomAccessFile(out, "r");
		f.readFully(data);
		f.close();
		assertMuted(ByteBuffer.wrap(data), 3600);
	}
}
