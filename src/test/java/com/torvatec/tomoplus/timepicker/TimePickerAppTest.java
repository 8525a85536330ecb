package com.torvatec.tomoplus.timepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.thrustLine.pstm.ClusterRun;
import com.torvatec.util.Convertor;

import java.awt.Component;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * "SEG2 To SEGY": a little-endian SEG-2 file of two float traces becomes a big-endian SEG-Y
 * with the sampling in the binary header, receiver and source x in the trace headers and the
 * same samples; a file that is not SEG-2 is refused with a message.
 * "Time To SEGY": each receiver's trace is 100 IBM float samples, zero but for 1 and -1 at
 * samples 10 and 11; an older, longer output file is replaced, not overwritten in part; Apply
 * is off while a run goes on and on again once it has ended.
 * "Import Uphole SEGY": the samples of a file of 2-byte integers become the uphole's values.
 */
public class TimePickerAppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	private static int string(ByteBuffer b, int pos, String s) {
		byte[] c = s.getBytes();
		b.putShort(pos, (short) (c.length + 3));
		for (int i = 0; i < c.length; i++)
			b.put(pos + 2 + i, c[i]);
		return pos + c.length + 3;
	}

	@Test
	public void seg2TracesBecomeSegy() throws Exception {
		ByteBuffer b = ByteBuffer.allocate(1000).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort(0, (short) 0x3a55);
		b.putShort(2, (short) 1);
		b.putShort(4, (short) 8);
		b.putShort(6, (short) 2);
		int pos = string(b, 40, "SOURCE_LOCATION 5.0") + 2;
		for (int t = 0; t < 2; t++) {
			int start = (pos + 3) / 4 * 4;
			b.putInt(32 + 4 * t, start);
			b.putShort(start, (short) 0x4422);
			b.putInt(start + 4, 16);
			b.putInt(start + 8, 4);
			b.put(start + 12, (byte) 4);
			int sp = string(b, start + 32, "SAMPLE_INTERVAL 0.0005");
			sp = string(b, sp, "RECEIVER_LOCATION " + (10 + 10 * t)) + 2;
			int bsize = (sp - start + 3) / 4 * 4;
			b.putShort(start + 2, (short) bsize);
			for (int k = 0; k < 4; k++)
				b.putFloat(start + bsize + 4 * k, 10 * t + k + 0.5f);
			pos = start + bsize + 16;
		}
		File in = tmp.newFile("shot.sg2");
		Files.write(in.toPath(), Arrays.copyOf(b.array(), pos));
		File out = new File(tmp.getRoot(), "shot.sgy");

		assertEquals(TimePickerApp.getErrorMessage(), 0, TimePickerApp.seg2segy(in.getPath(), 5, out.getPath()));

		ByteBuffer y = ByteBuffer.wrap(Files.readAllBytes(out.toPath()));
		assertEquals(3600 + 2 * (240 + 16), y.capacity());
		assertEquals(500, y.getShort(3216));
		assertEquals(4, y.getShort(3220));
		assertEquals(5, y.getShort(3224));
		int h = 3600 + 256;
		assertEquals(-100, y.getShort(h + 70));
		assertEquals(500, y.getInt(h + 72));
		assertEquals(2000, y.getInt(h + 80));
		assertEquals(10.5f, y.getFloat(h + 240), 0f);
		assertEquals(13.5f, y.getFloat(h + 252), 0f);

		assertNotEquals(0, TimePickerApp.seg2segy(out.getPath(), 5, new File(tmp.getRoot(), "x.sgy").getPath()));
		assertEquals(true, TimePickerApp.getErrorMessage().contains("not a SEG-2 file"));
	}

	/** The Apply button of the last run, and whether it was off just after the press. */
	private AbstractButton apply;
	private boolean applyOff;

	/** Runs Time To SEGY on one shot of two receivers into out, which may exist already. */
	private ByteBuffer timeToSegy(File out) throws Exception {
		File in = tmp.newFile("t.3dttb");
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(in))) {
			o.writeInt(1);
			o.writeInt(1);
			o.writeInt(7);
			o.writeInt(2);
			o.write(new byte[20]);
			for (int r = 0; r < 2; r++) {
				o.writeInt(101 + r);
				o.write(new byte[20]);
				o.writeFloat(0.25f);
			}
		}
		TraverTimeToSegyDialog d = new TraverTimeToSegyDialog(null, null);
		d.inTimeFilePanel.setFileName(in.getPath());
		d.outSegyFilePanel.setFileName(out.getPath());
		apply = ClusterRun.button(d.getContentPane(), " Apply ");
		SwingUtilities.invokeAndWait(() -> apply.doClick());
		applyOff = !apply.isEnabled();
		assertEquals("Creating SEGY has been finished", ClusterRun.message(30));
		return ByteBuffer.wrap(Files.readAllBytes(out.toPath()));
	}

	@Test
	public void timeTracesAreIbmSamples() throws Exception {
		ByteBuffer y = timeToSegy(new File(tmp.getRoot(), "t.sgy"));
		for (int t = 0; t < 2; t++) {
			int p = 3600 + t * 640 + 240;
			assertEquals(0, y.getInt(p + 8));
			assertEquals(0, y.getInt(p + 12));
			assertEquals(1f, Convertor.convertIbmToIeee(Arrays.copyOfRange(y.array(), p + 40, p + 44)), 0f);
			assertEquals(-1f, Convertor.convertIbmToIeee(Arrays.copyOfRange(y.array(), p + 44, p + 48)), 0f);
		}
	}

	@Test
	public void applyIsOffWhileTimeToSegyRuns() throws Exception {
		timeToSegy(new File(tmp.getRoot(), "t.sgy"));
		assertTrue(applyOff);
		for (int i = 0; i < 50 && !apply.isEnabled(); i++)
			Thread.sleep(100);
		assertTrue(apply.isEnabled());
	}

	@Test
	public void longerOldOutputIsReplaced() throws Exception {
		File out = tmp.newFile("old.sgy");
		Files.write(out.toPath(), new byte[3600 + 5 * 640]);
		assertEquals(3600 + 2 * 640, timeToSegy(out).capacity());
	}

	@Test
	public void fixedPointUpholeSamplesAreRead() throws Exception {
		ByteBuffer b = ByteBuffer.allocate(3600 + 240 + 4);
		b.putShort(3224, (short) 3).putShort(3714, (short) 2).putShort(3716, (short) 1);
		b.putShort(3840, (short) 7).putShort(3842, (short) -3);
		File in = tmp.newFile("uphole.sgy");
		Files.write(in.toPath(), b.array());
		ImportSegyUpholeFileDialog d = new ImportSegyUpholeFileDialog(null);
		ClusterRun.find(d.getContentPane(), FilePanel.class).setFileName(in.getPath());
		for (Component c : d.getContentPane().getComponents())
			if (c instanceof Field && ((Field) c).getText().trim().isEmpty())
				((Field) c).setText("73");
		UpholeData[][] u = new UpholeData[1][];
		d.AddListener(w -> u[0] = w);
		ClusterRun.answer(d, "doJobs");
		assertEquals(7f, u[0][0].points[0].v, 0f);
		assertEquals(-3f, u[0][0].points[2].v, 0f);
	}
}
