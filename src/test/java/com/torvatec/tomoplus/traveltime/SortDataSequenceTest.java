/*
 * Checks Sort Data on a two-shot .tt file that is out of X order. It writes the file, sorts it
 * into a second file through the dialog's sort method, and compares the result line for line with
 * the expected order.
 */
package com.torvatec.tomoplus.traveltime;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sort Data: shots by shot X, receivers of each shot by receiver X, lines kept as written.
 */
public class SortDataSequenceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sortsShotsAndReceiversByX() throws Exception {
		File in = tmp.newFile("in.tt");
		File out = new File(tmp.getRoot(), "out.tt");
		// Shot 7 at x = 300 is written before shot 4 at x = 100, and its receivers run 350 then
		// 250. The expected output swaps both pairs and keeps every line's text, such as "300.0",
		// unchanged.
		Files.write(in.toPath(), Arrays.asList(
				"2 1",
				"7 2", "300.0 5.0", "3 350.0 4.0 0.05", "1 250.0 6.0 0.06",
				"4 1", "100.0 2.0", "2 150.0 3.0 0.04"));

		SortDataSequenceDialog d = new SortDataSequenceDialog(null, in.getPath());
		d.sort(in.getPath(), out.getPath());
		d.dispose();

		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals(Arrays.asList(
				"2 1",
				"4 1", "100.0 2.0", "2 150.0 3.0 0.04",
				"7 2", "300.0 5.0", "1 250.0 6.0 0.06", "3 350.0 4.0 0.05"), lines);
	}
}
