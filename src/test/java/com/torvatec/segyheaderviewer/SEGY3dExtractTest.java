/*
 * Builds small SEG-Y files with RandomAccessFile and opens the extract frame. Through private
 * fields it sets the pick field to bytes 105 to 106 and sets the output file. It then clicks
 * Extract, dismisses the Info dialog, and reads the binary pick file and the first line of its .u
 * text header. The third test instead reads trace headers through SEGYData's variable reader. The
 * two extract tests dispose every window at the end.
 */
package com.torvatec.segyheaderviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.UIntField;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.Window;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * "Extract 3D Picks from SEGY" with "Keep sign of Elevation": the .3dttb holds the source and
 * receiver elevations of the SEG-Y headers with the picked times, and the .u header gives the
 * range of those times.
 */
public class SEGY3dExtractTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void elevationsAndTimeRangeAreWritten() throws Exception {
		File sgy = new File(tmp.getRoot(), "line.sgy");
		try (RandomAccessFile o = new RandomAccessFile(sgy, "rw")) {
			// Six traces, each with 240 header bytes and 10 four-byte samples.
			o.setLength(3600 + 6 * (240 + 40));
			// In the binary header: 10 samples per trace, then 0, then format code 5.
			o.seek(3220);
			o.writeShort(10);
			o.writeShort(0);
			o.writeShort(5);
			o.seek(3254);
			o.writeShort(1);
			for (int t = 0; t < 6; t++) {
				long p = 3600 + t * (240 + 40);
				o.seek(p + 8);
				// Traces 0 to 2 belong to shot 1 and traces 3 to 5 to shot 2, with receivers 1 to
				// 3 in each shot.
				o.writeInt(t / 3 + 1); // shot
				o.writeInt(t % 3 + 1); // receiver
				o.seek(p + 40);
				o.writeInt(50 + t % 3); // receiver elevation
				o.writeInt(100 + t / 3); // source elevation
				o.seek(p + 68);
				// Elevation and coordinate scalers of 1, followed by source x 0 or 100 depending
				// on the shot.
				o.writeShort(1);
				o.writeShort(1);
				o.writeInt(100 * (t / 3));
				o.seek(p + 80);
				// Receiver x is 0, 25 or 50.
				o.writeInt(25 * (t % 3));
				o.seek(p + 104);
				// Picks of 10, 20, ..., 60 ms for traces 0 to 5, which is the 10-to-60 range
				// checked in the .u header.
				o.writeShort(10 + 10 * t); // pick, ms
				o.seek(p + 114);
				o.writeShort(10);
			}
		}
		File out = new File(tmp.getRoot(), "line.3dttb");
		SEGY3dExtractFrame.createApp(sgy.getPath());
		try {
			SEGY3dExtractFrame frame = null;
			for (Window w : Window.getWindows())
				if (w instanceof SEGY3dExtractFrame) frame = (SEGY3dExtractFrame) w;
			final SEGY3dExtractPanel panel = (SEGY3dExtractPanel) frame.getApp().getControlPanel();
			InputPanel input = (InputPanel) field(panel, "inputPanel");
			((UIntField) field(input, "timePickOffsetField")).setValue(105);
			((UIntField) field(input, "timePickEndingField")).setValue(106);
			((FilePanel) field(panel, "outputTimeFilePanel")).setFileName(out.getPath());
			ClusterRun.button(panel, "Keep sign 0f Elevation").doClick();
			// Extract runs on the event thread; the test thread then waits up to 10 seconds for
			// the Info dialog and clicks its OK.
			SwingUtilities.invokeAndWait(() -> ClusterRun.button(panel, "Extract").doClick());
			for (int i = 0; i < 100 && info() == null; i++) Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> ClusterRun.button(info(), "OK").doClick());

			try (DataInputStream in = new DataInputStream(new FileInputStream(out))) {
				// The shot count is 2; the int that follows is not checked.
				assertEquals(2, in.readInt());
				in.readInt();
				// Each shot has an id, a receiver count of 3, 16 skipped bytes and a source
				// elevation of 100 or 101. Each receiver has 20 skipped bytes, a receiver
				// elevation of 50 to 52 and its pick. Shot and receiver records are 28 bytes each.
				for (int s = 0; s < 2; s++) {
					assertEquals(s + 1, in.readInt());
					assertEquals(3, in.readInt());
					in.skipBytes(16);
					assertEquals(100f + s, in.readFloat(), 0f);
					for (int r = 0; r < 3; r++) {
						in.skipBytes(20);
						assertEquals(50f + r, in.readFloat(), 0f);
						assertEquals(10f + 10 * (3 * s + r), in.readFloat(), 0f);
					}
				}
			}
			String[] head = Files.readAllLines(new File(tmp.getRoot(), "line.u").toPath()).get(0).trim().split("\\s+");
			// Fields 4 and 5 of the .u header's first line hold 10 and 60, the least and greatest
			// of the picks.
			assertEquals(10f, Float.parseFloat(head[4]), 0f);
			assertEquals(60f, Float.parseFloat(head[5]), 0f);
		} finally {
			for (Window w : Window.getWindows()) w.dispose();
		}
	}

	@Test
	public void outputWithoutExtensionKeepsTimesAndCountsLastShot() throws Exception {
		File sgy = new File(tmp.getRoot(), "line.sgy");
		try (RandomAccessFile o = new RandomAccessFile(sgy, "rw")) {
			o.setLength(3600 + 5 * (240 + 40));
			o.seek(3224);
			o.writeShort(5);
			for (int t = 0; t < 5; t++) {
				long p = 3600 + t * (240 + 40);
				o.seek(p + 8);
				o.writeInt(t < 2 ? 1 : 2); // shot 1 has 2 traces, the last shot 3
				o.writeInt(t + 1);
				o.seek(p + 104);
				// Every trace gets a pick of 10 ms and 10 samples.
				o.writeShort(10);
				o.seek(p + 114);
				o.writeShort(10);
			}
		}
		// The output name lacks the .3dttb extension, so the .u header goes to line.tt.u.
		File out = new File(tmp.getRoot(), "line.tt");
		// A longer file already in place shows that the output is cut to its new length.
		Files.write(out.toPath(), new byte[1000]); // an older, longer output
		SEGY3dExtractFrame.createApp(sgy.getPath());
		try {
			SEGY3dExtractFrame frame = null;
			for (Window w : Window.getWindows())
				if (w instanceof SEGY3dExtractFrame) frame = (SEGY3dExtractFrame) w;
			final SEGY3dExtractPanel panel = (SEGY3dExtractPanel) frame.getApp().getControlPanel();
			InputPanel input = (InputPanel) field(panel, "inputPanel");
			((UIntField) field(input, "timePickOffsetField")).setValue(105);
			((UIntField) field(input, "timePickEndingField")).setValue(106);
			((FilePanel) field(panel, "outputTimeFilePanel")).setFileName(out.getPath());
			SwingUtilities.invokeAndWait(() -> ClusterRun.button(panel, "Extract").doClick());
			for (int i = 0; i < 100 && info() == null; i++) Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> ClusterRun.button(info(), "OK").doClick());

			// Extract must be enabled again after the run; this polls for up to 5 seconds.
			for (int i = 0; i < 50 && !ClusterRun.button(panel, "Extract").isEnabled(); i++) Thread.sleep(100);
			assertTrue("Extract is enabled again", ClusterRun.button(panel, "Extract").isEnabled());
			// 8 header bytes, plus 28 per shot and 28 per receiver: 8 + 56 + 140 = 204.
			assertEquals(8 + 2 * 28 + 5 * 28, out.length());
			try (DataInputStream in = new DataInputStream(new FileInputStream(out))) {
				assertEquals(2, in.readInt());
			}
			String[] head = Files.readAllLines(new File(tmp.getRoot(), "line.tt.u").toPath()).get(0).trim().split("\\s+");
			// Field 2 is 3, the trace count of shot 2, which is the last shot.
			assertEquals(3, Integer.parseInt(head[2]));
		} finally {
			for (Window w : Window.getWindows()) w.dispose();
		}
	}

	@Test
	public void variableReaderGivesTheHeaderAtIndexZero() throws Exception {
		File sgy = new File(tmp.getRoot(), "var.sgy");
		try (RandomAccessFile o = new RandomAccessFile(sgy, "rw")) {
			// Two traces of 4 IEEE samples (16 bytes) each, and byte 115 of each header gives 4.
			o.setLength(3600 + 2 * (240 + 16));
			o.seek(3224);
			o.writeShort(5);
			for (int t = 0; t < 2; t++) {
				o.seek(3600 + t * (240 + 16) + 114);
				o.writeShort(4);
			}
		}
		SEGYData d = new SEGYData(sgy.getPath(), SEGYData.VARIABLE_TRACE_HEADER_READER);
		try {
			assertEquals(3, d.getTraceCount());
			// The header at index 0 is the first trace's header, with its 4 samples.
			assertEquals(4, d.getTraceHeader(0).getNumberOfSamples());
		} finally {
			d.close();
		}
	}

	private static JDialog info() {
		// Returns the showing dialog titled Info, or null while none is up.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && "Info".equals(((JDialog) w).getTitle())) return (JDialog) w;
		return null;
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
