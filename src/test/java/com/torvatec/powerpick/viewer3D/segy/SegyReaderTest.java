/*
 * Builds tiny SEG-Y files of three traces by four samples, as two-byte integers or as floats, and
 * checks the reader's trace count, samples, sequence id and amplitude extremes.
 */
package com.torvatec.powerpick.viewer3D.segy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The 3-D viewer's SEG-Y reader: trace n, sample s holds -(10 n + s + 1).
 */
public class SegyReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final int NT = 3, NS = 4;

	/**
	 * The binary header starts at byte 3216 with a 4000 µs sample interval, then NS samples at
	 * 3220 and the format code at 3224; 374 zero bytes pad it to 3600.
	 */
	private SegyReader write(int format) throws Exception {
		File f = tmp.newFile("v" + format + ".sgy");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
		out.write(new byte[3216]);
		out.writeShort(4000);
		out.writeShort(0);
		out.writeShort(NS);
		out.writeShort(0);
		out.writeShort(format);
		out.write(new byte[400 - 26]);
		for (int t = 0; t < NT; t++) {
			// Only the trace sequence number, t + 1, is set; the other 236 header bytes stay zero.
			out.writeInt(t + 1);
			out.write(new byte[236]);
			for (int s = 0; s < NS; s++) {
				// Format code 3 stores two-byte integers, and any other code stores four-byte
				// floats.
				if (format == 3)
					out.writeShort(-(10 * t + s + 1));
				else
					out.writeFloat(-(10 * t + s + 1));
			}
		}
		out.close();
		return new SegyReader(f);
	}

	@Test
	public void twoByteSamplesAreRead() throws Exception {
		SegyReader reader = write(3);
		assertEquals(NT, reader.getMetaData().getNumberOfTraces());
		TraceData trace = new TraceData();
		// Trace index 2 is the third trace, so its samples are -(20 + s + 1), or -21 to -24, and
		// its sequence id is 3.
		reader.readTrace(2, null, trace);
		assertArrayEquals(new float[] {-21, -22, -23, -24}, trace.getSamples(), 0f);
		assertEquals(3, trace.getSequenceId());
	}

	@Test
	public void maximumOfNegativeSamplesIsTheLargest() throws Exception {
		SeismicMetaData meta = write(5).getMetaData();
		// All samples are negative, so the maximum is -1 (trace 0, sample 0) and the minimum is
		// -24 (trace 2, sample 3).
		assertEquals(-1f, meta.getMaximumAmplitude(), 0f);
		assertEquals(-24f, meta.getMinimumAmplitude(), 0f);
	}
}
