package com.torvatec.prep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PREP's step preview runs step N of the _prep.par flow on the gather: a step the flow does not
 * have fails. (The MuteOutside step's preview is checked through the view in PrepMuteTest.)
 * A value edited in the step panel is saved into that step's block of the flow.
 */
public class ProcessFunctionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final int NR = 4, NT = 100;
	private static final float DT = 0.004f;
	private File par;
	private byte[] traces;

	@BeforeClass
	public static void load() {
		System.loadLibrary("PrepLibC");
	}

	@Before
	public void makeGatherAndFlow() throws Exception {
		traces = new byte[NR * (240 + 4 * NT)];
		ByteBuffer b = ByteBuffer.wrap(traces);
		for (int i = 0; i < NR; i++) {
			int p = i * (240 + 4 * NT);
			b.putInt(p + 8, 7);
			for (int k = 0; k < NT; k++) b.putFloat(p + 240 + 4 * k, 1f);
		}
		File mute = tmp.newFile("line_prep.mute");
		DataOutputStream m = new DataOutputStream(new FileOutputStream(mute));
		m.writeInt(1);
		m.writeInt(7); m.writeFloat(0); m.writeFloat(0); m.writeFloat(0); m.writeInt(NR);
		for (int i = 0; i < NR; i++) {
			m.writeFloat(100 * i); m.writeFloat((40 + 20 * i) / 1000f);
			m.writeFloat(-1000); m.writeFloat(-1000); m.writeFloat(-1000);
		}
		m.close();
		par = tmp.newFile("line_prep.par");
		PrintWriter w = new PrintWriter(par);
		w.println("NUM_FUNCTIONS=1=line");
		w.println();
		w.println("$PREP");
		w.println("<T>Pre-Processing Sequence</T>");
		w.println("#Input mute File [B,mute]");
		w.println(mute.getPath());
		w.println("#Prestack Gather Index (Starting at byte 1: 9=Shot 13=Receiver) [I1]");
		w.println("9");
		w.println("&PREP");
		w.println();
		w.println("$MuteOutside");
		w.println("<T>Outside Mute</T>");
		w.println("&MuteOutside");
		w.close();
	}

	@Test
	public void stepMissingFromFlowFails() {
		assertNotEquals(0, new ProcessFunction().run(par.getPath(), 2, 0, NR, NT, DT, traces,
				new byte[3600]));
	}

	@Test
	public void editedValueIsSavedIntoItsStepPastADisabledOne() throws Exception {
		// A function disabled in the flow editor is saved as a "$[AGC]" block, which is no step.
		Files.write(par.toPath(), ("NUM_FUNCTIONS=2=1\n\n$PREP\n&PREP\n\n$[AGC]\n#Window Length (ms) [I1]\n"
				+ "500\n&[AGC]\n\n$AGC\n#Window Length (ms) [I1]\n500\n&AGC\n").getBytes());
		ProcessType pt = new ProcessType(new ProcessType.Listener() {
			public void updateSegyTracePlot() {}
			public java.awt.Frame getFrame() { return null; }
			public void clearQcPlot() {}
			public boolean getTestMode() { return false; }
			public String getCachedName(int index) { return new File(tmp.getRoot(), index + ".tmp").getPath(); }
		});
		pt.loadProcessParameters(par.getPath(), 0);
		pt.nextProcess();
		JTextField field = ClusterRun.find(pt.mainPanel, JTextField.class);
		field.setText("250");
		field.postActionEvent();
		List<String> lines = Files.readAllLines(par.toPath());
		assertEquals("500", lines.get(lines.indexOf("$[AGC]") + 2).trim());
		assertEquals("250", lines.get(lines.indexOf("$AGC") + 2).trim());
	}
}
