package com.torvatec.thrustLine.demig;

import static org.junit.Assert.assertEquals;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DEMIG from a time image: a flat reflector at 0.4 s demigrated with a 2000 m/s RMS field comes
 * back at 0.4 s with its amplitude, in a section of the image's size, and getStatus() is 0.
 */
public class demigAppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("ThrustLineLibC");
	}

	@Test
	public void flatReflectorComesBackAtItsTime() throws Exception {
		int ntr = 64, ns = 200;
		File in = tmp.newFile("line_pstm.sgy"), vel = tmp.newFile("line_rmsvel.mdl");
		File out = new File(tmp.getRoot(), "line_demig.sgy");
		DataOutputStream o = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(in)));
		byte[] head = new byte[3600];
		head[3216] = (byte) (4000 >> 8); head[3217] = (byte) (4000 & 0xff);
		head[3221] = (byte) ns; head[3225] = 5;
		o.write(head);
		for (int i = 0; i < ntr; i++) {
			byte[] th = new byte[240];
			th[71] = 1;
			th[74] = (byte) (i * 10 >> 8); th[75] = (byte) (i * 10);
			o.write(th);
			for (int k = 0; k < ns; k++) {
				double t = (k - 100) * 0.004 * 40;
				o.writeFloat((float) ((1 - 2 * t * t) * Math.exp(-t * t)));
			}
		}
		o.close();
		// RMS field over time: rows 4 ms apart (in s)
		PrintWriter w = new PrintWriter(vel);
		w.println("64 200 10 0.004 0 0 1");
		for (int i = 0; i < 64 * 200; i++) w.println("2000");
		w.close();

		demigApp app = new demigApp();
		int status = app.runTask(in.getPath(), null, vel.getPath(), out.getPath(), 0, 60, 0, 10, 1,
				0, 0, 0, 0, 0);

		assertEquals(0, status);
		RandomAccessFile f = new RandomAccessFile(out, "r");
		assertEquals(3600 + ntr * (240 + 4 * ns), f.length());
		int best = 0;
		float peak = 0;
		f.seek(3600 + 32L * (240 + 4 * ns) + 240);
		for (int k = 0; k < ns; k++) {
			float v = f.readFloat();
			if (Math.abs(v) > Math.abs(peak)) { peak = v; best = k; }
		}
		f.close();
		assertEquals(100, best);
		assertEquals(1f, peak, 0.1f);
	}
}
