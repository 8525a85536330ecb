package com.torvatec.prep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.thrustLine.pstm.ClusterRun;
import com.torvatec.util.Preferences;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

/**
 * PREP's MuteOutside step with an outside mute picked on the first shot at 0.45 s (the view's
 * time axis is in seconds): the step's preview and the Apply output keep no energy above it.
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
		for (int i = 0; i < 100 && !b.isEnabled(); i++) Thread.sleep(100);
		assertEquals("MuteOutside", view.processType.getProcessName());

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
