/*
 * Checks a tomo-refraction statics run on a two-layer model with one shot and two picks. The
 * private run method is invoked by reflection with the constructor's arguments plus explicit
 * forward and backward output paths, and its error code is checked before any file is read. The
 * statics are compared with the vertical time through the model. The forward times are compared
 * with two layer delays plus offset over the lower velocity, and the backward times with the picks
 * plus the statics.
 */
package com.torvatec.tomoplus.statics;

import static org.junit.Assert.assertEquals;

import com.torvatec.format.Statics2DFile;
import com.torvatec.format.Statics2DFileType;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tomo-refraction statics: statics of the full geometry through the model, the modelled
 * head-wave times in _fwd.tt and the picks with the statics applied in _bwd.tt. The native is
 * called as the tomorefr thread calls it, without the thread's message dialogs.
 */
public class tomorefrTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	@Test
	public void staticsAndForwardTimes() throws Exception {
		// 500 m/s down to z 10, 2000 m/s below
		File model = tmp.newFile("m.mdl");
		Files.write(model.toPath(), Arrays.asList("5 6 10 5 0 0 1", "500 500 500 500 500",
				"500 500 500 500 500", "2000 2000 2000 2000 2000", "2000 2000 2000 2000 2000",
				"2000 2000 2000 2000 2000", "2000 2000 2000 2000 2000"));
		File refr = tmp.newFile("refr.tt");
		Files.write(refr.toPath(), Arrays.asList("1 1", "1 2", "0 0", "101 10 0 0.045", "102 30 0 0.055"));
		String dir = tmp.getRoot().getPath();
		tomorefr runner = new tomorefr(null, null, model.getPath(), refr.getPath(), refr.getPath(),
				dir + "/r.sts", 1500f, 1, 1, null, null, 10f, 0f, 2000f, 0);
		// getDeclaredMethod needs the exact parameter list, with primitives given as float.class
		// and int.class, or it throws NoSuchMethodException.
		Method run = tomorefr.class.getDeclaredMethod("run", String.class, String.class, String.class,
				String.class, String.class, String.class, float.class, int.class, int.class,
				String.class, String.class, float.class, float.class, float.class, int.class);
		run.setAccessible(true);

		int ierr = (Integer) run.invoke(runner, model.getPath(), refr.getPath(), refr.getPath(),
				dir + "/r.sts", dir + "/refr_fwd.tt", dir + "/refr_bwd.tt", 1500f, 1, 1, null, null,
				10f, 0f, 2000f, 0);
		assertEquals(tomorefr.getErrorMessage(), 0, ierr);

		// -10/500 + 10/2000 s = -15 ms
		Statics2DFile f = new Statics2DFile(new File(dir, "r.sts"), new Statics2DFileType(Statics2DFileType.TOMOPLUS));
		f.read();
		assertEquals(-15f, f.data1[0].y, 1e-4f);
		assertEquals(-15f, f.data2[1].y, 1e-4f);

		// two delays 10 * sqrt(1/500^2 - 1/2000^2) plus offset / 2000
		double delay = 10 * Math.sqrt(1.0 / (500 * 500) - 1.0 / (2000 * 2000));
		List<String> fwd = Files.readAllLines(new File(dir, "refr_fwd.tt").toPath());
		// The time is field 3 of row 3. 1/500^2 - 1/2000^2 = 3.75e-6 gives a delay of about
		// 0.019365 s, so the receiver at offset 10 expects about 0.03873 + 0.005 = 0.04373 s.
		assertEquals(2 * delay + 10 / 2000.0, Double.parseDouble(fwd.get(3).split(" ")[3]), 1e-6);
		assertEquals(2 * delay + 30 / 2000.0, Double.parseDouble(fwd.get(4).split(" ")[3]), 1e-6);
		List<String> bwd = Files.readAllLines(new File(dir, "refr_bwd.tt").toPath());
		// The first pick of 0.045 s, with the shot and receiver statics of -15 ms each added,
		// gives 0.015 s.
		assertEquals(0.045 - 0.030, Double.parseDouble(bwd.get(3).split(" ")[3]), 1e-6);
	}
}
