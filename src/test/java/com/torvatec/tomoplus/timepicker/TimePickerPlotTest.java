package com.torvatec.tomoplus.timepicker;

import static org.junit.Assert.assertSame;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

/**
 * Opening a project whose relocation file (.loc) moves the first shot: the shot gather, with
 * more traces than the project has shots, is drawn in the picker.
 */
public class TimePickerPlotTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	@Test
	public void relocatedShotIsDrawn() throws Exception {
		File sgy = run.line("line.sgy");
		String prj = new File(run.getRoot(), "line.prj").getPath();
		TimePickerFrame frame = TimePickerFrame.createApp((String) null);
		NewProject np = new NewProject();
		np.addStatusListener(frame.app.view);
		np.createNewProject(frame, prj, sgy.getPath(), null, 0, TimePickerApp.is2DPick ? 2 : 3, 0);
		Files.write(new File(run.getRoot(), "line_relocation.loc").toPath(), Arrays.asList("1 0 0 0 30 40 0 1"));

		frame.app.open(prj, 0);

		assertSame(frame.app.view.tracesPanel, frame.app.view.plot.getParent());
	}
}
