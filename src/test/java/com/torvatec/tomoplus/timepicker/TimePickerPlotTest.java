package com.torvatec.tomoplus.timepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quavilio.jgeo.seismic.view.cgSeismicView;
import com.torvatec.gui.util.Field;
import com.torvatec.powerpick.PowerPickListener;
import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

/**
 * Opening a project whose relocation file (.loc) moves the first shot: the shot gather, with
 * more traces than the project has shots, is drawn in the picker; a project named with an
 * upper-case .PRJ reads its relocation file too. A Point pick made after Trace
 * and Time Interval Increase is drawn on its trace at its time. A Point pick on either half of a
 * trace or on its centre line, trace 1 included, is stored on that trace, which the status bar names.
 * Turning points saved to the .dpck file load again under their shot IDs.
 * With the shots hidden in the shot map, Next still moves the map to the next shot.
 * Two quick clicks on Apply of Import Picks to Project start one import. The picked-time dialogs
 * of Export 2D Time File, closed without OK, leave the byte code 5 (4f) as it was; given a
 * header position in use, they warn and leave the export's offset as it was.
 * An offset-gather pick sent to the volume picker with its moveout leaves the gather's own times.
 */
public class TimePickerPlotTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@BeforeClass
	public static void load() {
		System.loadLibrary("TomoPlusLibC");
	}

	private TimePickerFrame newProject(String prj) throws Exception {
		return newProject(prj, run.line("line.sgy"));
	}

	/** A new picker project at prj from the SEG-Y file sgy, in a new picker window. */
	static TimePickerFrame newProject(String prj, File sgy) throws Exception {
		TimePickerFrame frame = TimePickerFrame.createApp((String) null);
		NewProject np = new NewProject();
		np.addStatusListener(frame.app.view);
		np.createNewProject(frame, prj, sgy.getPath(), null, 0, TimePickerApp.is2DPick ? 2 : 3, 0);
		return frame;
	}

	@Test
	public void relocatedShotIsDrawn() throws Exception {
		String prj = new File(run.getRoot(), "line.prj").getPath();
		TimePickerFrame frame = newProject(prj);
		Files.write(new File(run.getRoot(), "line_relocation.loc").toPath(), Arrays.asList("1 0 0 0 30 40 0 1"));

		frame.app.open(prj, 0);

		assertSame(frame.app.view.tracesPanel, frame.app.view.plot.getParent());
	}

	@Test
	public void upperCaseProjectReadsItsRelocation() throws Exception {
		String prj = new File(run.getRoot(), "LINE.PRJ").getPath();
		TimePickerFrame frame = newProject(prj);
		Files.write(new File(run.getRoot(), "LINE_relocation.loc").toPath(), Arrays.asList("1 0 0 0 30 40 0 1"));

		frame.app.view.doc.open(prj);

		assertEquals(30f, frame.app.view.doc.getRelocation(1)[0], 0f);
		assertEquals(40f, frame.app.view.doc.getRelocation(1)[1], 0f);
	}

	@Test
	public void savedTurningPointsLoadWithTheirShot() throws Exception {
		String prj = new File(run.getRoot(), "line.prj").getPath();
		TimePickerView view = newProject(prj).app.view;
		view.app.open(prj, 0);
		// as saveTurningPoint writes it: line number, shot ID, point count, then id and time pairs
		Files.write(new File(run.getRoot(), "line.dpck").toPath(), Arrays.asList("1  3  2  5  0.25  6  0.26"));

		view.loadTurningPoint();

		com.torvatec.util.Point p = (com.torvatec.util.Point) ((ArrayList<?>) view.turningPoint.get(0)).get(1);
		assertEquals(3, p.viewID);
		assertEquals(6, p.id);
		assertEquals(0.26f, p.t, 0f);
	}

	@Test
	public void nextShotWithShotsHiddenInTheShotMap() throws Exception {
		String prj = new File(run.getRoot(), "line.prj").getPath();
		TimePickerView view = newProject(prj).app.view;
		view.app.open(prj, 0);
		SwingUtilities.invokeAndWait(() -> view.toolBar.shotmapButton.doClick());
		ShotDialog map = view.shotPickDialog;
		JMenu viewMenu = map.getJMenuBar().getMenu(1);
		for (int i = 0; i < viewMenu.getItemCount(); i++)
			if (viewMenu.getItem(i) != null && "Shot".equals(viewMenu.getItem(i).getText()))
				SwingUtilities.invokeAndWait(viewMenu.getItem(i)::doClick);

		SwingUtilities.invokeLater(view::nextTraces);

		for (int i = 0; i < 50 && map.plotContainer.currentIndex != 1; i++)
			Thread.sleep(100);
		assertEquals(1, map.plotContainer.currentIndex);
	}

	@Test
	public void pickAfterZoomLiesAtItsTraceAndTime() throws Exception {
		String prj = new File(run.getRoot(), "line.prj").getPath();
		TimePickerView view = newProject(prj).app.view;
		view.app.open(prj, 0);
		cgSeismicView sv = view.plot._view;
		SwingUtilities.invokeAndWait(() -> {
			view.toolBar.zoomInhButton.doClick();
			view.toolBar.zoomInzButton.doClick();
			view.toolBar.pointPickButton.doClick();
		});

		press(sv, 9.3, 0.33);

		PickMark m = view.plot.pickMark[8];
		assertEquals(0.33, m.time, 0.005);
		Point2D drawn = view.plot._pickView.getTransformation().transform(
				new Point2D.Double(m.symbol.getAnchorX(), m.symbol.getAnchorY()), null);
		Point2D trace9 = sv.getTransformation().transform(new Point2D.Double(9, m.time), null);
		assertEquals(trace9.getX(), drawn.getX(), 1);
		assertEquals(trace9.getY(), drawn.getY(), 1);
	}

	@Test
	public void pickTakesTheNearestTrace() throws Exception {
		String prj = new File(run.getRoot(), "line.prj").getPath();
		TimePickerView view = newProject(prj).app.view;
		view.app.open(prj, 0);
		SwingUtilities.invokeAndWait(() -> view.toolBar.pointPickButton.doClick());
		JLabel status = (JLabel) view.getStatusBar().getComponent(0);

		double[] x = {6.7, 7, 7.3, 0.7};
		for (int i = 0; i < x.length; i++) {
			press(view.plot._view, x[i], 0.2 + 0.1 * i);
			int trace = (int) Math.round(x[i]);
			assertTrue(status.getText(), status.getText().startsWith(" Trace " + trace + " "));
			assertEquals(0.2 + 0.1 * i, view.plot.pickMark[trace - 1].time, 0.005);
		}
	}

	@Test
	public void spectrumPeaksAtTheTraceFrequency() throws Exception {
		float[] trace = new float[512];
		for (int k = 0; k < trace.length; k++)
			trace[k] = (float) Math.sin(2 * Math.PI * 50 * k * 0.002);

		FFT_dialog d = FFT_dialog.createDialog(run.frame, trace, 0.002f, 1);

		int peak = 0;
		for (int i = 0; i < d.a_data.length; i++)
			if (d.a_data[i] > d.a_data[peak])
				peak = i;
		assertEquals(50, d.f_data[peak], 1);
		assertEquals(0, d.f_data[0], 0);
		d.dispose();
	}

	@Test
	public void importPicksTwiceQuicklyRunsOnce() throws Exception {
		ConvertTPDialog d = new ConvertTPDialog(null, null);
		d.input.travelTimeFile.setFileName(run.write("picks.txt", "").getPath());

		SwingUtilities.invokeAndWait(() -> {
			d.okButton.doClick(0);
			d.okButton.doClick(0);
		});

		Thread.sleep(1000);
		int shown = 0;
		for (Window w : Window.getWindows())
			if (w.isShowing() && ClusterRun.find(w, JOptionPane.class) != null)
				shown++;
		assertEquals(1, shown);
		assertEquals("Error: The input file is not a traveltime file", ClusterRun.message(10));
	}

	@Test(timeout = 60000)
	public void pickedTimeDialogsLeaveTheExportUnlessAccepted() throws Exception {
		String prj = new File(run.getRoot(), "line.prj").getPath();
		TimePickerView view = newProject(prj).app.view;
		view.app.open(prj, 0);
		Save2dPickerDialog save = new Save2dPickerDialog(view.doc, view, run.frame);
		Export2dPickerDialog export = new Export2dPickerDialog(view.doc, null);
		save.timeOffsetByte = export.timeOffsetByte = 5;

		new PicksToSegyHeaderDialog3(save).close();
		new PicksToYOffsetDialog(export).close();

		assertEquals(5, save.timeOffsetByte);
		assertEquals(5, export.timeOffsetByte);

		// 73 is source x, in use: OK warns and the export keeps its offset
		for (JDialog d : new JDialog[] {new PicksToSegyHeaderDialog3(save), new PicksToYOffsetDialog(export)}) {
			ClusterRun.find(d.getContentPane(), Field.class).setText("73");
			SwingUtilities.invokeLater(ClusterRun.button(d.getContentPane(), "OK")::doClick);
			assertEquals("This header position has been used", warning());
		}
		assertEquals(221, save.timeOffset);
		assertEquals(221, export.timeOffset);
	}

	@Test
	public void offsetPickForTheVolumePickerKeepsTheGatherTimes() throws Exception {
		String prj = new File(run.getRoot(), "line.prj").getPath();
		TimePickerView view = newProject(prj).app.view;
		view.app.open(prj, 0);
		SwingUtilities.invokeAndWait(() -> view.updateShotOffset(3, 0));
		Object[] sent = new Object[1];
		java.lang.reflect.Field l = TimePickerView.class.getDeclaredField("pickListener");
		l.setAccessible(true);
		l.set(view, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {PowerPickListener.class},
				(p, m, a) -> "getMoveoutValues".equals(m.getName()) ? new float[] {0.1f, 0, 0, 0}
						: "setPickData".equals(m.getName()) ? sent[0] = a[0] : null));
		float before = view.doc.traces[0].time;
		float[] times = new float[view.doc.traces.length];
		Arrays.fill(times, 0.3f);
		view.plot.rePicked = true;

		view.afterPickAction(times);

		assertEquals(before, view.doc.traces[0].time, 0f);
		assertEquals(0.4f, ((com.torvatec.powerpick.Pick3dEvent) sent[0]).getPickData()[0].time, 1e-6f);
	}

	/** Closes the next message box, titled Warning ones too (ClusterRun.message skips them); its text. */
	private static Object warning() throws Exception {
		while (true) {
			for (Window w : Window.getWindows()) {
				JOptionPane p = w.isShowing() ? ClusterRun.find(w, JOptionPane.class) : null;
				if (p != null) {
					SwingUtilities.invokeAndWait(w::dispose);
					return p.getMessage();
				}
			}
			Thread.sleep(100);
		}
	}

	/** Moves the mouse to the model point (trace x, time t) of the seismic view and presses the left button. */
	private static void press(cgSeismicView sv, double x, double t) throws Exception {
		Point2D p = sv.getTransformation().transform(new Point2D.Double(x, t), null);
		Point v = sv.getViewPosition();
		for (int id : new int[] {MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED})
			SwingUtilities.invokeAndWait(() -> sv.dispatchEvent(new MouseEvent(sv, id, System.currentTimeMillis(),
					InputEvent.BUTTON1_DOWN_MASK, (int) p.getX() - v.x, (int) p.getY() - v.y, 1, false, MouseEvent.BUTTON1)));
	}
}
