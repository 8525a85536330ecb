package com.torvatec.tomoplus.timepicker;

import static org.junit.Assert.assertEquals;

import com.torvatec.segy.ShotReceiverReader;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

/**
 * Saving geometry from the project's _all.3dtt, where one shot of the file is not in the
 * project: the shot geometry file lists the other five, and the grid model reads them back.
 */
public class BuildGeometryFromTraveltimeTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	@Test
	public void shotGeometryReadsBackWithoutTheUnknownShot() throws Exception {
		String prj = new File(run.getRoot(), "line.prj").getPath();
		TimePickerFrame frame = TimePickerPlotTest.newProject(prj, run.line("line.sgy"));
		frame.app.open(prj, 0);
		TimePickerDoc doc = frame.app.view.doc;
		StringBuilder tt = new StringBuilder("6 1\n");
		for (int s = 1; s <= 6; s++)
			tt.append(s == 6 ? 99 : s).append(" 1 ").append(1000 + 50 * (s - 1)).append(" 0 -5\n")
					.append(s).append(' ').append(1025 + 50 * (s - 1)).append(" 0 0\n");
		String allTT = run.write("line_all.3dtt", tt.toString()).getPath();

		new BuildGeometryFromTraveltime(frame, doc, allTT).runTask();

		assertEquals(5, new ShotReceiverReader().getShotReceiverGeometry(doc.buildProjectFileName("_geom_shot.dat")).size());
	}
}
