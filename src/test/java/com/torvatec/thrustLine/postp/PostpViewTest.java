package com.torvatec.thrustLine.postp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * POSTP on a PSTM stack: the view opens the file and steps through the stack flow (balancing,
 * outside mute, deconvolution, TVSW, filter, FX-decon, balancing, AGC); each step is computed
 * from the one before and cached, and the QC spectra follow the displayed step. A sequence chosen in
 * the Processing Sequence dialog replaces the flow and restarts it at the original data.
 */
public class PostpViewTest {

	@Test
	public void stepsThroughTheStackProcessingFlow() throws Exception {
		System.loadLibrary("ThrustLineLibC");
		File f = File.createTempFile("line_pstm_stack", ".sgy");
		f.deleteOnExit();
		writeStack(f, 8, 200);

		ProcessType.initParameters(1, 1);
		JFrame frame = new JFrame();
		try {
			final postpView view = open(frame, f.getPath());
			assertNotNull(view.plot.menorySegy.mreader[0]);

			int[] flow = {ProcessType.balance1, ProcessType.mute, ProcessType.deconvolution, ProcessType.tvsw,
					ProcessType.wbpf, ProcessType.fxdecon, ProcessType.balance2, ProcessType.agc};
			for (int type : flow) {
				SwingUtilities.invokeAndWait(() -> view.toolBar.getNextProcessButton().doClick());
				waitFor(view.toolBar.getNextProcessButton());
				assertEquals(type, ProcessType.type);
				assertNotNull(ProcessType.getName(), view.plot.menorySegy.mreader[type - 1]);
				assertTrue(view.tracesLabel.getText().endsWith(ProcessType.getName()));
			}
			assertNotNull(view._asPlot);
			assertNotNull(view._tvsPlot);

			// The Sequence dialog: dropping deconvolution restarts the flow without it.
			SwingUtilities.invokeLater(() -> view.toolBar.getProcessSequenceButton().doClick());
			final JDialog dialog = waitForDialog("Processing Sequence");
			SwingUtilities.invokeAndWait(() -> {
				find(dialog, JRadioButton.class, " Deconvolution").setSelected(false);
				view.toolBar.getNextProcessButton().setEnabled(false);
				find(dialog, JButton.class, "OK").doClick();
			});
			waitFor(view.toolBar.getNextProcessButton());
			assertEquals(0, ProcessType.sequence[4]);
			assertEquals(ProcessType.normal, ProcessType.type);
			assertEquals(8, view.processNamePanel.getComponentCount());
			SwingUtilities.invokeAndWait(() -> view.toolBar.getNextProcessButton().doClick());
			waitFor(view.toolBar.getNextProcessButton());
			SwingUtilities.invokeAndWait(() -> view.toolBar.getNextProcessButton().doClick());
			waitFor(view.toolBar.getNextProcessButton());
			SwingUtilities.invokeAndWait(() -> view.toolBar.getNextProcessButton().doClick());
			waitFor(view.toolBar.getNextProcessButton());
			assertEquals(ProcessType.tvsw, ProcessType.type);
		} finally {
			frame.dispose();
		}
	}

	/** A gather with every trace killed still gets its average spectrum: a flat line at 100 %. */
	@Test
	public void averageSpectrumOfAnAllKilledGather() throws Exception {
		System.loadLibrary("ThrustLineLibC");
		File f = File.createTempFile("line_pstm_stack", ".sgy");
		f.deleteOnExit();
		writeStack(f, 8, 200);

		ProcessType.initParameters(1, 1);
		JFrame frame = new JFrame();
		try {
			final postpView view = open(frame, f.getPath());
			for (com.torvatec.segy.Trace t : view.doc.traces)
				t.kill = 1;
			SwingUtilities.invokeAndWait(() -> view.toolBar.getNextProcessButton().doClick());
			waitFor(view.toolBar.getNextProcessButton());
			assertEquals(ProcessType.balance1, ProcessType.type);
			float[][] spectrum = view._asPlot.data[1];
			assertNotNull(spectrum);
			assertEquals(100f, spectrum[1][0], 0f);
		} finally {
			frame.dispose();
		}
	}

	/** A 16-bit stack whose binary header gives no spacing: it is taken from the first two traces. */
	@Test
	public void readsTheReceiverSpacingOfA16BitStackFromItsTraceHeaders() throws Exception {
		File f = File.createTempFile("line_pstm_stack16", ".sgy");
		f.deleteOnExit();
		writeStack(f, 8, 200, 3, 0);

		ProcessType.initParameters(1, 1);
		postpDoc doc = new postpDoc();
		doc.open(f.getPath(), null);
		assertEquals(25f, doc.getDX(), 0f);
		assertEquals(1075f, doc.getRecX(3), 0f);
	}

	/** Saving the processed second half of an 8-trace line writes the headers of traces 5 to 8. */
	@Test
	public void savedTracesKeepTheHeadersOfTheirRange() throws Exception {
		File f = File.createTempFile("line_pstm_stack", ".sgy");
		File out = File.createTempFile("line_pstm_stack_out", ".sgy");
		f.deleteOnExit();
		out.deleteOnExit();
		writeStack(f, 8, 20);
		cgMemoryDataSource source = new cgMemoryDataSource(4, 20, 0);
		source.setSampleRate(0.004);

		assertTrue(new ProcessOneShotData().saveProcessedTrace(f.getPath(), out.getPath(),
				new cgMemoryReader(source), 4, 7));
		RandomAccessFile raf = new RandomAccessFile(out, "r");
		raf.seek(3600);
		assertEquals(5, raf.readInt());
		raf.close();
	}

	/**
	 * Datuming of a PSDM stack, its run started as Apply starts it once past the licence check:
	 * the output is written, and Apply, off from the click while the run goes on, is on again
	 * when it ends.
	 */
	@Test(timeout = 30000)
	public void datumingTurnsApplyBackOnWhenItEnds() throws Exception {
		System.loadLibrary("PrepLibC");
		File dir = java.nio.file.Files.createTempDirectory("postp_cdatum").toFile();
		File in = new File(dir, "line_psdm.sgy"), out = new File(dir, "line_postp_cdatum_psdm.sgy");
		writeStack(in, 8, 200);
		com.torvatec.FileNameManager.projectName = new File(dir, "line.prj").getPath();
		CDatumingDialog[] d = new CDatumingDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			d[0] = new CDatumingDialog(new JFrame(), 4);
			((FilePanel) d[0].getContentPane().getComponent(0)).setFileName(in.getPath());
			((FilePanel) d[0].getContentPane().getComponent(3)).setFileName(out.getPath());
		});
		AbstractButton apply = ClusterRun.button(d[0].getContentPane(), "Apply");
		SwingUtilities.invokeAndWait(() -> apply.setEnabled(false));
		d[0].new CDatumAppTask().start();
		assertEquals("Datuming has been finished.", ClusterRun.message(20));
		while (!apply.isEnabled())
			Thread.sleep(50);
		assertEquals(in.length(), out.length());
		d[0].dispose();
	}

	private static JDialog waitForDialog(String title) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	private static <T extends AbstractButton> T find(java.awt.Container c, Class<T> type, String text) {
		for (java.awt.Component k : c.getComponents()) {
			if (type.isInstance(k) && text.equals(((AbstractButton) k).getText()))
				return type.cast(k);
			if (k instanceof java.awt.Container) {
				T t = find((java.awt.Container) k, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** The view in a shown frame with the file opened and its first step plotted. */
	static postpView open(JFrame frame, String file) throws Exception {
		postpDoc doc = new postpDoc();
		postpView view = new postpView(doc, new StatusBar());
		frame.getContentPane().add(view);
		frame.setSize(900, 600);
		frame.setVisible(true);
		doc.open(file, frame);
		view.toolBar.onOffText();
		view.toolBar.getNextProcessButton().setEnabled(false);
		view.runNewPlot();
		waitFor(view.toolBar.getNextProcessButton());
		return view;
	}

	/** The task started by a step enables the step buttons again when it is done. */
	static void waitFor(JButton b) throws Exception {
		for (int i = 0; i < 600 && !b.isEnabled(); i++)
			Thread.sleep(100);
		assertTrue("step did not finish", b.isEnabled());
	}

	/** An IEEE-float stack: two reflections in noise, 4 ms sampling. */
	private static void writeStack(File f, int nt, int ns) throws Exception {
		writeStack(f, nt, ns, 5, 250);
	}

	/** The same stack in data format 5 (float) or 3 (16-bit), with the binary header's spacing. */
	private static void writeStack(File f, int nt, int ns, int format, int spacing) throws Exception {
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(0);
		raf.write(new byte[3600]);
		raf.seek(3216);
		raf.writeShort(4000);
		raf.writeShort(4000);
		raf.writeShort(ns);
		raf.writeShort(ns);
		raf.writeShort(format);
		raf.seek(3234);
		raf.writeShort(spacing);
		raf.seek(3600);
		java.util.Random r = new java.util.Random(1);
		for (int i = 0; i < nt; i++) {
			long p = raf.getFilePointer();
			raf.write(new byte[240]);
			raf.seek(p);
			raf.writeInt(i + 1);
			raf.seek(p + 8);
			raf.writeInt(1);
			raf.writeInt(i + 1);
			raf.seek(p + 20);
			raf.writeInt(i + 1);
			raf.seek(p + 0x50);
			raf.writeInt(1000 + 25 * i);
			raf.seek(p + 114);
			raf.writeShort(ns);
			raf.writeShort(4000);
			raf.seek(p + 240);
			for (int k = 0; k < ns; k++) {
				double t = k * 0.004;
				double a = Math.exp(-Math.pow((t - 0.3) / 0.01, 2))
						- 0.6 * Math.exp(-Math.pow((t - 0.5) / 0.01, 2)) + 0.05 * r.nextGaussian();
				if (format == 3)
					raf.writeShort((int) (a * 10000));
				else
					raf.writeFloat((float) a);
			}
		}
		raf.close();
	}
}
