package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.framework.StatusBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GRIDMODEL SEGY extraction: the grid model sampled into SEGY traces, with the receiver
 * coordinates of the given travel-time files in the trace headers.
 */
public class SEGYExtractTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(expected = FileNotFoundException.class)
	public void aMissingReceiverFileFailsTheExport() throws Exception {
		File grid = tmp.newFile("m.mdl");
		Files.write(grid.toPath(), Arrays.asList("2 3 10 0 -5 1", "500 500", "1000 1000", "2000 2000"));
		SEGYExtract extract = new SEGYExtract(grid.getPath(), new File(tmp.getRoot(), "out.sgy").getPath(),
				0, 20, 0, 10, 5, 10, new File(tmp.getRoot(), "none.tt").getPath(), null);
		extract.writeFile(new StatusBar());
	}
}
