package com.torvatec.segd;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The FreeCable 3C Rotation dialog as PREP opens it: the SEGD / SEGY data-type choice is shown.
 */
public class FreeCableRotationAppTest {
	@Test
	public void dataTypeChoiceIsShown() throws Exception {
		JFrame frame = new JFrame();
		FreeCableRotationApp[] d = new FreeCableRotationApp[1];
		try {
			SwingUtilities.invokeAndWait(() -> d[0] = new FreeCableRotationApp(frame));
			AbstractButton segy = button(d[0].getContentPane(), "SEGY");
			assertTrue("SEGY button shown", segy != null && segy.isShowing());
		} finally {
			if (d[0] != null)
				SwingUtilities.invokeAndWait(() -> d[0].dispose());
			frame.dispose();
		}
	}

	private static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
				return (AbstractButton) k;
			if (k instanceof Container) {
				AbstractButton b = button((Container) k, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
