/*
 * Runs the migration window's job without its Run button: each test writes a small SEG-Y section
 * and a constant-velocity model into a temporary folder, points the file-name manager at it, opens
 * the app in a mode and waits for its saved parameters to load. It then fills psdmParms from the
 * panels and hands them to a new ProgressClass. The test closes the Info or Warning dialog the job
 * ends with and reads the output's headers and peak sample straight from the file. The helpers
 * poll the open windows because the job reports from other threads.
 */
package com.torvatec.thrustLine.psdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;

import java.awt.Window;
import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * POSTDM and DEMIG run from the migration window as its Run button starts them (ProgressClass on
 * the parameters of the window's panels): a flat reflector at 0.4 s in a 2000 m/s model migrates
 * to 400 m, and a flat reflector at 400 m demigrates back to 0.4 s; the job reports completion and
 * the window's Display SEGY opens the output.
 */
public class PsdmMigrationTest {
	/**
	 * A fresh folder per test keeps each run's input, output and project file apart.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		System.loadLibrary("ThrustLineLibC");
	}

	@Test
	public void flatReflectorMigratesToItsDepth() throws Exception {
		File in = tmp.newFile("line_pstm.sgy"), vel = tmp.newFile("line_velmod.mdl");
		File out = new File(tmp.getRoot(), "line_velmod_postdm_01.sgy");
		// 64 traces of 200 samples at 4 ms with the reflector at sample 100, that is 0.4 s; at
		// 2000 m/s this is a depth of 2000 × 0.4 / 2 = 400 m.
		writeSection(in, 64, 200, 4000, 100);
		writeModel(vel, 64, 101, 10);
		project();

		psdmFrame frame = psdmFrame.createApp(3);
		loaded();
		psdmApp app = frame.app;
		try {
			psdmControlPanel cp = app.controlPanel;
			SwingUtilities.invokeAndWait(() -> {
				cp.parametersPanel.bpfLowField.setText("0");
				cp.parametersPanel.bpfHighField.setText("60");
				cp.parametersPanel.tmaxField.setText("1000");
				cp.parametersPanel.tmax2Field.setText("800");
				cp.parametersPanel.dzvelField.setText("5");
			});
			// The depth limits are read back from the panel separately, because fill copies only
			// file names, filter bands and the parallel count.
			psdmParms parms = fill(cp, in, vel, out);
			parms.tmax = cp.parametersPanel.getTmax();
			parms.tmax2 = cp.parametersPanel.getTmax2();
			parms.dzvel = cp.parametersPanel.getDzvel();
			final String[] event = new String[1];
			app.propertyChangeSupport.addPropertyChangeListener(e -> {
				if (e.getPropertyName().equals("DEPTHM_sgy")) event[0] = (String) e.getNewValue();
			});

			// The object is not kept, because building it is what starts the job whose end the
			// next line waits for.
			new ProgressClass(frame, app, parms, (StatusBar) field(cp, "statusBar"),
					(psdmControlPanel.ActionPanel) field(cp, "actionPanel"));
			closeInfo("Post-stack depth migration has been completed.");
			assertEquals(out.getPath(), event[0]);

			RandomAccessFile f = new RandomAccessFile(out, "r");
			f.seek(3216);
			assertEquals(5000, f.readUnsignedShort());
			f.seek(3220);
			int nz = f.readUnsignedShort();
			// 161 depth samples at 5 m span 0 to 800 m, matching the 800 typed into tmax2Field.
			assertEquals(161, nz);
			float[] peak = peak(f, 32, nz);
			f.close();
			// Peak sample times 5 m must give the 400 m worked out for 0.4 s.
			assertEquals(400f, peak[0] * 5f, 0f);
			assertEquals(1f, peak[1], 0.05f);

			SwingUtilities.invokeAndWait(() -> app.displaySEGY());
			assertNotNull(shown(out.getPath()));
		} finally {
			dispose(frame);
		}
	}

	@Test
	public void depthReflectorDemigratesToItsTime() throws Exception {
		File in = tmp.newFile("line_velmod_postdm.sgy"), vel = tmp.newFile("line_velmod.mdl");
		File out = new File(tmp.getRoot(), "line_demig_01.sgy");
		// The reflector at sample 80 with 5 m sampling lies at 400 m, which at 2000 m/s should
		// come back at 2 × 400 / 2000 = 0.4 s.
		writeSection(in, 64, 161, 5000, 80);
		writeModel(vel, 64, 101, 10);
		project();

		psdmFrame frame = psdmFrame.createApp(4);
		loaded();
		psdmApp app = frame.app;
		try {
			psdmControlPanel cp = app.controlPanel;
			SwingUtilities.invokeAndWait(() -> {
				cp.parametersPanel.bpfLowField.setText("0");
				cp.parametersPanel.bpfHighField.setText("60");
				cp.parametersPanel.tmax2Field.setText("800");
				cp.parametersPanel.dzvelField.setText("4");
			});
			psdmParms parms = fill(cp, in, vel, out);
			parms.timeModelFileName = vel.getPath();
			parms.tmax2 = cp.parametersPanel.getTmax2();
			parms.demigFlag = cp.inputPanel.getTimeDepthType();
			assertEquals(1, parms.demigFlag);
			parms.dzvel = cp.parametersPanel.getDzvel();

			new ProgressClass(frame, app, parms, (StatusBar) field(cp, "statusBar"),
					(psdmControlPanel.ActionPanel) field(cp, "actionPanel"));
			// Demigration opens its output before it reports completion.
			closeInfo("Demigration has been completed.");
			assertNotNull(shown(out.getPath()));

			RandomAccessFile f = new RandomAccessFile(out, "r");
			f.seek(3216);
			assertEquals(4000, f.readUnsignedShort());
			f.seek(3220);
			int nt = f.readUnsignedShort();
			// 201 samples at 4 ms span 0 to 800 ms.
			assertEquals(201, nt);
			float[] peak = peak(f, 32, nt);
			f.close();
			// Sample 100 at 4 ms is 0.4 s; the amplitude tolerance is looser than for migration.
			assertEquals(100, (int) peak[0]);
			assertEquals(1f, peak[1], 0.15f);
		} finally {
			dispose(frame);
		}
	}

	@Test
	public void emptyInputIsNotReportedAsDemigrated() throws Exception {
		// tmp.newFile leaves the input empty, and no section is written into it.
		File in = tmp.newFile("line_velmod_postdm.sgy"), vel = tmp.newFile("line_velmod.mdl");
		File out = new File(tmp.getRoot(), "line_demig_01.sgy");
		writeModel(vel, 64, 101, 10);
		project();

		psdmFrame frame = psdmFrame.createApp(4);
		loaded();
		psdmApp app = frame.app;
		try {
			psdmControlPanel cp = app.controlPanel;
			psdmParms parms = fill(cp, in, vel, out);
			parms.timeModelFileName = vel.getPath();

			new ProgressClass(frame, app, parms, (StatusBar) field(cp, "statusBar"),
					(psdmControlPanel.ActionPanel) field(cp, "actionPanel"));
			// An empty input must end in a Warning and leave no .hst file beside the output name.
			assertEquals("Warning", closeReport());
			assertFalse(new File(tmp.getRoot(), "line_demig_01.hst").exists());
		} finally {
			dispose(frame);
		}
	}

	@Test
	public void parametersSavedWithoutDatumFileLoadTheDefaultDatum() throws Exception {
		project();
		psdmFrame frame = psdmFrame.createApp(6);
		loaded();
		psdmApp app = frame.app;
		try {
			psdmControlPanel cp = app.controlPanel;
			// With no datum file, the saved parameters carry none, so loading them must fall back
			// to a layer file in the test folder.
			cp.parms.finalDatumFileName = null;
			ParameterDoc doc = new ParameterDoc(app, cp.inputPanel, cp.parametersPanel,
					(OutputPanel) field(cp, "outputPanel"), (com.torvatec.gui.util.Field) field(cp, "cpuField"), cp.parms);
			String parm = new File(tmp.getRoot(), "line_vtcube_input.parm").getPath();
			doc.saveParameters(cp.parms, parm);
			assertTrue(doc.loadParameters(parm, true));
			assertEquals(tmp.getRoot().getPath() + "/velmod_vdcube_line.lay", cp.inputPanel.getLayerFileName());
		} finally {
			dispose(frame);
		}
	}

	/** The launcher's file-name manager, on a project in the test folder. */
	private void project() {
		// projectName is set after the constructor, which gives every test the project line.prj in
		// its own folder.
		new FileNameManager(new javax.swing.JFrame(), tmp.getRoot().getPath() + "/");
		FileNameManager.projectName = new File(tmp.getRoot(), "line.prj").getPath();
	}

	/** createApp loads the saved parameters on its own thread, "PSDM". */
	static void loaded() throws Exception {
		// Each thread named PSDM is joined for up to 10 s, so the saved parameters are in the
		// panels before a test overwrites their fields.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("PSDM")) t.join(10000);
	}

	/** The parameters as runMigration takes them from the panels. */
	private static psdmParms fill(psdmControlPanel cp, File in, File vel, File out) throws Exception {
		// fill writes into the panel's own parms object and returns it, so the caller's later
		// changes land in the object the window holds.
		psdmParms parms = cp.parms;
		parms.inSegyFileName = in.getPath();
		parms.inVelocityFileName = vel.getPath();
		parms.outImageFileName = out.getPath();
		parms.bpfLow = cp.parametersPanel.getBpfLow();
		parms.bpfHigh = cp.parametersPanel.getBpfHigh();
		parms.tpLow = cp.parametersPanel.getTpLow();
		parms.tpHigh = cp.parametersPanel.getTpHigh();
		parms.nParallel = 1;
		return parms;
	}

	/** The window's own status bar and Run/Close buttons, which the job updates. */
	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's runtime class, so a field declared in a
		// superclass is not found.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static float[] peak(RandomAccessFile f, int trace, int ns) throws Exception {
		int best = 0;
		float peak = 0;
		// Traces are read as a 240-byte header followed by ns four-byte floats, after the
		// 3600-byte file header.
		f.seek(3600 + trace * (240L + 4 * ns) + 240);
		for (int k = 0; k < ns; k++) {
			float v = f.readFloat();
			// The strict comparison keeps the first sample of largest magnitude, with its sign; an
			// all-zero trace gives index 0 and peak 0.
			if (Math.abs(v) > Math.abs(peak)) { peak = v; best = k; }
		}
		return new float[] {best, peak};
	}

	private static void closeInfo(String message) throws Exception {
		// 600 polls at 100 ms give the job about 60 s to show its dialog.
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "Info".equals(((JDialog) w).getTitle())) {
					// The option pane is the dialog's first content component; its message is
					// checked before the dialog is closed on the event thread.
					JOptionPane p = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					assertEquals(message, p.getMessage());
					SwingUtilities.invokeAndWait(() -> w.dispose());
					return;
				}
			Thread.sleep(100);
		}
		throw new AssertionError("the job did not report completion");
	}

	/** Closes the job's closing report, Info or Warning, and returns its title. */
	private static String closeReport() throws Exception {
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()
						&& ("Info".equals(((JDialog) w).getTitle()) || "Warning".equals(((JDialog) w).getTitle()))) {
					SwingUtilities.invokeAndWait(() -> w.dispose());
					// The title is read after dispose, which leaves it in place.
					return ((JDialog) w).getTitle();
				}
			Thread.sleep(100);
		}
		throw new AssertionError("the job did not report");
	}

	private static Window shown(String title) {
		// Looks once, without waiting, for a showing ProgressDialog titled with the output path.
		for (Window w : Window.getWindows())
			if (w instanceof ProgressDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
				return w;
		return null;
	}

	private static void dispose(psdmFrame frame) {
		// Every ProgressDialog is disposed, shown or not, so the next test's lookup cannot find a
		// leftover one.
		for (Window w : Window.getWindows())
			if (w instanceof ProgressDialog) w.dispose();
		frame.dispose();
	}

	/** A flat Ricker-like reflector of amplitude 1 at sample k0, x = 10 m per trace. */
	private static void writeSection(File f, int ntr, int ns, int dt, int k0) throws Exception {
		RandomAccessFile o = new RandomAccessFile(f, "rw");
		o.write(new byte[3600]);
		// The binary header gets ntr at byte 3212, the interval at 3216, ns at 3220 and data
		// format 5, IEEE float, at 3224; all other bytes stay zero.
		o.seek(3212);
		o.writeShort(ntr);
		o.seek(3216);
		o.writeShort(dt);
		o.seek(3220);
		o.writeShort(ns);
		o.seek(3224);
		o.writeShort(5);
		o.seek(3600);
		for (int i = 0; i < ntr; i++) {
			long p = o.getFilePointer();
			o.write(new byte[240]);
			// Scalar 1 at byte 70, then source X = i × 10 at byte 72, gives 10 m trace spacing;
			// bytes 114 and 116 repeat ns and dt for each trace.
			o.seek(p + 70);
			o.writeShort(1);
			o.writeInt(i * 10);
			o.seek(p + 114);
			o.writeShort(ns);
			o.writeShort(dt);
			o.seek(p + 240);
			for (int k = 0; k < ns; k++) {
				// The wavelet's time step is fixed at 0.004 × 40 per sample whatever dt is, and
				// its peak of 1 falls exactly at k0.
				double t = (k - k0) * 0.004 * 40;
				o.writeFloat((float) ((1 - 2 * t * t) * Math.exp(-t * t)));
			}
		}
		o.close();
	}

	/** A constant 2000 m/s model, 10 m cells. */
	private static void writeModel(File f, int nx, int nz, int d) throws Exception {
		PrintWriter w = new PrintWriter(f);
		// The first line holds nx, nz, the cell size twice and three fixed values; nx × nz
		// velocities of 2000 follow.
		w.println(nx + " " + nz + " " + d + " " + d + " 0 0 1");
		for (int i = 0; i < nx * nz; i++) w.println("2000");
		w.close();
	}
}
