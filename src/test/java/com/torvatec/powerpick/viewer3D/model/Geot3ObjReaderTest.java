/*
 * Writes small files to a temporary folder and checks two readers: a .3Obj body file that
 * announces more objects than it holds, and a two-marker .gmk file whose shape must be built.
 */
package com.torvatec.powerpick.viewer3D.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The 3-D viewer's salt-body (.3Obj) reader, and the marker (.gmk) shape.
 */
public class Geot3ObjReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void objectsReadBeforeAShortEndAreKept() throws Exception {
		File f = tmp.newFile("body.3Obj");
		// The header says NumObj 2, but only one object follows (two slices of three points), so
		// the file ends before a second object.
		Files.write(f.toPath(), ("NumObj 2\nGridSize 10\nUnit 1\n"
				+ "salt 4500 0 1.7 2.1\nNumSlices 2\n"
				+ "NumPoints 3\n0 0 100\n10 0 100\n0 10 100\n"
				+ "NumPoints 3\n0 0 200\n10 0 200\n0 10 200\n").getBytes());
		Geot3ObjReader reader = new Geot3ObjReader(f, "SkipStep=1");
		// The count is of objects actually read (one), not the header's NumObj.
		assertEquals(1, reader.getNumOfObject());
	}

	/** A marker file opens as cross-line markers, the default type. */
	@Test
	public void markersOfTheDefaultTypeAreBuilt() throws Exception {
		File f = tmp.newFile("wells.gmk");
		// The first line gives the marker count, 2, and each marker line holds three numbers and a
		// label.
		Files.write(f.toPath(), "2\n0 0 100 a\n10 0 200 b\n".getBytes());
		assertNotNull(new GeotGlgMarkShape(new GeotgmkReader(f)).getShape());
	}
}
