package com.torvatec.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SEGY headers from an XPS file: the traces of the shots listed in the .xps file are written to
 * the output with their CDP and receiver station.
 */
public class XPSsgyModifierTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Three traces of 2 samples, shots (FFID) 1, 2 and 3, each trace number 1. */
	private static byte[] segy() {
		ByteBuffer b = ByteBuffer.allocate(3600 + 3 * 248);
		b.putShort(3220, (short) 2);
		for (int t = 0; t < 3; t++) {
			b.putInt(3600 + t * 248 + 8, t + 1);
			b.putInt(3600 + t * 248 + 12, 1);
		}
		return b.array();
	}

	/** Runs OK as the button does, answering each message it shows. */
	private static void ok(XPSsgyModifier m, String sgyIn, String xps, String sgyOut) throws Exception {
		String[][] text = { { "_inSgyField", sgyIn }, { "_xpsField", xps }, { "_headerCountField", "0" }, { "_outSgyField", sgyOut } };
		for (String[] v : text) {
			Field f = XPSsgyModifier.class.getDeclaredField(v[0]);
			f.setAccessible(true);
			((JTextField) f.get(m)).setText(v[1]);
		}
		ClusterRun.answer(m, "ok");
		Field f = XPSsgyModifier.class.getDeclaredField("_f");
		f.setAccessible(true);
		((JDialog) f.get(m)).dispose();
	}

	/** An output file left from an earlier run with more traces ends after the traces written now. */
	@Test
	public void earlierLongerOutputIsCut() throws Exception {
		byte[] in = segy();
		File sgy = tmp.newFile("in.sgy");
		Files.write(sgy.toPath(), in);
		File out = tmp.newFile("out.sgy");
		Files.write(out.toPath(), in);
		File xps = tmp.newFile("shots.xps");
		Files.write(xps.toPath(), String.format("X%10d%26d%5d%4d%25d%8d\n", 2, 7, 1, 1, 100, 200).getBytes());

		ok(new XPSsgyModifier(null), sgy.getPath(), xps.getPath(), out.getPath());

		byte[] written = Files.readAllBytes(out.toPath());
		assertEquals(3600 + 248, written.length);
		ByteBuffer trace = ByteBuffer.wrap(Arrays.copyOfRange(written, 3600, 3600 + 248));
		assertArrayEquals(new int[] { 2, 7, 100 }, new int[] { trace.getInt(8), trace.getInt(180), trace.getInt(184) });
	}
}
