package com.torvatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.segy.Receiver;
import com.torvatec.segy.Shot;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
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
		JButton ok = ClusterRun.find(d, ActionPanel.class).getOkButton();
		SwingUtilities.invokeLater(ok::doClick);
		assertEquals("Output Traveltime File is not valid.", ClusterRun.message(5));
		boolean[] enabled = new boolean[1];
		SwingUtilities.invokeAndWait(() -> enabled[0] = ok.isEnabled());
		assertTrue(enabled[0]);
		SwingUtilities.invokeAndWait(d::dispose);
	}
}
