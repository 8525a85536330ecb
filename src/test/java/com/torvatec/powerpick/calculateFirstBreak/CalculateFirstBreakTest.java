package com.torvatec.powerpick.calculateFirstBreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torvatec.FileNameManager;
import com.torvatec.powerpick.FileUtility;
import com.torvatec.powerpick.PickRegister;
import com.torvatec.powerpick.PowerPickApp;
import com.torvatec.segy.Trace;
import com.torvatec.tomoplus.timepicker.NewProject;
import com.torvatec.tomoplus.timepicker.TimePickerApp;
import com.torvatec.tomoplus.timepicker.TimePickerDoc;
import com.torvatec.thrustLine.pstm.ClusterRun;
import com.torvatec.tomoplus.timepicker.TimePickerFrame;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PowerPick from the time picker: a few seed picks on the first shot, the Full Volume-Based
 * Picker builds the volume, and the shot-seed auto-pick tracks the first breaks (20 ms plus
 * offset / 2000 m/s) through every trace of every shot into the .auto grid, which the time
 * picker then takes as its picks. The volume is resampled to 4 ms, so a pick is within one of
 * its samples.
 */
public class CalculateFirstBreakTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final int NS = 6, NR = 12, NT = 300;

	@BeforeClass
	public static void load() {
		System.loadLibrary("ThrustLineLibC");
		System.loadLibrary("TomoPlusLibC");
	}

	private static float onset(int r) {
		return 0.02f + (50 + 25 * r) / 2000f;
	}

	@Test
	public void shotSeedsAreTrackedThroughAllShots() throws Exception {
		File sgy = new File(tmp.getRoot(), "line.sgy");
		writeShots(sgy);
		String prj = new File(tmp.getRoot(), "line.prj").getPath();
		new FileNameManager(new JFrame(), tmp.getRoot().getPath() + "/");
		FileNameManager.projectName = prj;

		final TimePickerFrame frame = TimePickerFrame.createApp((String) null);
		try {
			final Object pp = seededVolume(frame, sgy, prj);
			TimePickerDoc doc = (TimePickerDoc) frame.getDocument();
			assertEquals(NS, doc.getShotCount());
			File volume = new File(PickRegister.getFileName(prj, "_pp.sgy"));
			assertTrue(volume.exists());

			final JButton shotSeeds = ((JButton[]) field(pp, "fullpick"))[0];
			assertTrue(shotSeeds.isEnabled());
			SwingUtilities.invokeLater(() -> shotSeeds.doClick());
			click(waitForDialog("Confirm"), "Yes");

			// the picking thread writes the .auto grid, then hands the picks to the time picker
			File auto = new File(PickRegister.getFileName(prj, "_pp.auto"));
			for (int i = 0; i < 200 && !(auto.exists() && doc.getShotTraceWithMoveout(NS - 1, 0, 0, 0, 0)[NR - 1].time > 0); i++)
				Thread.sleep(100);
			float[][] picks = PickRegister.loadFullPick(auto);
			// offset bins of the volume: one per receiver here, and one left empty
			assertEquals(doc.numOffset, picks.length);
			assertEquals(NS, picks[0].length);
			for (int s = 0; s < NS; s++)
				for (int r = 0; r < NR; r++)
					assertEquals("shot " + s + " trace " + r, onset(r), picks[r][s], 0.005f);

			// the time picker holds them as its picks
			for (int s = 0; s < NS; s++) {
				Trace[] t = doc.getShotTraceWithMoveout(s, 0, 0, 0, 0);
				for (int r = 0; r < NR; r++)
					assertEquals("shot " + s + " trace " + r, onset(r), t[r].time, 0.005f);
			}
		} finally {
			for (Window w : Window.getWindows()) w.dispose();
		}
	}

	/** Saving auto picks from a missing file, or onto themselves, leaves the target as it was. */
	@Test
	public void failedCopyKeepsTheTarget() throws Exception {
		File auto = tmp.newFile("line_pp.auto");
		Files.write(auto.toPath(), "1 1\n0.1\n".getBytes());
		assertFalse(FileUtility.copy(new File(tmp.getRoot(), "none.auto").getPath(), auto.getPath()));
		FileUtility.copy(auto.getPath(), auto.getPath());
		assertEquals("1 1\n0.1\n", new String(Files.readAllBytes(auto.toPath())));
	}

	/**
	 * The standalone volume picker: the user chooses a PowerPick project (seismic file, volume,
	 * map, pick file) in its file chooser, the volume and the seeds of the time picker's project
	 * load, and the shot-seed auto-pick tracks the first breaks through every shot.
	 */
	@Test
	public void standaloneOpensAProjectAndAutoPicksIt() throws Exception {
		File sgy = new File(tmp.getRoot(), "line.sgy");
		writeShots(sgy);
		String prj = new File(tmp.getRoot(), "line.prj").getPath();
		new FileNameManager(new JFrame(), tmp.getRoot().getPath() + "/");
		seededVolume(TimePickerFrame.createApp((String) null), sgy, prj); // the volume, built from the time picker
		for (Window w : Window.getWindows()) w.dispose();
		File project = new File(tmp.getRoot(), "volume.prj");
		java.nio.file.Files.write(project.toPath(), java.util.Arrays.asList(sgy.getPath(),
				PickRegister.getFileName(prj, "_pp.sgy"), "null", PickRegister.getFileName(prj, "_pp.pick")));
		java.lang.reflect.Field standAlone = PowerPickApp.class.getDeclaredField("asStandAlone");
		standAlone.setAccessible(true);
		try {
			new Thread(() -> PowerPickApp.main(new String[] {tmp.getRoot().getPath()})).start();
			final JFileChooser chooser = (JFileChooser) waitForDialog("Open").getContentPane().getComponent(0);
			SwingUtilities.invokeAndWait(() -> {
				chooser.setSelectedFile(project);
				chooser.approveSelection();
			});
			PowerPickApp pp = null;
			for (int i = 0; i < 200 && pp == null; i++, Thread.sleep(100))
				for (Window w : Window.getWindows())
					if (w instanceof PowerPickApp && w.isShowing()) pp = (PowerPickApp) w;
			final JButton shotSeeds = ((JButton[]) field(pp, "fullpick"))[0];
			for (int i = 0; i < 200 && !shotSeeds.isEnabled(); i++) Thread.sleep(100);
			assertTrue(shotSeeds.isEnabled());
			SwingUtilities.invokeLater(() -> shotSeeds.doClick());
			click(waitForDialog("Confirm"), "Yes");
			File auto = new File(PickRegister.getFileName(prj, "_pp.auto"));
			for (int i = 0; i < 200 && !auto.exists(); i++) Thread.sleep(100);
			Thread.sleep(500);
			float[][] picks = PickRegister.loadFullPick(auto);
			for (int s = 0; s < NS; s++)
				for (int r = 0; r < NR; r++)
					assertEquals("shot " + s + " trace " + r, onset(r), picks[r][s], 0.005f);
		} finally {
			standAlone.set(null, false);
			for (Window w : Window.getWindows()) w.dispose();
		}
	}

	/**
	 * A new project of the line in the time picker (as "New Project" makes it), seeds on every
	 * fourth trace of the first shot, and the volume the Full Volume-Based Picker builds; the
	 * volume picker, once its auto-pick is enabled.
	 */
	private static Object seededVolume(TimePickerFrame frame, File sgy, String prj) throws Exception {
		NewProject np = new NewProject();
		np.addStatusListener(frame.app.view);
		np.createNewProject(frame, prj, sgy.getPath(), null, 0, TimePickerApp.is2DPick ? 2 : 3, 0);
		frame.app.open(prj, 0);
		Trace[] traces = (Trace[]) field(frame.getDocument(), "traces");
		for (int r = 0; r < NR; r++) traces[r].time = r % 4 == 0 ? onset(r) : -1000f;
		((TimePickerDoc) frame.getDocument()).savePicks();
		final JMenuItem volumePicker = (JMenuItem) field(frame.app.view, "powerpick");
		SwingUtilities.invokeLater(() -> volumePicker.doClick());
		click(waitForDialog("Choose parameters"), " Apply ");
		Object pp = waitForField(frame.app.view, "pickListener");
		for (int i = 0; i < 200 && !((JButton[]) field(pp, "fullpick"))[0].isEnabled(); i++) Thread.sleep(100);
		return pp;
	}

	private static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}

	private static Object waitForField(Object o, String name) throws Exception {
		for (int i = 0; i < 100; i++) {
			Object v = field(o, name);
			if (v != null) return v;
			Thread.sleep(100);
		}
		throw new AssertionError("no " + name);
	}

	private static JDialog waitForDialog(String title) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	private static void click(Container c, String text) throws Exception {
		final AbstractButton b = ClusterRun.button(c, text);
		assertNotNull(text, b);
		SwingUtilities.invokeAndWait(() -> b.doClick());
	}

	/** NS shots 50 m apart along a line, NR receivers from 50 m to 325 m behind each, 2 ms. */
	private static void writeShots(File f) throws Exception {
		RandomAccessFile o = new RandomAccessFile(f, "rw");
		o.write(new byte[3600]);
		o.seek(3212);
		o.writeShort(NR);
		o.seek(3216);
		o.writeShort(2000);
		o.seek(3220);
		o.writeShort(NT);
		o.seek(3224);
		o.writeShort(5);
		o.seek(3254);
		o.writeShort(1);
		o.seek(3600);
		java.util.Random random = new java.util.Random(3);
		for (int s = 0; s < NS; s++)
			for (int r = 0; r < NR; r++) {
				long p = o.getFilePointer();
				int sx = 50 * s, rx = sx + 50 + 25 * r;
				o.write(new byte[240]);
				o.seek(p);
				o.writeInt(s * NR + r + 1);
				o.writeInt(s * NR + r + 1);
				o.writeInt(s + 1);
				o.writeInt(rx / 25 + 1);
				o.seek(p + 28);
				o.writeShort(1);
				o.seek(p + 36);
				o.writeInt(rx - sx);
				o.seek(p + 68);
				o.writeShort(1);
				o.writeShort(1);
				o.writeInt(sx);
				o.writeInt(0);
				o.writeInt(rx);
				o.writeInt(0);
				o.seek(p + 114);
				o.writeShort(NT);
				o.writeShort(2000);
				o.seek(p + 240);
				int k0 = Math.round(onset(r) / 0.002f);
				for (int k = 0; k < NT; k++)
					o.writeFloat((float) (0.001 * random.nextGaussian()
							+ (k >= k0 ? Math.sin(0.5 * (k - k0)) * Math.exp(-(k - k0) / 30.0) : 0)));
			}
		o.close();
	}
}
