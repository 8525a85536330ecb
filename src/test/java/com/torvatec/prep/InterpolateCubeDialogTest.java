package com.torvatec.prep;

import static org.junit.Assert.assertEquals;

import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PREP's Interpolate Velocity Cube: the velocity picks are gridded into a cube over the extents
 * and steps of the dialog.
 */
public class InterpolateCubeDialogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Object get(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Grids one pick of 1000 m/s at 0 ms and 3000 m/s at 1000 ms, at x = y = 100, into the output
	 * with the given MinX, MaxX, Dx, MinY, MaxY, Dy, MinT, MaxT, Dt; returns the file written.
	 */
	private ByteBuffer cube(String output, String... v) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(100 + 20 + 16);
		b.putInt(0, 1).putInt(4, 2).putInt(100, 1).putFloat(104, 100).putFloat(108, 100).putInt(116, 2);
		b.putFloat(120, 0).putFloat(124, 1000).putFloat(128, 1000).putFloat(132, 3000);
		File in = tmp.newFile(), out = new File(tmp.getRoot(), output);
		Files.write(in.toPath(), b.array());
		InterpolateCubeDialog d = new InterpolateCubeDialog(null);
		((FilePanel) get(d, "inputFilePanel")).textField.setText(in.getPath());
		((FilePanel) get(d, "outputFilePanel")).textField.setText(out.getPath());
		Method size = InterpolateCubeDialog.class.getDeclaredMethod("setCubeSize", String.class);
		size.setAccessible(true);
		size.invoke(d, in.getPath());
		String[] f = { "minxField", "maxxField", "dxField", "minyField", "maxyField", "dyField",
				"minzField", "maxzField", "dzField" };
		for (int i = 0; i < f.length; i++)
			((Field) get(d, f[i])).setText(v[i]);
		ClusterRun.answer(d, "doJob");
		d.dispose();
		return ByteBuffer.wrap(Files.readAllBytes(out.toPath()));
	}

	/** MinT 500 gives 2000 m/s first, at the cube's time origin 500. */
	@Test
	public void cubeStartsAtMinT() throws Exception {
		ByteBuffer c = cube("cube.3mdlb", "80", "120", "10", "80", "120", "10", "500", "600", "100");
		assertEquals(500f, c.getFloat(32), 0f);
		assertEquals(2000f, c.getFloat(40), 0.01f);
		assertEquals(2200f, c.getFloat(40 + 4 * 25), 0.01f);
	}

	/** A cube of 3 by 3 nodes and three times is saved in either format. */
	@Test
	public void smallCubeIsSaved() throws Exception {
		String[] v = { "90", "110", "10", "90", "110", "10", "0", "1000", "500" };
		assertEquals(40 + 4 * 27, cube("small.3mdlb", v).capacity());
		assertEquals(52 + 4 * 27, cube("small.mdlx", v).capacity());
	}
}
