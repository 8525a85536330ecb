package com.torvatec.tomoplus.tomography;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * TOMO ▸ File ▸ Save Parameter As on a fresh project (no saved parameters, the Advanced dialog
 * never opened), after the fields were edited from 10 and 1.0 to 4 and 2.0: the file holds what
 * the fields show.
 */
public class SaveParametersTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@Test
	public void savedFileHoldsTheEditedFields() throws Exception {
		Tomography app = open(run);
		ParametersPanel panel = app.getControlPanel().parametersPanel;
		SwingUtilities.invokeAndWait(() -> {
			panel.iterationsField.setText("4");
			panel.smoothingField.setText("2.0");
		});
		TomographyParms saved = save(app, "edited.parm");
		assertEquals(4, saved.iterationCount);
		assertEquals(2.0f, saved.smoothing, 0f);
	}

	/**
	 * On a project whose saved parameters hold other advanced settings than the defaults, Save
	 * Parameter As (before the Advanced dialog ever opened) writes the loaded settings.
	 */
	@Test
	public void savedFileHoldsTheProjectsAdvancedSettings() throws Exception {
		TomographyParms p = new TomographyParms();
		p.minVelocity = 700;
		p.maxVelocity = 2900;
		p.smoothingRatio = 3;
		p.leftVel = 450;
		p.rightVel = 460;
		p.minOffset = 5;
		p.maxOffset = 400;
		p.save(new File(run.getRoot(), "proj_01_tomo.parm").getPath());
		Tomography app = open(run);
		TomographyParms saved = save(app, "saved.parm");
		float[] expected = {700, 2900, 3, 450, 460, 5, 400};
		float[] got = {saved.minVelocity, saved.maxVelocity, saved.smoothingRatio, saved.leftVel,
				saved.rightVel, saved.minOffset, saved.maxOffset};
		assertArrayEquals(expected, got, 0f);
	}

	/** Apply Near-Offset Velocities clears the priori, refine, layer and well constraints. */
	@Test
	public void nearOffsetVelocitiesClearTheAdvancedConstraints() throws Exception {
		Tomography app = open(run);
		AdvancedSetting advanced = app.getAdvancedParmsDialog();
		SwingUtilities.invokeAndWait(() -> {
			advanced.Priori.setSelected(true);
			app.getControlPanel().wellPanel.gridRadioButton.doClick();
		});
		assertFalse(advanced.Priori.isSelected());
	}

	/**
	 * TOMO as the launcher opens it, once its loading thread has ended: that thread lays out the
	 * shown window again, so an edit meanwhile would wait on it for the AWT tree lock.
	 */
	static Tomography open(ClusterRun run) throws Exception {
		Tomography[] app = new Tomography[1];
		SwingUtilities.invokeAndWait(() -> app[0] = TomographyFrame.createApp(run.frame));
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof TomographyFrame.myThread)
				t.join(60000);
		assertTrue("TOMO's main window did not show", ((TomographyFrame) app[0].getFrame()).MainFrame.isShowing());
		return app[0];
	}

	/** File ▸ Save Parameter As under the given name in the test folder; the file read back. */
	private TomographyParms save(Tomography app, String name) throws Exception {
		SwingUtilities.invokeLater(() -> app.saveParms());
		File file = new File(run.getRoot(), name);
		JFileChooser chooser = chooser(20);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> {}); // saveParms has written the file once this runs
		TomographyParms saved = new TomographyParms();
		assertTrue(saved.load(file.getPath()));
		return saved;
	}

	private static JFileChooser chooser(int seconds) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			for (Window w : Window.getWindows()) {
				JFileChooser c = w.isShowing() ? ClusterRun.find(w, JFileChooser.class) : null;
				if (c != null)
					return c;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no file chooser showed");
	}
}
