package com.torvatec.gui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The XPS/SPS/RPS editor: a file is read into the header text and the data table.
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
}
