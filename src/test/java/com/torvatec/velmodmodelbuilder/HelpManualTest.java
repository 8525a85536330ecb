package com.torvatec.velmodmodelbuilder;

import static org.junit.Assert.assertEquals;

import com.torvatec.thrustLine.pstm.ClusterRun;
import com.torvatec.util.Preferences;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * Tomo Model Builder ▸ Help ▸ Model Builder Manual, run in the installation folder as bin/run
 * runs it: one Help window opens, showing the installed page doc/velmod/velmodmodelbuilder.htm.
 */
public class HelpManualTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@Test
	public void oneHelpWindowShowsThePage() throws Exception {
		String dir = System.getProperty("user.dir");
		System.setProperty("user.dir", Preferences.PREF_HOME.replaceAll("/$", ""));
		try {
			ModelBuilderFrame[] frame = new ModelBuilderFrame[1];
			SwingUtilities.invokeAndWait(() -> frame[0] = ModelBuilderFrame.createApp(null));
			JMenu help = frame[0].getJMenuBar().getMenu(frame[0].getJMenuBar().getMenuCount() - 1);
			SwingUtilities.invokeAndWait(() -> help.getItem(0).doClick());
			// The pane sets the page's content type on the event thread, so the window shows, and the
			// page loads, only once that thread is free.
			// Only the Help window counts: a message box left by an earlier run may show meanwhile.
			JEditorPane pane = null;
			for (int i = 0; i < 600 && pane == null; i++, Thread.sleep(100))
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && "Help".equals(((JDialog) w).getTitle()))
						pane = ClusterRun.find((JDialog) w, JEditorPane.class);
			for (int i = 0; i < 600 && pane.getDocument().getProperty("title") == null; i++)
				Thread.sleep(100);
			Thread.sleep(500);
			int shown = 0;
			for (Window w : Window.getWindows())
				shown += w instanceof JDialog && w.isShowing() && "Help".equals(((JDialog) w).getTitle()) ? 1 : 0;
			assertEquals(1, shown);
			assertEquals("Model Builder Manual", pane.getDocument().getProperty("title"));
		} finally {
			System.setProperty("user.dir", dir);
		}
	}
}
