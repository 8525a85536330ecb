package com.torvatec.tomoplus.timepicker;

import static org.junit.Assert.assertEquals;

import com.torvatec.gui.util.ActionPanel;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

/**
 * "Separate First Arrival": a shot with a single pick is left out of the first-arrival file, and
 * each later shot is written with its own traces.
 */
public class SaveFirstArrivalTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	@Test
	public void shotWithOnePickShiftsNoOtherShot() throws Exception {
		String prj = new File(run.getRoot(), "line.prj").getPath();
		TimePickerFrame frame = TimePickerFrame.createApp((String) null);
		NewProject np = new NewProject();
		np.addStatusListener(frame.app.view);
		np.createNewProject(frame, prj, run.line("line.sgy").getPath(), null, 0, TimePickerApp.is2DPick ? 2 : 3, 0);
		frame.app.open(prj, 0);
		TimePickerDoc doc = frame.app.view.doc;
		for (int s = 0; s < doc.getShotCount(); s++) {
			doc.newShot(s);
			for (int k = 0; k < doc.traces.length; k++)
				doc.traces[k].time = s == 0 && k > 0 ? -1000f : 0.2f;
			doc.savePicks();
		}
		File first = new File(run.getRoot(), "first.sgy");

		new SaveFirstArrival(doc, frame, first.getPath(), new File(run.getRoot(), "mute.sgy").getPath(), 0f, 0.05f, 0,
				0.05f, new ActionPanel(), new FirstArrivalDialog(doc, frame.app.view, frame)).start();

		assertEquals("Separate First Arrival Finished", ClusterRun.message(30));
		try (RandomAccessFile f = new RandomAccessFile(first, "r")) {
			f.seek(3600 + 8);
			assertEquals(2, f.readInt()); // the first trace written is shot 2's
		}
	}
}
