package com.torvatec.gui.util;

import static org.junit.Assert.assertArrayEquals;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Utility > Merge SEGY Files and Merge Migration Files: the SEG-Y files named in a list file are
 * joined into one output file.
 */
public class MergeSegyFilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A header and one trace of 2 samples, each byte set to b. */
	private File segy(String name, int b) throws Exception {
		byte[] data = new byte[3600 + 248];
		Arrays.fill(data, 3600, data.length, (byte) b);
		data[3714] = 0;
		data[3715] = 2;
		File f = tmp.newFile(name);
		Files.write(f.toPath(), data);
		return f;
	}

	/** Runs the dialog's merge as OK does, answering each message it shows. */
	private static void merge(JDialog d, String list, String out) throws Exception {
		for (String[] v : new String[][] { { "inFileName", list }, { "outFileName", out } }) {
			Field f = d.getClass().getDeclaredField(v[0]);
			f.setAccessible(true);
			f.set(d, v[1]);
		}
		ClusterRun.answer(d, "doJobs");
		d.dispose();
	}

	/** An output named as one of the inputs is refused, and that input keeps its data. */
	@Test
	public void outputNamedAsAnInputKeepsThatInput() throws Exception {
		segy("a.sgy", 1);
		byte[] b = Files.readAllBytes(segy("b.sgy", 2).toPath());
		File list = tmp.newFile("list.txt");
		Files.write(list.toPath(), "a.sgy\nb.sgy\n".getBytes());
		String out = tmp.getRoot() + File.separator + "b.sgy";
		merge(new MergeSegyDialog(null), list.getPath(), out);
		assertArrayEquals(b, Files.readAllBytes(new File(out).toPath()));
		merge(new MergeMigrationFiles(null), list.getPath(), out);
		assertArrayEquals(b, Files.readAllBytes(new File(out).toPath()));
	}

	/** Trimming copies traces longer than 12440 samples. */
	@Test
	public void trimmingCopiesLongTraces() throws Exception {
		File in = tmp.newFile("long.sgy");
		RandomAccessFile f = new RandomAccessFile(in, "rw");
		f.setLength(3600 + 240 + 13000 * 4);
		f.seek(3714);
		f.writeShort(13000);
		f.seek(3600 + 240 + 4);
		f.writeFloat(5f);
		f.close();
		RandomAccessFile inFile = new RandomAccessFile(in, "r");
		RandomAccessFile outFile = new RandomAccessFile(tmp.newFile("out.sgy"), "rw");
		for (JDialog d : new JDialog[] { new MergeSegyDialog(null), new MergeMigrationFiles(null) }) {
			Method m = d.getClass().getDeclaredMethod("mergeSegyFile2", RandomAccessFile.class, RandomAccessFile.class,
					int.class, d instanceof MergeSegyDialog ? short.class : int.class, short.class);
			m.setAccessible(true);
			outFile.setLength(0);
			m.invoke(d, inFile, outFile, 1, d instanceof MergeSegyDialog ? (Object) (short) 2 : (Object) 2, (short) 0);
			outFile.seek(240);
			assertArrayEquals(new float[] { 5f, 0f }, new float[] { outFile.readFloat(), outFile.readFloat() }, 0f);
			d.dispose();
		}
		inFile.close();
		outFile.close();
	}
}
