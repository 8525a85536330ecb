/*
 * Runs three parts of post-processing on inputs each test builds for itself: the outside mute
 * applied directly to a ten-sample trace through inline ProcessingArgs, a POSTP parameter file
 * that makes outside_mute the next process type, and saveProcessedTrace copying the headers of a
 * chosen trace range.
 */
package com.torvatec.thrustLine.postprocess;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.Test;

import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;

/**
 * Post-processing flow: the parameter file's processes and the outside mute applied to a trace.
 */
public class PostprocessFlowTest {

	@Test
	public void outsideMuteOfShortTraceZeroesUpToMuteTime() {
		float[] trace = new float[10];
		Arrays.fill(trace, 1f);
		// Ten samples at rate 2 with a mute time of 10 put the edge at 10 / 2 = 5, so the asserts
		// expect index 5 zeroed and index 6 left at 1.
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
		// The file holds only the mute block, so the first step the flow moves to has to be the
		// outside mute.
		flow.setNextType();

		assertEquals(ProcessType.outside_mute, flow.type);
	}

	/** Saving the processed traces 5 to 8 of a line writes those traces' headers with them. */
	@Test
	public void savedTracesKeepTheHeadersOfTheirRange() throws Exception {
		File in = File.createTempFile("line", ".sgy"), out = File.createTempFile("line_out", ".sgy");
		in.deleteOnExit();
		out.deleteOnExit();
		RandomAccessFile raf = new RandomAccessFile(in, "rw");
		// Each trace is a 240-byte header plus 10 four-byte samples; only its first int, the
		// sequence number i + 1, and the sample count at byte 114 are set.
		raf.setLength(3600 + 8 * (240 + 4 * 10));
		for (int i = 0; i < 8; i++) {
			raf.seek(3600 + i * (240 + 4 * 10));
			raf.writeInt(i + 1);
			raf.seek(3600 + i * (240 + 4 * 10) + 114);
			raf.writeShort(10);
		}
		raf.close();
		cgMemoryDataSource source = new cgMemoryDataSource(4, 10, 0);
		source.setSampleRate(0.004);

		// Indices 4 to 7 pick the fifth to eighth traces, so the first output trace header must
		// carry sequence number 5.
		assertTrue(new ProcessOneShotData().saveProcessedTrace(in.getPath(), out.getPath(),
				new cgMemoryReader(source), 4, 7));
		raf = new RandomAccessFile(out, "r");
		raf.seek(3600);
		assertEquals(5, raf.readInt());
		raf.close();
	}
}
