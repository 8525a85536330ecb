package com.torvatec.thrustLine.psdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvatec.segy.Shot;
import com.torvatec.thrustLine.pstm.ClusterRun;
import com.torvatec.util.MigrationStatisticsDialog;

import java.awt.Window;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * PSDM wave-equation Run on the cluster, entered where the Run button continues after its licence
 * check (the MPI check thread): psdm_run_mpi answers the MPI check, rc.psdm_start lists the shots
 * and migrates them, rc.psdm_stat reports them done, rc.psdm_sum writes the image; the job is
 * reported complete and the image is shown, with the 0.3 s reflector at 300 m depth and the CRP
 * gathers beside it; Shot Statistics then indexes the line's shots and lists the migrated ones.
 */
public class PsdmClusterRunTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void shotsAreMigratedSummedAndShown() throws Exception {
		File in = run.line("line.sgy");
		File vel = run.model("line_velmod.mdl", 20, 61, 25, 10);
		File out = new File(run.getRoot(), "line_psdm.sgy");
		File work = run.newFolder("work");

		psdmApp app = opened(in, work);
		psdmControlPanel cp = app.controlPanel;
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w.getClass().getPackage().getName().endsWith(".pstm")) w.dispose(); // the Kirchhoff choice
			try {
				cp.inputPanel.velocityFileBrowsePanel.setFileName(vel.getPath());
				((OutputPanel) field(cp, "outputPanel")).outFileBrowsePanel.setFileName(out.getPath());
				((ApplyTypePanel) field(cp, "applyTypePanel")).initRBtn.setSelected(true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			ParametersPanel p = cp.parametersPanel;
			p.bpfLowField.setText("5");
			p.bpfHighField.setText("10");
			p.tpLowField.setText("40");
			p.tpHighField.setText("50");
			p.startShotField.setText("1");
			p.endShotField.setText("6");
			p.shotIntervalField.setText("1");
			p.tmaxField.setText("1000");
			p.tmax2Field.setText("600");
			p.dzvelField.setText("5");
			p.drxField.setText("25");
			p.apertureField.setText("2000");
			p.nOffsetField.setText("4");
			p.nParallelField.setText("1");
			p.muteAngleField.setText("45");
			p.maxoffsetField.setText("600");
		});
		Thread check = new Thread(() -> {
			try {
				Field f = psdmControlPanel.class.getDeclaredField("enableAbortMPI");
				f.setAccessible(true);
				f.set(cp, true);
				Method m = psdmControlPanel.class.getDeclaredMethod("apply");
				m.setAccessible(true);
				m.invoke(cp);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, "CheckMPI");
		check.start();

		assertEquals("Pre-stack depth migration has been completed.", ClusterRun.message(180));
		assertTrue(ClusterRun.shown(ProgressDialog.class, 10).isShowing());
		assertEquals(60, (int) ClusterRun.peak(out, 10)[0]);
		assertTrue(new File(run.getRoot(), "line_psdm_crp.sgy").length() > 3600);
		assertTrue(new File(work, "done_sum").isFile());

		// Migration Utility ▸ Shot Statistics, which indexes the shots of a line without a .shot
		// beside it: the six shots of 24 traces, finished; then a line of 60 shots, whose last
		// shot keeps its 24 traces
		File long60 = run.line("long.sgy", 60);
		Method stats = psdmApp.class.getDeclaredMethod("shotStatistics");
		stats.setAccessible(true);
		for (File line : new File[] {in, long60}) {
			SwingUtilities.invokeAndWait(() -> cp.inputPanel.segyDataFileBrowsePanel.setFileName(line.getPath()));
			stats.invoke(app);
			Window w = ClusterRun.shown(MigrationStatisticsDialog.class, 30);
			for (int i = 0; i < 300 && field(w, "app") == null; i++)
				Thread.sleep(100);
			List<?> shots = (List<?>) field(field(w, "app"), "shotList");
			assertEquals(line == in ? 6 : 60, shots.size());
			for (Object s : shots)
				assertEquals(24, ((Shot) s).getTraceCount());
			assertEquals(6, ((List<?>) field(field(w, "app"), "shotFinishedList")).size());
			SwingUtilities.invokeAndWait(w::dispose);
		}
	}

	/** Shot Statistics on a line of one trace indexes its one shot and ends. */
	@Test(timeout = 60000)
	public void oneTraceLineIsIndexed() throws Exception {
		File one = run.line("one.sgy", 1);
		RandomAccessFile f = new RandomAccessFile(one, "rw");
		f.setLength(3600 + 240 + 4 * 251);
		f.close();
		File work = run.newFolder("work");
		run.write("work/machines", "localhost\n");
		run.write("work/shots.db", "");
		psdmApp app = opened(one, work);
		Method stats = psdmApp.class.getDeclaredMethod("shotStatistics");
		stats.setAccessible(true);
		stats.invoke(app);
		Window w = ClusterRun.shown(MigrationStatisticsDialog.class, 30);
		while (field(w, "app") == null)
			Thread.sleep(100);
		List<?> shots = (List<?>) field(field(w, "app"), "shotList");
		assertEquals(1, shots.size());
		assertEquals(1, ((Shot) shots.get(0)).getTraceCount());
	}

	/** Shot Statistics on a working directory whose machine list is empty says so and ends. */
	@Test(timeout = 60000)
	public void emptyMachineListIsReported() throws Exception {
		File in = run.line("line.sgy");
		File work = run.newFolder("work");
		run.write("work/machines", "");
		run.write("work/shots.db", "");
		psdmApp app = opened(in, work);
		Method stats = psdmApp.class.getDeclaredMethod("shotStatistics");
		stats.setAccessible(true);
		new Thread(() -> {
			try {
				stats.invoke(app);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		assertEquals("No node in the cluster node file", ClusterRun.message(30));
	}

	/** PSDM as the launcher opens it, with the given input line and working directory set. */
	private static psdmApp opened(File in, File work) throws Exception {
		psdmFrame[] frame = new psdmFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = psdmFrame.createApp(2));
		PsdmMigrationTest.loaded();
		SwingUtilities.invokeAndWait(() -> {
			try {
				frame[0].app.controlPanel.inputPanel.segyDataFileBrowsePanel.setFileName(in.getPath());
				((ApplyTypePanel) field(frame[0].app.controlPanel, "applyTypePanel")).pathField.setText(work.getPath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return frame[0].app;
	}
}
