package com.torvatec.util;

import static org.junit.Assert.assertEquals;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Utility > View ASCII File: a page of the file is shown in the text area, edited and saved back
 * into the file.
 */
public class ViewAsciiFileDialogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Field field(String name) throws Exception {
		Field f = ViewAsciiFileDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static void call(ViewAsciiFileDialog d, String name, Object... args) throws Exception {
		Method m = ViewAsciiFileDialog.class.getDeclaredMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[] { String.class });
		m.setAccessible(true);
		m.invoke(d, args);
	}

	/** A line added on a page that holds a blank line is saved, and the blank line stays. */
	@Test
	public void savedPageKeepsBlankAndAddedLines() throws Exception {
		File f = tmp.newFile("notes.txt");
		Files.write(f.toPath(), "a\n\nc\nd\n".getBytes());
		ViewAsciiFileDialog d = new ViewAsciiFileDialog(new Frame());
		// As Browse does with the chosen file.
		Thread t = new Thread(() -> {
			try {
				call(d, "displayData", f.getPath());
				((JTextArea) field("textArea").get(d)).setText("a\nb\n\nc\nd\n");
				call(d, "save");
			} catch (Exception e) {
			}
		});
		t.start();
		ClusterRun.answer(t);
		d.dispose();
		assertEquals("a\nb\n\nc\nd\n", new String(Files.readAllBytes(f.toPath())));
	}
}
