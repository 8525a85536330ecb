package com.torvatec.thrustLine.depthm;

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
 * POSTDM: a flat reflector at 0.4 s in a 2000 m/s model migrates to 400 m depth with its
 * amplitude; the depth SEG-Y holds Max Migration Output / DZ + 1 samples and dz*1000 as its
 * sample interval, and getStatus() is 0 after the run.
 */
public class depthmAppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("ThrustLineLibC");
	}

	@Test
	public void flatReflectorMigratesToItsDepth() throws Exception {
		int ntr = 64, ns = 200;
		File in = tmp.newFile("line_demig.sgy"), vel = tmp.newFile("line_velmod.mdl");
		File out = new File(tmp.getRoot(), "line_depthm.sgy");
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
		PrintWriter w = new PrintWriter(vel);
		w.println("64 101 10 10 0 0 1");
		for (int i = 0; i < 64 * 101; i++) w.println("2000");
		w.close();

		depthmApp app = new depthmApp();
		int status = app.runTask(in.getPath(), vel.getPath(), out.getPath(), 0, 60, 0, 10, 1,
				1000, 800, 5, 0, 0);

		assertEquals(0, status);
		RandomAccessFile f = new RandomAccessFile(out, "r");
		f.seek(3216);
		assertEquals(5000, f.readUnsignedShort());
		f.seek(3220);
		assertEquals(161, f.readUnsignedShort());
		int best = 0;
		float peak = 0;
		f.seek(3600 + 32L * (240 + 4 * 161) + 240);
		for (int k = 0; k < 161; k++) {
			float v = f.readFloat();
			if (Math.abs(v) > Math.abs(peak)) { peak = v; best = k; }
		}
		f.close();
		assertEquals(400f, best * 5f, 0f);
		assertEquals(1f, peak, 0.05f);
	}
}
