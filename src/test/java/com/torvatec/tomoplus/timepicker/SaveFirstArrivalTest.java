package com.torvatec.tomoplus.timepicker;

import static org.junit.Assert.assertEquals;

import com.torvatec.gui.util.ActionPanel;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

/**
 * "Separate First Arrival": a shot with a single pick is left out of the first-arrival file, and
 * each later shot is written with its own traces. The R1 mute of each shot starts at that shot's
 * own picks.
 */
public class SaveFirstArrivalTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	/** A new project on the test line, opened in the picker, with the given pick times saved. */
	private TimePickerFrame pickedProject(float[][] times) throws Exception {
		String prj = new File(run.getRoot(), "line.prj").getPath();
		TimePickerFrame frame = TimePickerPlotTest.newProject(prj, run.line("line.sgy"));
		frame.app.open(prj, 0);
		TimePickerDoc doc = frame.app.view.doc;
		for (int s = 0; s < doc.getShotCount(); s++) {
			doc.newShot(s);
			for (int k = 0; k < doc.traces.length; k++)
				doc.traces[k].time = times[s][k];
			doc.savePicks();
		}
		return frame;
	}

	/** Runs the job with a 50 ms window and mute length and waits for its closing message. */
	private void separate(TimePickerFrame frame, File first, File mute, int muteType) throws Exception {
		TimePickerDoc doc = frame.app.view.doc;
		new SaveFirstArrival(doc, frame, first.getPath(), mute.getPath(), 0f, 0.05f, muteType, 0.05f,
				new ActionPanel(), new FirstArrivalDialog(doc, frame.app.view, frame)).start();
		assertEquals("Separate First Arrival Finished", ClusterRun.message(30));
	}

	@Test
	public void shotWithOnePickShiftsNoOtherShot() throws Exception {
		float[][] times = new float[6][24];
		for (int s = 0; s < 6; s++)
			for (int k = 0; k < 24; k++)
				times[s][k] = s == 0 && k > 0 ? -1000f : 0.2f;
		TimePickerFrame frame = pickedProject(times);
		File first = new File(run.getRoot(), "first.sgy");

		separate(frame, first, new File(run.getRoot(), "mute.sgy"), 0);

		try (RandomAccessFile f = new RandomAccessFile(first, "r")) {
			f.seek(3600 + 8);
			assertEquals(2, f.readInt()); // the first trace written is shot 2's
		}
	}

	@Test
	public void r1MuteFollowsEachShotsOwnPicks() throws Exception {
		float[][] times = new float[6][24];
		for (int s = 0; s < 6; s++)
			Arrays.fill(times[s], 0.1f + 0.1f * s);
		TimePickerFrame frame = pickedProject(times);
		File mute = new File(run.getRoot(), "mute.sgy");

		separate(frame, new File(run.getRoot(), "first.sgy"), mute, 1);

		// shot 1 is picked at 0.1 s, so its reflector at 0.3 s (sample 75) stays after the mute
		try (RandomAccessFile f = new RandomAccessFile(mute, "r")) {
			f.seek(3600 + 240 + 75 * 4);
			assertEquals(1f, f.readFloat(), 0.01f);
		}
	}
}
