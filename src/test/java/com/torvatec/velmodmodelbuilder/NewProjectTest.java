package com.torvatec.velmodmodelbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

/**
 * Tomo Model Builder ▸ Build Volume SEGY, right side, on a line whose last shot was recorded by a
 * single trace: the CSG file holds every shot, that last one too; on a line of IBM float samples
 * the CSG file holds them as the IEEE floats its header declares.
 */
public class NewProjectTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@Test
	public void lastShotOfOneTraceIsWritten() throws Exception {
		byte[] line = Files.readAllBytes(run.line("line3.sgy", 3).toPath());
		int len = 240 + 251 * 4;
		File sgy = new File(run.getRoot(), "line.sgy");
		try (FileOutputStream o = new FileOutputStream(sgy)) {
			o.write(line, 0, 3600 + 49 * len); // shots 1 and 2 of 24 traces, then shot 3's first
		}
		File csg = new File(run.getRoot(), "line_volume_right_csg.sgy");
		File cog = new File(run.getRoot(), "line_volume_right_cog.sgy");
		assertNull(build(sgy, csg, cog));

		try (RandomAccessFile f = new RandomAccessFile(csg, "r")) {
			f.seek(3232);
			assertEquals(3, f.readShort());
			assertEquals(3600 + 3 * 24 * len, f.length()); // 24 offset bins a shot
		}
	}

	@Test
	public void ibmSamplesAreWrittenAsIeeeFloats() throws Exception {
		File sgy = run.line("line.sgy", 1);
		int len = 240 + 251 * 4;
		byte[] line = Files.readAllBytes(sgy.toPath());
		ByteBuffer b = ByteBuffer.wrap(line).putShort(3224, (short) 1);
		for (int k = 3600; k < line.length; k += len)
			for (int i = 240; i < len; i += 4)
				b.putInt(k + i, 0x41100000); // 1.0 as an IBM float
		Files.write(sgy.toPath(), line);
		File csg = new File(run.getRoot(), "line_volume_right_csg.sgy");
		assertNull(build(sgy, csg, new File(run.getRoot(), "line_volume_right_cog.sgy")));

		try (RandomAccessFile f = new RandomAccessFile(csg, "r")) {
			f.seek(3224);
			assertEquals(5, f.readShort());
			f.seek(3600 + len + 240); // bin 1, offset 25: the first trace
			assertEquals(1f, f.readFloat(), 0f);
		}
	}

	/** Builds the right side's CSG and COG files of sgy, offsets 0 to 600 by 25, as the dialog does. */
	private static String build(File sgy, File csg, File cog) {
		NewProject project = new NewProject(sgy.getPath(), null, csg.getPath(), cog.getPath(), 0, 600, 25, 2);
		project.addListener(new NewProject.Listener() {
			public void setProgressBar(float f, String s) {
			}

			public void setProgressBar(float f) {
			}
		});
		return project.run();
	}
}
