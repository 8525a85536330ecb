package com.torvatec.thrustLine.postprocess;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;

import org.junit.Test;

/**
 * Post-processing flow: the parameter file's processes and the outside mute applied to a trace.
 */
public class PostprocessFlowTest {

	@Test
	public void outsideMuteOfShortTraceZeroesUpToMuteTime() {
		float[] trace = new float[10];
		Arrays.fill(trace, 1f);
		ProcessingArgs args = new ProcessingArgs() {
			public int getNumberOfSamples() { return 10; }
			public float getSampleRate() { return 2f; }
			public int getParameterInt() { return 0; }
			public float getParameterFloat() { return 10f; }
			public Object getParameterObject() { return null; }
		};

		float[] out = new ProcessOutMute("MUTEOUTSIDE").process(trace, args);

		assertEquals(0f, out[5], 0f);
		assertEquals(1f, out[6], 0f);
	}

	@Test
	public void outsideMuteInParameterFileIsOutsideMute() throws Exception {
		File file = File.createTempFile("flow", "_postp.par");
		file.deleteOnExit();
		PrintWriter pw = new PrintWriter(file);
		pw.println("&POSTP");
		pw.println("$MUTEOUTSIDE");
		pw.println("#Mute time");
		pw.println("0.5");
		pw.println("&END");
		pw.close();
		ProcessType flow = new ProcessType();

		flow.loadParameters(file.getPath());
		flow.setNextType();

		assertEquals(ProcessType.outside_mute, flow.type);
	}
}
