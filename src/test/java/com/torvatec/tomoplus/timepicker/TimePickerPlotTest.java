package com.torvatec.tomoplus.timepicker;

import static org.junit.Assert.assertSame;

import com.torvatec.FileNameManager;

import java.awt.Window;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Opening a project whose relocation file (.loc) moves the first shot: the shot gather, with
 * more traces than the project has shots, is drawn in the picker.
 */
public class TimePickerPlotTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	@Test
	public void relocatedShotIsDrawn() throws Exception {
		File sgy = new File(tmp.getRoot(), "line.sgy");
		writeShots(sgy, 2, 6, 50);
		String prj = new File(tmp.getRoot(), "line.prj").getPath();
		new FileNameManager(new JFrame(), tmp.getRoot().getPath() + "/");
		TimePickerFrame frame = TimePickerFrame.createApp((String) null);
		try {
			NewProject np = new NewProject();
			np.addStatusListener(frame.app.view);
			np.createNewProject(frame, prj, sgy.getPath(), null, 0, TimePickerApp.is2DPick ? 2 : 3, 0);
			Files.write(new File(tmp.getRoot(), "line_relocation.loc").toPath(), Arrays.asList("1 0 0 0 30 40 0 1"));

			frame.app.open(prj, 0);

			assertSame(frame.app.view.tracesPanel, frame.app.view.plot.getParent());
		} finally {
			for (Window w : Window.getWindows()) w.dispose();
		}
	}

	/** ns shots 50 m apart, nr receivers 25 m apart behind each, nt samples of 2 ms. */
	private static void writeShots(File f, int ns, int nr, int nt) throws Exception {
		try (RandomAccessFile o = new RandomAccessFile(f, "rw")) {
			o.setLength(3600 + ns * nr * (240 + 4L * nt));
			o.seek(3212);
			o.writeShort(nr);
			o.seek(3216);
			o.writeShort(2000);
			o.writeShort(0);
			o.writeShort(nt);
			o.writeShort(0);
			o.writeShort(5);
			o.seek(3254);
			o.writeShort(1);
			for (int s = 0; s < ns; s++)
				for (int r = 0; r < nr; r++) {
					long p = 3600 + (s * nr + r) * (240 + 4L * nt);
					int sx = 50 * s, rx = sx + 25 * (r + 1);
					o.seek(p);
					o.writeInt(s * nr + r + 1);
					o.writeInt(s * nr + r + 1);
					o.writeInt(s + 1);
					o.writeInt(rx / 25 + 1);
					o.seek(p + 28);
					o.writeShort(1);
					o.seek(p + 36);
					o.writeInt(rx - sx);
					o.seek(p + 68);
					o.writeShort(1);
					o.writeShort(1);
					o.writeInt(sx);
					o.writeInt(0);
					o.writeInt(rx);
					o.seek(p + 114);
					o.writeShort(nt);
					o.writeShort(2000);
					o.seek(p + 240 + 4 * (10 + r));
					o.writeFloat(1f);
				}
		}
	}
}
