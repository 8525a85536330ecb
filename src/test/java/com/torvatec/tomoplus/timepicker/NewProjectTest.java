package com.torvatec.tomoplus.timepicker;

import static org.junit.Assert.assertEquals;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

/**
 * A new project from a line recorded by a single receiver (one trace per shot, all at the same
 * offset) builds, and its offset index puts the six traces into one bin.
 */
public class NewProjectTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	@Test
	public void lineOfOneReceiverBuilds() throws Exception {
		byte[] line = Files.readAllBytes(run.line("line24.sgy").toPath());
		int len = 240 + 251 * 4;
		File sgy = new File(run.getRoot(), "line.sgy");
		try (FileOutputStream o = new FileOutputStream(sgy)) {
			o.write(line, 0, 3600);
			for (int s = 0; s < 6; s++)
				o.write(line, 3600 + s * 24 * len, len);
		}
		String prj = new File(run.getRoot(), "line.prj").getPath();

		TimePickerPlotTest.newProject(prj, sgy);

		try (RandomAccessFile f = new RandomAccessFile(new File(run.getRoot(), "line.offset"), "r")) {
			f.seek(20);
			assertEquals(6, f.readInt());
		}
	}
}
