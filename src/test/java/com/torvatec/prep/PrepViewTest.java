package com.torvatec.prep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.FileNameManager;
import com.torvatec.util.Preferences;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PREP's view previews one step of the project's _prep.par flow: the flow is written from the
 * installation's AGC template, the shot gather of constant amplitude 2 is opened, and the next
 * step shows it through AGC at amplitude 1; zoomed out while scrolled, the view keeps within the gather.
 */
public class PrepViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final int NR = 6, NT = 250;

	@BeforeClass
	public static void load() {
		System.loadLibrary("PrepLibC");
		System.loadLibrary("TomoPlusLibC");
	}

	@Test
	public void nextStepShowsTheGatherThroughAgc() throws Exception {
		String home = System.getenv("THRUSTLINE_HOME") != null ? System.getenv("THRUSTLINE_HOME") : "target/thrustline/";
		Preferences.PREF_HOME = new File(home).getAbsolutePath() + "/";
		File sgy = new File(tmp.getRoot(), "line.sgy");
		writeGather(sgy);
		new FileNameManager(new JFrame(), tmp.getRoot().getPath() + "/");
		FileNameManager.projectName = new File(tmp.getRoot(), "line.prj").getPath();
		File par = new File(tmp.getRoot(), "line_prep.par");
		PrintWriter w = new PrintWriter(par);
		w.println("NUM_FUNCTIONS=1=1");
		w.println();
		new AlgPro(null, null, new File(Preferences.PREF_HOME + "prep", "AGC.par"), par.getPath()).save(w);
		w.close();

		// A new SEGY opens through "Create Index File": Apply indexes the shots, then opens it.
		final prepFrame frame = prepFrame.createApp(null);
		try {
			SwingUtilities.invokeAndWait(() -> {
				NewProjectDialog d = new NewProjectDialog(frame, frame.app, sgy.getPath());
				for (java.awt.Component c : d.getContentPane().getComponents())
					if (c instanceof JButton && ((JButton) c).getText().equals("Apply")) ((JButton) c).doClick();
			});
			final prepView view = frame.app.view;
			JButton next = null;
			for (int i = 0; i < 100 && (view.toolBar == null || !(next = view.toolBar.getNextProcessButton()).isEnabled()); i++)
				Thread.sleep(100);
			assertTrue("the gather did not open", next.isEnabled());
			assertEquals(0, view.processType.processIndex);
			final JButton b = next;
			SwingUtilities.invokeAndWait(() -> b.doClick());
			// The step runs on the event thread, which a loaded machine may hold for seconds.
			for (int i = 0; i < 300 && !(b.isEnabled() && view.processType.getTraces(1) != null); i++) Thread.sleep(100);

			assertEquals(1, view.processType.processIndex);
			assertEquals("AGC", view.processType.getProcessName());
			assertEquals(NR, view.processType.getNR(1));
			ByteBuffer t = ByteBuffer.wrap(view.processType.getTraces(1));
			for (int i = 0; i < NR; i++)
				assertEquals(1f, t.getFloat(i * (240 + 4 * NT) + 240 + 4 * (NT / 2)), 1e-5f);

			// Trace Interval Increase until the gather scrolls well, its scroll bar to the end, then
			// Decrease: the view keeps within the narrower gather, and shows trace 1 once it fits.
			final cgSeismicView v = view.plot._view;
			final JScrollBar bar = view.plot._plot.getHorizontalScrollBar();
			SwingUtilities.invokeAndWait(() -> {
				while (v.getLimits().width < 1.5 * v.getWidth()) view.toolBar.zoomInhButton.doClick();
				bar.setValue(bar.getMaximum());
				view.toolBar.zoomOuthButton.doClick();
			});
			assertEquals(v.getLimits().width - v.getWidth(), v.getViewPosition().x);
			SwingUtilities.invokeAndWait(() -> {
				while (v.getLimits().width > v.getWidth()) view.toolBar.zoomOuthButton.doClick();
			});
			assertEquals(0, v.getViewPosition().x);
		} finally {
			frame.dispose();
		}
	}

	/** One shot (id 1 at byte 9) of NR traces of constant amplitude 2, 4 ms. */
	private static void writeGather(File f) throws Exception {
		RandomAccessFile o = new RandomAccessFile(f, "rw");
		o.write(new byte[3600]);
		o.seek(3216);
		o.writeShort(4000);
		o.seek(3220);
		o.writeShort(NT);
		o.seek(3224);
		o.writeShort(5);
		o.seek(3600);
		for (int i = 0; i < NR; i++) {
			long p = o.getFilePointer();
			o.write(new byte[240]);
			o.seek(p);
			o.writeInt(i + 1);
			o.writeInt(i + 1);
			o.writeInt(1);
			o.writeInt(i + 1);
			o.seek(p + 36);
			o.writeInt(25 * i);
			o.seek(p + 70);
			o.writeShort(1);
			o.writeShort(1);
			o.writeInt(0);
			o.writeInt(0);
			o.writeInt(25 * i);
			o.writeInt(0);
			o.seek(p + 114);
			o.writeShort(NT);
			o.writeShort(4000);
			o.seek(p + 240);
			for (int k = 0; k < NT; k++) o.writeFloat(2f);
		}
		o.close();
	}
}
