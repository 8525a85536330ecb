package com.torvatec.gui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The XPS/SPS/RPS editor: a file is read into the header text and the data table. Import SPS/RPS
 * to SEGY writes each trace the geometry of its shot and receiver records.
 */
public class XpsSpsSegyFrameTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An SPS file holding only header lines opens with the blank rows of a new file. */
	@Test
	public void spsFileWithoutDataLinesOpens() throws Exception {
		File sps = tmp.newFile("new.s");
		Files.write(sps.toPath(), "H00 SPS format version\nH01 Description of survey\n".getBytes());
		XpsSpsSegyFrame[] frame = new XpsSpsSegyFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new XpsSpsSegyFrame();
			frame[0].openedFileName = sps.getPath();
			frame[0].setFileStyle(XpsSpsSegyFrame.SPS);
			frame[0].setCurrentColumnNames(XpsSpsSegyFrame.columnNamesSps);
			frame[0].reloadCurrentFile();
		});
		assertNotNull(frame[0].tablePanel.model);
		assertEquals(30, frame[0].tablePanel.model.getRowCount());
		frame[0].dispose();
	}

	/** An SPS or RPS record of the given line and point at easting x. */
	private static String rec(char kind, int line, int point, double x) {
		return String.format("%c%16d%8d %2s%4s%4s%4s%2s%4s%9.1f%10.1f%6.1f\n", kind, line, point, "", "", "", "", "", "", x, 0.0, 0.0);
	}

	/**
	 * Imports the SPS and RPS text into two traces, of shot lines 10 and 11 at point 101, both
	 * recorded at receiver line 20 point 201; returns the SEGY written.
	 */
	private ByteBuffer importSps(String spsText, String rpsText) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(3600 + 2 * 248);
		b.putShort(3714, (short) 2);
		for (int t = 0; t < 2; t++)
			b.putInt(3600 + t * 248 + 180, 10 + t).putInt(3600 + t * 248 + 184, 101)
					.putInt(3600 + t * 248 + 192, 20).putInt(3600 + t * 248 + 196, 201);
		File in = tmp.newFile("in.sgy"), out = new File(tmp.getRoot(), "out.sgy");
		Files.write(in.toPath(), b.array());
		File sps = tmp.newFile("a.s"), rps = tmp.newFile("a.r");
		Files.write(sps.toPath(), spsText.getBytes());
		Files.write(rps.toPath(), rpsText.getBytes());
		SpsSEGYDialog d = new SpsSEGYDialog(null);
		d.input.inFile.textField.setText(in.getPath());
		d.input.spsFile.textField.setText(sps.getPath());
		d.input.rpsFile.textField.setText(rps.getPath());
		d.input.outFile.textField.setText(out.getPath());
		ClusterRun.answer(d, "doJobs");
		d.dispose();
		return ByteBuffer.wrap(Files.readAllBytes(out.toPath()));
	}

	/** Two shot lines share point 101: each trace takes the source x of its own line. */
	@Test
	public void shotPointOnSeveralLinesTakesItsLine() throws Exception {
		ByteBuffer o = importSps(rec('S', 10, 101, 1000) + rec('S', 11, 101, 2000), rec('R', 20, 201, 500));
		assertEquals(100000, o.getInt(3600 + 72));
		assertEquals(200000, o.getInt(3600 + 248 + 72));
	}

	/** A receiver record with a blank elevation, the last field, is read with elevation 0. */
	@Test
	public void recordWithBlankElevationIsRead() throws Exception {
		String rps = rec('R', 20, 201, 500).substring(0, 65) + "      \n";
		ByteBuffer o = importSps(rec('S', 10, 101, 1000) + rec('S', 11, 101, 2000), rps);
		assertEquals(50000, o.getInt(3600 + 80));
	}
}
