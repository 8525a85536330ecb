package com.torvatec.tomoplus.statics;

import static org.junit.Assert.assertEquals;

import com.torvatec.format.Statics2DFile;
import com.torvatec.format.Statics2DFileType;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tomostatics to a floating datum: the datum file is both the intermediate and the final datum,
 * so a station's static is minus the time through the model down to it (in s for time unit 1).
 */
public class StaticsDownTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	@Test
	public void staticsReachTheFloatingDatum() throws Exception {
		File model = tmp.newFile("m.mdl");
		Files.write(model.toPath(), Arrays.asList("3 2 10 0 0 1", "500 500 500", "1000 1000 1000"));
		File geom = tmp.newFile("g.tt");
		Files.write(geom.toPath(), Arrays.asList("1 1", "1 1", "0 0", "101 30 0 0.05"));
		File datum = tmp.newFile("float.dat");
		Files.write(datum.toPath(), Arrays.asList("0 5", "30 15"));
		File out = new File(tmp.getRoot(), "down.sts");

		int ierr = new StaticsDown().run(model.getPath(), geom.getPath(), 1, 0f, datum.getPath(),
				out.getPath(), 1, 1);
		assertEquals(StaticsApp.getErrorMessage(), 0, ierr);

		Statics2DFile f = new Statics2DFile(out, new Statics2DFileType(Statics2DFileType.TOMOPLUS));
		f.read();
		assertEquals(-5f / 500, f.data1[0].y, 1e-6f);
		// datum at 15: 10 m at 500 m/s, 5 m at 1000 m/s
		assertEquals(-(10f / 500 + 5f / 1000), f.data2[0].y, 1e-6f);
		assertEquals(-15f, f.data2[0].d2, 0f);
	}
}
