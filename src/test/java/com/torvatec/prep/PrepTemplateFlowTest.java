package com.torvatec.prep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The flow editor builds _prep.par from the installation's function lists: each listed function's
 * template is read and written back as a block (AlgPro), and the PREP engine runs every step of
 * that flow on a gather. AGC turns a constant trace of amplitude 2 into amplitude 1. A comment
 * of several lines typed into a block is written back whole.
 */
public class PrepTemplateFlowTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final int NR = 3, NT = 250;
	private static final float DT = 0.004f;

	@BeforeClass
	public static void load() {
		System.loadLibrary("PrepLibC");
	}

	@Test
	public void everyListedFunctionRunsFromItsTemplate() throws Exception {
		String home = System.getenv("THRUSTLINE_HOME") != null ? System.getenv("THRUSTLINE_HOME") : "target/thrustline/";
		File dir = new File(home, "prep");
		File par = tmp.newFile("line_prep.par");
		StringWriter flow = new StringWriter();
		PrintWriter w = new PrintWriter(flow);
		w.println("$PREP");
		w.println("#Input mute File [B,mute]");
		w.println(new File(tmp.getRoot(), "line_prep.mute").getPath());
		w.println("#Prestack Gather Index (Starting at byte 1: 9=Shot 13=Receiver) [I1]");
		w.println("9");
		w.println("&PREP");
		w.println();
		int n = 0, agc = 0;
		for (String list : new String[] { "standard.list", "expand.list" })
			for (String name : Files.readAllLines(new File(dir, list).toPath())) {
				new AlgPro(null, null, new File(dir, name + ".par"), par.getPath()).save(w);
				w.println();
				n++;
				if (name.equals("AGC")) agc = n;
			}
		w.close();
		Files.write(par.toPath(), ("NUM_FUNCTIONS=" + n + "=1\n\n" + flow).getBytes());

		byte[] traces = new byte[NR * (240 + 4 * NT)];
		ByteBuffer b = ByteBuffer.wrap(traces);
		for (int i = 0; i < NR; i++) {
			b.putInt(i * (240 + 4 * NT) + 8, 1);
			b.putInt(i * (240 + 4 * NT) + 36, 100 * i);
			for (int k = 0; k < NT; k++) b.putFloat(i * (240 + 4 * NT) + 240 + 4 * k, 2f);
		}
		ProcessFunction pf = new ProcessFunction();
		for (int step = 1; step <= n; step++)
			assertEquals("step " + step, 0, pf.run(par.getPath(), step, 0, NR, NT, DT, traces, new byte[3600]));

		pf.run(par.getPath(), agc, 0, NR, NT, DT, traces, new byte[3600]);
		assertEquals(1f, ByteBuffer.wrap(pf.getTraces()).getFloat(240 + 4 * NT / 2), 1e-5f);
	}

	@Test
	public void commentOfSeveralLinesIsWrittenBackWhole() {
		String[] block = { "$AGC", "<T>Automatic Gain Control</T>", "<MC>first line", "second line</MC>",
				"#Window Length (ms) [I1]", "500 ", "&AGC" };
		StringWriter out = new StringWriter();
		PrintWriter w = new PrintWriter(out);
		new AlgPro(null, null, new LinkedList<String>(Arrays.asList(block)), "line_prep.par").save(w);
		w.close();
		assertArrayEquals(block, out.toString().split("\\R"));
	}
}
