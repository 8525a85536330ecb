package com.torvatec.segd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SEG-D viewer's read of one record in format 8048 (hexadecimal-exponent floats): one channel
 * set of one trace, 4 samples at 1 ms, gain multiplier -2 (sign bit set).
 */
public class SEGD2SEGYFastTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void format8048RecordGivesItsSamplesRangeAndGain() throws Exception {
		File f = record(tmp);

		SEGD2SEGYFast reader = new SEGD2SEGYFast(null, false);
		assertNull(reader.readSegd(f.getPath()));
		assertArrayEquals(new float[] {1f, -2f, 0.5f, 0f}, reader.header.traces[0], 0f);
		assertEquals(-2f, reader.header.minAmp, 0f);
		assertEquals(1f, reader.header.maxAmp, 0f);
		assertEquals(0.25f, reader.header.channelGain, 0f);
	}

	/** The record above, written to shot.segd in the folder. */
	static File record(TemporaryFolder tmp) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(32 + 32 + 20 + 16);
		b.put(2, (byte) 0x80).put(3, (byte) 0x48).put(22, (byte) 0x10).put(27, (byte) 1).put(28, (byte) 1);
		b.put(32, (byte) 1).put(33, (byte) 1).put(37, (byte) 2).put(39, (byte) 0x88).put(41, (byte) 1)
				.put(42, (byte) 0x10).put(43, (byte) 1);
		b.put(66, (byte) 1).put(67, (byte) 1).put(69, (byte) 1);
		b.putInt(84, 0x41100000).putInt(88, 0xC1200000).putInt(92, 0x40800000).putInt(96, 0);
		File f = tmp.newFile("shot.segd");
		Files.write(f.toPath(), b.array());
		return f;
	}
}
