package com.torvatec.thrustLine.deliv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.torvatec.FileNameManager;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DELIV's phase field rotates the displayed PSTM deliverable by a constant phase: typing 90 and
 * Enter turns a 12.5 Hz cosine into a sine on every trace of the section.
 */
public class PhaseProcessingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("ThrustLineLibC");
	}

	@Test
	public void ninetyDegreesTurnsCosineIntoSine() throws Exception {
		int ntr = 4, n = 400;
		float dt = 0.004f;
		File sgy = new File(tmp.getRoot(), "line_pstm.sgy");
		writeSection(sgy, ntr, n, dt);
		PrintWriter w = new PrintWriter(new File(tmp.getRoot(), "line_deliverable.txt"));
		for (int i = 0; i < delivApp.NUM_MODULES; i++)
			w.println(i == delivApp.PSTM ? sgy.getName() : "NONE");
		w.close();
		new FileNameManager(new JFrame(), tmp.getRoot().getPath() + "/");
		FileNameManager.projectName = new File(tmp.getRoot(), "line.prj").getPath();

		final delivApp app = new delivApp(FileNameManager.projectName);
		try {
			final delivButton buttons = (delivButton) field(app, "button");
			SwingUtilities.invokeAndWait(() -> buttons.getDelivButton(delivApp.PSTM).doClick());
			for (int i = 0; i < 100 && !buttons.phaseButton.isEnabled(); i++) Thread.sleep(100);
			TracePlot plot = null;
			for (int i = 0; i < 100 && (plot == null || field(plot, "mdsource") == null); i++) {
				Thread.sleep(100);
				plot = (TracePlot) field(app, "tpstmplot");
			}
			assertNotNull(plot);
			final TracePlot shown = plot;
			for (int i = 0; i < 100 && shown.getParent() == null; i++) Thread.sleep(100);

			SwingUtilities.invokeAndWait(() -> {
				buttons.phaseButton.setText("90");
				buttons.phaseButton.postActionEvent();
			});

			cgMemoryDataSource rotated = (cgMemoryDataSource) field(plot, "mdsource");
			// away from the trace ends, where the finite trace has its edge effects
			for (int k = 0; k < ntr; k++) {
				float[] s = rotated.getTraceData(k).getSamples();
				for (int i = 100; i < 300; i++)
					assertEquals(Math.sin(2 * Math.PI * 12.5 * i * dt), s[i], 0.01);
			}
		} finally {
			app.dispose();
		}
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A 12.5 Hz cosine on every trace, IEEE floats, x 25 m apart. */
	private static void writeSection(File f, int ntr, int ns, float dt) throws Exception {
		RandomAccessFile o = new RandomAccessFile(f, "rw");
		o.write(new byte[3600]);
		o.seek(3212);
		o.writeShort(ntr);
		o.seek(3216);
		o.writeShort((int) (dt * 1e6));
		o.seek(3220);
		o.writeShort(ns);
		o.seek(3224);
		o.writeShort(5);
		o.seek(3600);
		for (int i = 0; i < ntr; i++) {
			long p = o.getFilePointer();
			o.write(new byte[240]);
			o.seek(p);
			o.writeInt(i + 1);
			o.seek(p + 20);
			o.writeInt(i + 1);
			o.seek(p + 70);
			o.writeShort(1);
			o.writeShort(1);
			o.writeInt(1000 + 25 * i);
			o.seek(p + 114);
			o.writeShort(ns);
			o.writeShort((int) (dt * 1e6));
			o.seek(p + 240);
			for (int k = 0; k < ns; k++)
				o.writeFloat((float) Math.cos(2 * Math.PI * 12.5 * k * dt));
		}
		o.close();
	}
}
