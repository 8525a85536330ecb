package com.torvatec.util;

import static org.junit.Assert.assertTrue;

import com.torvatec.segy.Receiver;
import com.torvatec.segy.Shot;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Survey map > 3D traveltime export: OK with no output file name is refused with a message.
 */
public class DisplayGeometryMapGttTest {

	/** After the refusal OK can be pressed again, so the user can name the file and export. */
	@Test
	public void okStaysUsableAfterMissingOutputName() throws Exception {
		DisplayGeometryMapGtt d = new DisplayGeometryMapGtt(null, new DisplayGeometryMapDoc(),
				new Vector<String>(), new ArrayList<Shot[]>(), new ArrayList<Receiver[]>(), null);
		Method apply = DisplayGeometryMapGtt.class.getDeclaredMethod("apply");
		apply.setAccessible(true);
		Thread t = new Thread(() -> {
			try {
				apply.invoke(d);
			} catch (Exception e) {
			}
		});
		t.start();
		while (t.isAlive()) {
			for (Window w : Window.getWindows()) {
				JOptionPane p = w.isShowing() ? ClusterRun.find(w, JOptionPane.class) : null;
				if (p != null)
					SwingUtilities.invokeLater(() -> p.setValue(JOptionPane.OK_OPTION));
			}
			Thread.sleep(100);
		}
		Field ok = DisplayGeometryMapGtt.class.getDeclaredField("okButton");
		ok.setAccessible(true);
		assertTrue(((JButton) ok.get(d)).isEnabled());
		d.dispose();
	}
}
