package com.torvatec.segd;

import static org.junit.Assert.assertTrue;

import com.torvatec.thrustLine.pstm.ClusterRun;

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
			AbstractButton segy = ClusterRun.button(d[0].getContentPane(), "SEGY");
			assertTrue("SEGY button shown", segy != null && segy.isShowing());
		} finally {
			if (d[0] != null)
				SwingUtilities.invokeAndWait(() -> d[0].dispose());
			frame.dispose();
		}
	}
}
