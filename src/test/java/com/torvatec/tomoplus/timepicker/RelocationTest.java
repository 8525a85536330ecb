package com.torvatec.tomoplus.timepicker;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * "Relocate All Picked Shots": a shot recorded at (0, 0) whose direct arrivals fit a source at
 * (30, 40) is moved there in the .loc file that the shot map loads; a shot whose picks fit
 * nowhere within the misfit keeps its place.
 */
public class RelocationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	@Test
	public void shotMovesToWhereItsPicksFit() throws Exception {
		File gtt = tmp.newFile("line_relocation.gtt");
		float[][] rec = {{100, 0}, {0, 100}, {-100, 0}, {0, -100}, {70, 70}};
		try (RandomAccessFile f = new RandomAccessFile(gtt, "rw")) {
			f.writeInt(2);
			f.writeInt(rec.length);
			f.seek(100);
			for (int s = 0; s < 2; s++) {
				f.writeInt(7 + s);
				f.writeInt(rec.length);
				f.writeFloat(0f);
				f.writeFloat(0f);
				f.writeFloat(10f);
				f.writeFloat(0f);
				for (int k = 0; k < rec.length; k++) {
					double d = Math.hypot(rec[k][0] - 30, rec[k][1] - 40);
					f.writeInt(200 + k);
					f.writeFloat(rec[k][0]);
					f.writeFloat(rec[k][1]);
					f.writeFloat(10f);
					f.writeFloat(0f);
					// the second shot's picks scatter by +-30 ms
					f.writeFloat((float) (d / 1000 + (s == 1 ? 0.03 * (k % 2 == 0 ? 1 : -1) : 0)));
				}
			}
		}
		File loc = new File(tmp.getRoot(), "line_relocation.loc");

		new Relocation().geomall(gtt.getPath(), loc.getPath(), 1000f, 5f);

		String[] a = Files.readAllLines(loc.toPath()).get(0).split(" ");
		assertEquals("7", a[0]);
		assertEquals(30f, Float.parseFloat(a[4]), 0.01f);
		assertEquals(40f, Float.parseFloat(a[5]), 0.01f);
		assertEquals(-10f, Float.parseFloat(a[6]), 0f);
		assertEquals("1", a[7]);
		String[] b = Files.readAllLines(loc.toPath()).get(1).split(" ");
		assertEquals("0", b[7]);
		assertEquals(0f, Float.parseFloat(b[4]), 0f);
	}
}
