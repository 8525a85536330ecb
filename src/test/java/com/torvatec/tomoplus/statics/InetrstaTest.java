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
 * "Interpolate Full Statics": stations of the full geometry keep the static of their own ID and
 * the others get the value interpolated in x between the stations of their kind.
 */
public class InetrstaTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	@Test
	public void missingStationsAreInterpolated() throws Exception {
		File sts = tmp.newFile("s.sts");
		Files.write(sts.toPath(), Arrays.asList("1 2", "1 0 0 -5", "101 10 0 -10", "103 30 0 -20"));
		File full = tmp.newFile("all.tt");
		Files.write(full.toPath(), Arrays.asList("1 1", "1 3", "0 0", "101 10 0 0", "102 20 0 0",
				"103 30 0 0"));
		File out = new File(tmp.getRoot(), "full.sts");

		assertEquals(0, new Inetrsta().Inetrsta_run(sts.getPath(), full.getPath(), out.getPath()));

		Statics2DFile f = new Statics2DFile(out, new Statics2DFileType(Statics2DFileType.TOMOPLUS));
		f.read();
		assertEquals(-5f, f.data1[0].y, 0f);
		assertEquals(3, f.data2.length);
		assertEquals(-10f, f.data2[0].y, 1e-4f);
		assertEquals(-15f, f.data2[1].y, 1e-4f);
		assertEquals(-20f, f.data2[2].y, 1e-4f);
	}
}
