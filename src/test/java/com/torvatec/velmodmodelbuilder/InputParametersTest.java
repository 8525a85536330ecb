package com.torvatec.velmodmodelbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tomo Model Builder tomography parameters: a velmod_model_builder.parm with a blank line between
 * its keys and an empty group list, as Advanced Parameters saves one, loads every key.
 */
public class InputParametersTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void blankLineAndEmptyGroupListLoad() throws Exception {
		File f = dir.newFile("velmod_model_builder.parm");
		try (PrintWriter w = new PrintWriter(f)) {
			w.println("npx  3");
			w.println();
			w.println("npy  4");
			w.println("ngroup  ");
		}
		InputParameters parms = new InputParameters();

		assertNull(parms.load(f.getPath()));
		assertEquals(3, parms.npx);
		assertEquals(4, parms.npy);
		assertEquals("", parms.ngroup);
	}
}
